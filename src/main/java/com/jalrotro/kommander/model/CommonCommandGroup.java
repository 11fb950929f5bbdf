/*
 * Describes a group of commands for one device: its name, image, layout numbers and list of
 * command packages, plus child groups of the same type, so groups can nest as a tree.
 * getCommandPackages does not return null, and FunctionTab.init depends on that when it reads the
 * size of the first group's package list.
 */
package com.jalrotro.kommander.model;

import java.util.ArrayList;
import java.util.List;

public class CommonCommandGroup {
    private String imageGuid;
    private String devGuid;
    private String guid;
    private String groupName;
    private int lineMaxNum;
    private int orientation;

    public String getImageGuid() {
        return imageGuid;
    }

    public void setImageGuid(String imageGuid) {
        this.imageGuid = imageGuid;
    }

    public String getDevGuid() {
        return devGuid;
    }

    public void setDevGuid(String devGuid) {
        this.devGuid = devGuid;
    }

    /**
     * Package-private child groups of the same type; their getter may return null.
     */
    List<CommonCommandGroup> commandGroups;
    List<CommandPackages> commandPackages;

    public List<CommonCommandGroup> getCommandGroups() {
        return commandGroups;
    }

    public void setCommandGroups(List<CommonCommandGroup> commandGroups) {
        this.commandGroups = commandGroups;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }


    /**
     * A missing list yields a new empty list on each call, so items added to that list are not
     * kept; use setCommandPackages to store them.
     */
    public List<CommandPackages> getCommandPackages() {
        return commandPackages==null?new ArrayList<>():commandPackages;
    }

    public void setCommandPackages(List<CommandPackages> commandPackages) {
        this.commandPackages = commandPackages;
    }

    public int getLineMaxNum() {
        return lineMaxNum;
    }

    public void setLineMaxNum(int lineMaxNum) {
        this.lineMaxNum = lineMaxNum;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
