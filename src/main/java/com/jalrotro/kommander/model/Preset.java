/*
 * The id is public; the name has a setter but no getter here.
 */
package com.jalrotro.kommander.model;

/**
 * A KEX device preset.
 */
public class Preset {
    public int id;
    private String name;

    public void setName(String name) {
        this.name = name;
    }
}
