/*
 * Holds a guid and a name; the class gives no accessors for them.
 */
package com.jalrotro.kommander.model;

public class Monitor {
    private String guid;
    private String name;
}
