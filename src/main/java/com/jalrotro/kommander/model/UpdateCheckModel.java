/*
 * Read-only answer of the update check: getters only, and Serializable, with no way to set its
 * fields from code here.
 */
package com.jalrotro.kommander.model;

import java.io.Serializable;
import java.util.List;

/**
 * The update check's answer: code 1 means an update exists.
 */
public class UpdateCheckModel implements Serializable {
    private int code;
    private String version;
    private String url;
    private String description;
    /**
     * Null when the input has no features list.
     */
    private List<String> features;
    private boolean must;

    public int getCode() {
        return code;
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getFeatures() {
        return features;
    }

    public boolean isMust() {
        return must;
    }
}
