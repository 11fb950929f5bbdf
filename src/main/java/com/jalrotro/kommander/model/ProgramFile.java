/*
 * Mutable state of one window, replaced as a whole by update when a new state arrives.
 */
package com.jalrotro.kommander.model;

/**
 * A window on the canvas (also a screen in the screen list): media, corner positions, volume and
 * mute.
 */
public class ProgramFile {
    private String id;
    private String name;
    private Media media;
    private PointRect position;
    private int volume;
    private boolean bMute;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    /**
     * There is no setter for position; it changes only through update.
     */
    public PointRect getPosition() {
        return position;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public boolean isbMute() {
        return bMute;
    }

    public void setbMute(boolean bMute) {
        this.bMute = bMute;
    }

    /**
     * Takes the pushed state of the same window.
     */
    public void update(ProgramFile file) {
        // Every field except id is taken, so the window keeps its identity. media and position are
        // shared references, not copies.
        name = file.name;
        media = file.media;
        position = file.position;
        volume = file.volume;
        bMute = file.bMute;
    }
}
