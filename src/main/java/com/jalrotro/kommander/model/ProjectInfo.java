/*
 * Holds one project's state (media libraries, canvas position, program files, screens, monitors,
 * output flags and plan ids) as a getter/setter bean. It also derives two flags from the program
 * file list: setProgramFiles scans each file's media type and records whether any office document
 * or lottery file is present, and hasOffice/hasLottery report the result. getProgramFileById
 * searches the same list by id.
 */
package com.jalrotro.kommander.model;

import java.util.List;

public class ProjectInfo {
    private String projectName;
    private List<MediaLib> mediaLibs;
    private boolean blackScreen;
    private boolean mute;
    private int volume;
    private CanvasPosition canvasPosition;
    private List<ProgramFile> programFiles;

    private List<ProgramFile> screens;
    private List<Monitor> monitors;
    private boolean realMode;
    private int lotteryState;
    //输出预案id
    private String outPutingPrePlanId;
    //编辑预案id
    private String editingPrePlanId;
    //选中的文件
    private String selectFile;

    /**
     * Derived from programFiles and updated only by setProgramFiles, so changing the list's
     * contents afterwards leaves both flags unchanged until the setter runs again.
     */
    private boolean hasLottery = false;
    private boolean hasOffice = false;

    public ProjectInfo() {
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public List<MediaLib> getMediaLibs() {
        return mediaLibs;
    }

    public void setMediaLibs(List<MediaLib> mediaLibs) {
        this.mediaLibs = mediaLibs;
    }

    public boolean isBlackScreen() {
        return blackScreen;
    }

    public void setBlackScreen(boolean blackScreen) {
        this.blackScreen = blackScreen;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public CanvasPosition getCanvasPosition() {
        return canvasPosition;
    }

    public void setCanvasPosition(CanvasPosition canvasPosition) {
        this.canvasPosition = canvasPosition;
    }

    public List<ProgramFile> getProgramFiles() {
        return programFiles;
    }

    public ProgramFile getProgramFileById(String id){
        // A null id returns null at once; otherwise a linear scan returns the first file whose
        // getId equals id, or null if none matches. The list must already be set, because the loop
        // iterates programFiles directly.
        if(id == null) return null;
        for(ProgramFile programFile: programFiles){
            if(id.equals(programFile.getId())){
                return programFile;
            }
        }
        return null;
    }


    public void setProgramFiles(List<ProgramFile> programFiles) {
        this.programFiles = programFiles;
        // Both flags are reset first, so passing null or an empty list clears them.
        this.hasLottery = false;
        this.hasOffice = false;
        if (programFiles != null) {
            for (ProgramFile programFile : programFiles) {
                // Once both flags are set no further file can change them, so the scan stops
                // early.
                if (hasLottery && hasOffice) break;
                int type = programFile.getMedia().getType();
                // 办公文档类媒体类型位
                if ((0xe040 & type) != 0) hasOffice = true;
                else if (type == 0x1000000) hasLottery = true;
            }
        }
    }

    public List<ProgramFile> getScreens() {
        return screens;
    }

    public void setScreens(List<ProgramFile> screens) {
        this.screens = screens;
    }

    public List<Monitor> getMonitors() {
        return monitors;
    }

    public void setMonitors(List<Monitor> monitors) {
        this.monitors = monitors;
    }

    public boolean isRealMode() {
        return realMode;
    }

    public void setRealMode(boolean realMode) {
        this.realMode = realMode;
    }

    public int getLotteryState() {
        return lotteryState;
    }

    public void setLotteryState(int state) {
        if (this.lotteryState != state) {
            this.lotteryState = state;
        }
    }

    public String getOutPutingPrePlanId() {
        return outPutingPrePlanId;
    }

    public void setOutPutingPrePlanId(String outPutingPrePlanId) {
        this.outPutingPrePlanId = outPutingPrePlanId;
    }

    public String getEditingPrePlanId() {
        return editingPrePlanId;
    }

    public void setEditingPrePlanId(String editingPrePlanId) {
        this.editingPrePlanId = editingPrePlanId;
    }

    public String getSelectFile() {
        return selectFile;
    }

    public void setSelectFile(String selectFile) {
        this.selectFile = selectFile;
    }

    @Override
    public String toString() {
        // Only the fields up to programFiles are listed; screens, monitors, plan ids, lottery
        // state and the two flags are left out.
        return "ProjectInfo{" +
                "projectName='" + projectName + '\'' +
                ", mediaLibs=" + mediaLibs +
                ", blackScreen=" + blackScreen +
                ", mute=" + mute +
                ", volume=" + volume +
                ", canvasPosition=" + canvasPosition +
                ", programFiles=" + programFiles +
                '}';
    }

    public boolean hasLottery() {
        return hasLottery;
    }

    public boolean hasOffice() {
        return hasOffice;
    }
}
