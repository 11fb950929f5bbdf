/*
 * Holds a named command package with its own and device identifiers, a list of commands, extra
 * parameter configuration entries and a per-row display count.
 */
package com.jalrotro.kommander.model;

import java.util.ArrayList;
import java.util.List;

public class CommandPackages {
    List<TempMode> deviceParamAdditionConfigList;
    List<CommonCommand> commands;
    private String packageName, guid, devGuid;
    /**
     * Stays 0 until set.
     */
    private int eachRowShowCount;

    public String getDevGuid() {
        return devGuid;
    }

    public void setDevGuid(String devGuid) {
        this.devGuid = devGuid;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public List<CommonCommand> getCommands() {
        return commands;
    }

    public void setCommands(List<CommonCommand> commandsList) {
        commands = commandsList;
    }

    /**
     * Keeps only entries whose isbVisible is true and stores the filtered list back into the
     * field. Hidden entries are dropped for good, and the list passed to the setter is replaced by
     * a new one. A null list stays null, and every call rebuilds the list.
     */
    public List<TempMode> getDeviceParamAdditionConfigList() {
        if (deviceParamAdditionConfigList != null) {
            List<TempMode> tempModeList = new ArrayList<>();
            for (TempMode tempMode : deviceParamAdditionConfigList) {
                if (tempMode.isbVisible()) {
                    tempModeList.add(tempMode);
                }
            }
            deviceParamAdditionConfigList = tempModeList;
        }
        return deviceParamAdditionConfigList;
    }

    public void setDeviceParamAdditionConfigList(List<TempMode> deviceParamAdditionConfigList) {
        this.deviceParamAdditionConfigList = deviceParamAdditionConfigList;
    }

    public int getEachRowShowCount() {
        return eachRowShowCount;
    }

    public void setEachRowShowCount(int eachRowShowCount) {
        this.eachRowShowCount = eachRowShowCount;
    }
}
