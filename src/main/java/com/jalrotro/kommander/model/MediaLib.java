/*
 * Represents one named media group read from JSON and keeps a flattened list of its leaf items.
 * process walks data depth-first, descending into every group and keeping only non-group items in
 * order. Gson sets data directly without calling setData, so after deserialization processData
 * stays empty until process() or setData runs.
 */
package com.jalrotro.kommander.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaLib {

    /**
     * Flags for the group type; these are a separate set of values from the Media.MT_ constants.
     */
    public static final int MT_MATERIAL = 0b00000001;

    public static final int MT_PLAY_LIST = 0b00000010;

    public static final int MT_SCHEME = 0b00001000;

    @SerializedName("MediaGroup")
    private String name;

    @SerializedName("MediaGrouptype")
    private int type;

    private List<Media> data;

    /**
     * Transient, so Gson neither writes nor reads it; the initializer gives an empty list until
     * process runs.
     */
    private transient List<Media> processData = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<Media> getData() {
        return data;
    }

    public void setData(List<Media> data) {
        this.data = data;
        // Recomputes the flattened view at once, so the two lists agree after every setData call.
        this.processData = process();
    }

    @Override
    public String toString() {
        return "MediaLib{" +
                "name='" + name + '\'' +
                ", type=" + type +
                ", data=" + data +
                '}';
    }

    public List<Media> getProcessData() {
        // Returns the stored list itself, so changes made by callers show up here until the next
        // process call.
        return processData;
    }

    public List<Media> process(){
        // A null data is replaced with an empty list, so this call mutates the object even when
        // there is nothing to flatten.
        if(data==null) data = new ArrayList<>();
        //flat map
        List<Media> mediaList = new ArrayList<>();
        // Order is kept depth-first: data [A, G{B, H{C}}, D] becomes [A, B, C, D], and the groups
        // G and H are left out.
        for (Media media : data) {
            if(media.isGroup()) {
                mediaList.addAll(process(media));
            } else {
                mediaList.add(media);
            }
        }
        this.processData = mediaList ;
        return mediaList;
    }

    private List<Media> process(Media parentMedia){
        // A group with null children contributes nothing.
        if(parentMedia==null || parentMedia.getData() == null) return Collections.emptyList();
        //flat map
        List<Media> mediaList = new ArrayList<>();
        for (Media media : parentMedia.getData()) {
            if(media.isGroup()) {
                mediaList.addAll(process(media));
            } else {
                mediaList.add(media);
            }
        }
        return mediaList;
    }
}
