/*
 * Names the messages exchanged with a server and builds the outgoing ones. Every name is the
 * shared prefix plus the operation, e.g. "KapolloMsg_GetDeviceList". Each factory creates a
 * KommanderMsg under one of these names and chains add calls to attach its fields. It then returns
 * the message for the caller to send.
 */
package com.jalrotro.kommander.model;

public final class KapolloMsg {
    /**
     * Changing it renames every constant below at once.
     */
    private static final String prefix = "KapolloMsg_";

    public static final String GetDeviceList = prefix + "GetDeviceList";
    public static final String GetModuleList = prefix + "GetModuleList";
    public static final String GetModuleIcon = prefix + "GetModuleIcon";
    public static final String GetKapolloAppConfiger = prefix + "GetKapolloAppConfiger";
    public static final String GetVenueMapImage = prefix + "GetVenueMapImage";
    public static final String SetDeviceFeatureInfoParam = prefix + "SetDeviceFeatureInfoParam";
    public static final String GetDeviceFeatureInfo = prefix + "GetDeviceFeatureInfo";
    public static final String GetDeviceListFeatureInfo = prefix + "GetDeviceListFeatureInfo";
    public static final String Authentication = prefix + "Authentication";
    public static final String AddDevice = prefix + "AddDevice";
    public static final String DelDevice = prefix + "DelDevice";
    public static final String UpdateDeviceListFeatureInfo = prefix + "UpdateDeviceListFeatureInfo";
    public static final String UpdateModuleList = prefix + "UpdateModuleList";
    public static final String InformAlarm = prefix + "InformAlarm";
    public static final String DeviceInfoChange = prefix + "DeviceInfoChange";
    public static final String UpdateModuleIcon = prefix + "UpdateModuleIcon";
    public static final String UpdateKapolloAppConfiger = prefix + "UpdateKapolloAppConfiger";
    public static final String DisconnectWebSocket = prefix + "DisconnectWebSocket";
    public static final String ExcuteCentreControlCommand = prefix + "ExcuteCentreControlCommand";
    public static final String GetHomePageConfig = prefix + "GetHomePageConfig";
    public static final String UpdateHomePageConfig = prefix + "UpdateHomePageConfig";
    public static final String AddOperationLog = prefix + "AddOperationLog";

    public static final String EncryptionLimit = prefix + "EncryptionLimit";


    /**
     * Sends the credentials together with fixed client fields: RTMP push turned on, platform
     * "android" and a fixed app version string. seize is passed through as given.
     */
    public static KommanderMsg authentication(String username, String password, String deviceid, boolean seize) {
        return new KommanderMsg(Authentication)
                .add("password", password)
                .add("username", username)
                .add("deviceid", deviceid)
                .add("seize", seize)
                .add("bUseRtmpPushStread", true)
                .add("appPlatform", "android")
                .add("appVersion", "4.0.0");
    }

    public static KommanderMsg getDevices() {
        return new KommanderMsg(GetDeviceList);
    }

    public static KommanderMsg getModules() {
        return new KommanderMsg(GetModuleList);
    }

    public static KommanderMsg getModuleIcon(String id) {
        return new KommanderMsg(GetModuleIcon).add("id", id);
    }

    /**
     * Requests GetKapolloAppConfiger with no fields attached.
     */
    public static KommanderMsg getConfigIcon() {
        return new KommanderMsg(GetKapolloAppConfiger);
    }

    public static KommanderMsg getVenueMapImage(String id) {
        return new KommanderMsg(GetVenueMapImage).add("id", id);
    }

    /**
     * contentType goes out under the key paramType, not contentType.
     */
    public static KommanderMsg setDeviceFeatureInfoParam(String id, int contentType, String content) {
        return new KommanderMsg(SetDeviceFeatureInfoParam).add("id", id).add("paramType", contentType).add("content", content);
    }

    public static KommanderMsg getDeviceListFeatureInfo() {
        return new KommanderMsg(GetDeviceListFeatureInfo);
    }

    /**
     * device must not be null. Every network and serial field is copied whatever connectionType
     * says, so unused ones go out with their defaults, such as port 0 or a null com. flowControl
     * is not included.
     */
    public static KommanderMsg excuteCommand(KapolloDevice device, String command) {

        return new KommanderMsg(KapolloMsg.ExcuteCentreControlCommand)
                .add("connectionType", device.getConnectionType())
                .add("commandSendType", device.getSendType())
                .add("address", device.getNetAddr())
                .add("port", device.getNetPort())
                .add("com", device.getComPort())
                .add("baudRate", device.getiBaudRate())
                .add("comDataBits", device.getDataBits())
                .add("comStopBit", device.getStopBits())
                .add("comParity", device.getParity())
                .add("commandText", command);
    }

    public static KommanderMsg homePageConfig() {
        return new KommanderMsg(GetHomePageConfig);
    }

    /**
     * Adds an operation-log entry, with the three given strings under keys of the same names.
     */
    public static KommanderMsg log(String moduleName, String describe, String sourceStr) {
        return new KommanderMsg(AddOperationLog)
                .add("moduleName", moduleName)
                .add("describe", describe)
                .add("sourceStr", sourceStr);
    }
}
