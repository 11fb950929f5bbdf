/*
 * Pairs an action name with its payload, either a JSONObject in data or any object in data2;
 * data() returns data2 cast to the caller's type.
 */
package com.jalrotro.kommander.model;

import org.json.JSONObject;

public class KommanderAction {
    public final String action;
    public final JSONObject data;
    public Object data2;

    public KommanderAction(String action, JSONObject data) {
        this.action = action;
        this.data = data;
    }

    public KommanderAction(String action, Object data2) {
        this(action, null);
        this.data2 = data2;
    }

    @SuppressWarnings("unchecked")
    public <T> T data() {
        return (T) data2;
    }
}
