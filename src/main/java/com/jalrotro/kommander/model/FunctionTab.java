/*
 * Describes one function tab of a project: its module type, device and connection settings, layout
 * and font sizes, map data, and the command groups it shows. Most members are plain fields with
 * accessors. The fields marked @Expose with both flags false hold runtime state: the owning
 * project, a loaded drawable, and the two audio command packages. getAudioIn and getAudioOut call
 * init lazily; init takes those packages from the first command group and caches them in both
 * fields at once.
 */
package com.jalrotro.kommander.model;

import android.graphics.drawable.Drawable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class FunctionTab {
    /**
     * The codes are not in declaration order; each of the eleven values from 0 to 10 is used once.
     */
    public static final int SERVER_KOMMANDER = 1;
    public static final int SERVER_KS = 2;
    public static final int MODULE_POWER = 3;
    public static final int MODULE_JALROTRO_BOX = 10;
    public static final int MODULE_CURTAIN = 4;
    public static final int MODULE_HALL_MAP = 8;
    public static final int MODULE_IP_CAM = 9;
    public static final int MODULE_POWER_BOX = 6;
    public static final int MODULE_TEMP_BOX = 7;
    public static final int MODULE_S_CARD = 5;
    public static final int COMMON = 0;

    private String moduleName;
    private int moduleType;
    private String deviceType;
    private String devGuid;
    private String guid;

    private int connectionType;
    private String company;
    private String address;
    private int port;
    private String com;
    private int baudRate;
    private int orientation;
    private int lineMaxNum;
    private List<CommonCommandGroup> commandGroups;

    @Expose(serialize = false, deserialize = false)
    public ProjectInfo projectInfo;

    private int openTime;
    private int closeTime;

    private int fontSize;
    private String font;
    private int nHeight;
    private int nWidth;

    private int nSpaceWidth;
    private int nSpaceHeight;
    private List<VenueLocation> venueLocations;
    private String mapImageGuid;


    private boolean bStyle;
    private String iconGuid;
    @Expose(serialize = false, deserialize = false)
    public Drawable drawable;

    private boolean isbatch;
    private int nLineDisplay;
    /**
     * Boxed Boolean, so it is null when never set, and unboxing it without a check throws.
     */
    private Boolean bIsMapMode;
    private AudioMatrixInfo audioMatrixInfo;
    @Expose(serialize = false, deserialize = false)
    CommandPackages audioIn;
    @Expose(serialize = false, deserialize = false)
    CommandPackages audioOut;

    private boolean bLinkage;
    private boolean bHighlight;

    public MapLinkage getMapLinkage() {
        return mapLinkage;
    }

    public void setMapLinkage(MapLinkage mapLinkage) {
        this.mapLinkage = mapLinkage;
    }

    private MapLinkage mapLinkage;

    public boolean isbHighlight() {
        return bHighlight;
    }

    public void setbHighlight(boolean bHighlight) {
        this.bHighlight = bHighlight;
    }

    public boolean isbLinkage() {
        return bLinkage;
    }

    public void setbLinkage(boolean bLinkage) {
        this.bLinkage = bLinkage;
    }

    public int getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(int closeTime) {
        this.closeTime = closeTime;
    }

    public int getOpenTime() {
        return openTime;
    }

    public void setOpenTime(int openTime) {
        this.openTime = openTime;
    }

    public boolean isIsbatch() {
        return isbatch;
    }

    public void setIsbatch(boolean isbatch) {
        this.isbatch = isbatch;
    }

    public Boolean getbIsMapMode() {
        return bIsMapMode;
    }

    public void setbIsMapMode(Boolean bIsMapMode) {
        this.bIsMapMode = bIsMapMode;
    }

    public int getnLineDisplay() {
        return nLineDisplay;
    }

    public void setnLineDisplay(int nLineDisplay) {
        this.nLineDisplay = nLineDisplay;
    }

    public List<VenueLocation> getVenueLocations() {
        return venueLocations;
    }

    public void setVenueLocations(List<VenueLocation> venueLocations) {
        this.venueLocations = venueLocations;
    }

    public String getMapImageGuid() {
        return mapImageGuid;
    }

    public void setMapImageGuid(String mapImageGuid) {
        this.mapImageGuid = mapImageGuid;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getDevGuid() {
        return devGuid;
    }

    public void setDevGuid(String devGuid) {
        this.devGuid = devGuid;
    }

    public String getIconGuid() {
        return iconGuid;
    }

    public void setIconGuid(String iconGuid) {
        this.iconGuid = iconGuid;
    }

    public AudioMatrixInfo getAudioMatrixInfo() {
        return audioMatrixInfo;
    }

    public void setAudioMatrixInfo(AudioMatrixInfo audioMatrixInfo) {
        this.audioMatrixInfo = audioMatrixInfo;
    }

    /**
     * Returns the cached input package, filling both audio fields through init on first use.
     */
    public CommandPackages getAudioIn() {
        if (audioIn != null) return audioIn;
        init();
        return audioIn;
    }

    /**
     * Uses the first command group when it holds exactly two packages: the first becomes audioIn
     * and the second audioOut. With no groups, or any other package count, both fields point to
     * one new empty package, so commands added through either getter show up in both. The result
     * is cached, so later changes to commandGroups are not reflected.
     */
    private void init() {

        if (commandGroups == null || commandGroups.isEmpty()) {
            audioIn = new CommandPackages();
            audioIn.setCommands(new ArrayList<>());
            audioOut = audioIn;
        } else {
            // getCommandPackages returns an empty list rather than null, so the size check below
            // also covers a group with no packages.
            List<CommandPackages> commandPackages = commandGroups.get(0).getCommandPackages();

            if (commandPackages.size() != 2) {
                audioIn = new CommandPackages();
                audioIn.setCommands(new ArrayList<>());
                audioOut = audioIn;
                return;
            }
            audioIn = commandPackages.get(0);
            audioOut = commandPackages.get(1);
        }
    }

    public CommandPackages getAudioOut() {
        if (audioOut != null) return audioOut;
        init();
        return audioOut;
    }


    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public int getModuleType() {
        return moduleType;
    }

    public void setModuleType(int moduleType) {
        this.moduleType = moduleType;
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


    /**
     * A missing list yields a new empty list on each call, and changes to that list are not
     * stored.
     */
    public List<CommonCommandGroup> getCommandGroups() {
        return commandGroups == null ? new ArrayList<>() : commandGroups;
    }

    public void setCommandGroups(List<CommonCommandGroup> commandGroups) {
        this.commandGroups = commandGroups;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }


    public int getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getCom() {
        return com;
    }

    public void setCom(String com) {
        this.com = com;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }


    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public int getnHeight() {
        return nHeight;
    }

    public void setnHeight(int nHeight) {
        this.nHeight = nHeight;
    }

    public int getnWidth() {
        return nWidth;
    }

    public void setnWidth(int nWidth) {
        this.nWidth = nWidth;
    }

    public int getnSpaceHeight() {
        return nSpaceHeight;
    }

    public void setnSpaceHeight(int nSpaceHeight) {
        this.nSpaceHeight = nSpaceHeight;
    }

    public int getnSpaceWidth() {
        return nSpaceWidth;
    }

    public void setnSpaceWidth(int nSpaceWidth) {
        this.nSpaceWidth = nSpaceWidth;
    }

    public boolean isbStyle() {
        return bStyle;
    }

    public void setbStyle(boolean bStyle) {
        this.bStyle = bStyle;
    }

    @Override
    public String toString() {
        // Shows only the naming and id fields; connection, layout and command data are left out.
        return "FunctionTab{" +
                "moduleName='" + moduleName + '\'' +
                ", moduleType=" + moduleType +
                ", deviceType='" + deviceType + '\'' +
                ", devGuid='" + devGuid + '\'' +
                ", guid='" + guid + '\'' +
                '}';
    }
}
