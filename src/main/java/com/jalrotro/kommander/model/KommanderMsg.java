/*
 * Builds the command messages exchanged over the connection as objects shaped for Gson: a command
 * name, a map of named parameters and a request ID. Each static factory calls the one-argument
 * constructor with one of the command constants and then chains add() calls to fill the parameter
 * map, so callers get a ready message from a single expression. The constructor stamps each new
 * message with the next value of a class-wide counter, so every constructed message gets a
 * distinct ID until the counter wraps. Messages read back from JSON go through the no-argument
 * constructor instead, and getCmd() then reads whichever of the two command fields was filled.
 */
package com.jalrotro.kommander.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class KommanderMsg {


    public static final String abc = "";


    /**
     * Local setting carried with the message, default 3 and changed through timeout(int). The
     * Expose flags keep it out of JSON only when Gson is built to honour Expose annotations.
     */
    @Expose(serialize = false, deserialize = false)
    public int timeout = 3;

    /**
     * Shared by all instances and read only by the one-argument constructor, which post-increments
     * it, so the first message gets "0", the next "1", and so on. Past Integer.MAX_VALUE the int
     * wraps to negative values.
     */
    private static int _identificationID = 0;

    /**
     * Together with cmd2, this holds the same command name under two JSON keys. The constructor
     * and setCmd always write both fields, so an outgoing message carries the name under
     * "KapolloMsg" and under "KommanderMsg".
     */
    @SerializedName("KapolloMsg")
    private String cmd;

    /**
     * Second copy of the command name, used by getCmd() when cmd is null, which happens when
     * parsed JSON had only the "KommanderMsg" key.
     */
    @SerializedName("KommanderMsg")
    private String cmd2;

    /**
     * Filled by add(); holds the parameter values sent with the command. It is null on instances
     * built with the no-argument constructor until setParams or Gson fills it.
     */
    private Map<String, Object> params;

    /**
     * Kept as a String, not a number; set from the shared counter on construction, or from JSON or
     * setIdentificationID.
     */
    private String identificationID;

    public static final String KommanderMsg_Authentication = "KommanderMsg_Authentication";//认证
    public static final String KommanderMsg_LoginMode = "KommanderMsg_LoginMode";//登录模式
    public static final String KommanderMsg_ProjectInfo = "KommanderMsg_ProjectInfo";//工程信息
    public static final String KommanderMsg_GetMediaLibs = "KommanderMsg_GetMediaLibs";//获取媒体（即媒体库）
    public static final String KommanderMsg_Play = "KommanderMsg_Play";//播放
    public static final String KommanderMsg_Pause = "KommanderMsg_Pause";//暂停
    public static final String KommanderMsg_Stop = "KommanderMsg_Stop";//停止播放
    public static final String KommanderMsg_BlackScreen = "KommanderMsg_BlackScreen";//黑屏操作
    public static final String KommanderMsg_Mute = "KommanderMsg_Mute";//静音or取消静音
    public static final String KommanderMsg_Volume = "KommanderMsg_Volume";//音量大小操作
    public static final String KommanderMsg_PlayPrePlan = "KommanderMsg_PlayPrePlan";//更新当前播放预案
    public static final String KommanderMsg_GetBlackScreen = "KommanderMsg_GetBlackScreen";//获取当前黑屏状态
    public static final String KommanderMsg_UpdateBlackScreen = "KommanderMsg_UpdateBlackScreen";//更新当前黑屏状态
    public static final String KommanderMsg_UpdateMediaLibs = "KommanderMsg_UpdateMediaLibs";//更新媒体库
    public static final String KommanderMsg_MediaLibsChanged = "KommanderMsg_MediaLibsChanged";//媒体库文件发生变化（增、删）
    public static final String KommanderMsg_UpdateScreenList = "KommanderMsg_UpdateScreenList";//获取大屏列表，界面中包括屏幕ID等信息
    public static final String KommanderMsg_Monitors = "KommanderMsg_Monitors";//获取大屏列表，界面中包括屏幕ID等信息
    public static final String KommanderMsg_GetThumbnailImage = "KommanderMsg_GetThumbnailImage";//获取媒体文件预览图
    public static final String KommanderMsg_UpdateThumbnailImage = "KommanderMsg_UpdateThumbnailImage";//更新媒体文件预览图
    public static final String KommanderMsg_DropFile = "KommanderMsg_DropFile";//拖拽上屏预览图到窗口
    public static final String KommanderMsg_ReplaceWindowsForWindows = "KommanderMsg_ReplaceWindowsForWindows";//替换窗口中的媒体
    public static final String KommanderMsg_GetViewCanvasInfo = "KommanderMsg_GetViewCanvasInfo";//获取当前屏幕视口信息
    public static final String KommanderMsg_UpdateViewCanvasInfo = "KommanderMsg_UpdateViewCanvasInfo";//更新当前屏幕视口偏移
    public static final String KommanderMsg_CanvasScaleChanged = "KommanderMsg_CanvasScaleChanged";//画布等比缩放
    public static final String KommanderMsg_UpdateProgFileList = "KommanderMsg_UpdateProgFileList";//当前屏幕的媒体文件列表
    public static final String KommanderMsg_filePositionChanged = "KommanderMsg_filePositionChanged";//媒体文件矩阵移动/缩放
    public static final String KommanderMsg_DeleteProgFile = "KommanderMsg_DeleteProgFile";//移除文件
    public static final String KommanderMsg_SetBrowserUrl = "KommanderMsg_SetBrowserUrl";//设置页面url
    public static final String KommanderMsg_SetCurSelectFile = "KommanderMsg_SetCurSelectFile";//在屏幕上边设置选中的文件
    public static final String KommanderMsg_GetCurSelectFile = "KommanderMsg_GetCurSelectFile";//获取选中的文件
    public static final String KommanderMsg_UpdateStateChanged = "KommanderMsg_UpdateStateChanged";//更新媒体状态
    public static final String KommanderMsg_PrevPage = "KommanderMsg_PrevPage";//上一页
    public static final String KommanderMsg_NextPage = "KommanderMsg_NextPage";//下一页
    public static final String KommanderMsg_ScrollUp = "KommanderMsg_ScrollUp";//向上滚动
    public static final String KommanderMsg_ScrollDown = "KommanderMsg_ScrollDown";//向下滚动
    public static final String KommanderMsg_UpdatePreplan = "KommanderMsg_UpdatePreplan";//更新预案
    public static final String KommanderMsg_AddPreplan = "KommanderMsg_AddPreplan";//添加预案
    public static final String KommanderMsg_ClearFileOnCanvas = "KommanderMsg_ClearFileOnCanvas";//清除画布上的所有媒体文件
    public static final String KommanderMsg_SetPretidingMode = "KommanderMsg_SetPretidingMode";//设置预监模式
    public static final String KommanderMsg_GetPretidingMode = "KommanderMsg_GetPretidingMode";//获取预监模式
    public static final String KommanderMsg_LayerAdjust = "KommanderMsg_LayerAdjust";//调整文件图层(移至底/向下/向上/置顶)
    public static final String KommanderMsg_OutPutToEchoWindow = "KommanderMsg_OutPutToEchoWindow";//复制到回显窗口
    public static final String KommanderMsg_GetLotteryState = "KommanderMsg_GetLotteryState";//获取是否处于点抽状态
    public static final String KommanderMsg_UpdateLotteryState = "KommanderMsg_UpdateLotteryState";//更新点抽状态
    public static final String KommanderMsg_GetUserMode = "KommanderMsg_GetUserMode";//获取用户模式
    public static final String KommanderMsg_UpdateUserMode = "KommanderMsg_UpdateUserMode";//更新用户模式
    public static final String KommanderMsg_GetPrePlanUsingMark = "KommanderMsg_GetPrePlanUsingMark";//获取预案点抽激活标识
    public static final String KommanderMsg_UpdatePrePlanUsingMark = "KommanderMsg_UpdatePrePlanUsingMark";//更新预案点抽激活标识
    public static final String KommanderMsg_GetProgFilePlayState = "KommanderMsg_GetProgFilePlayState";//获取播放状态
    public static final String KommanderMsg_SetProgFilePlayState = "KommanderMsg_SetProgFilePlayState";//设置播放状态
    public static final String KommanderMsg_UpdateProgFilePlayState = "KommanderMsg_UpdateProgFilePlayState";//更新播放状态
    public static final String KommanderMsg_SetProgFileMute = "KommanderMsg_SetProgFileMute";//设置播放静音
    public static final String KommanderMsg_GetProgFileMute = "KommanderMsg_GetProgFileMute";//获取播放静音状态
    public static final String KommanderMsg_ProgFileSeek = "KommanderMsg_ProgFileSeek";//改变进度条位置
    public static final String KommanderMsg_GetSchedule = "KommanderMsg_GetSchedule";//获取进度状态
    public static final String KommanderMsg_UpdateSchedule = "KommanderMsg_UpdateSchedule";//更新进度状态
    public static final String KommanderMsg_GetProgFileVolume = "KommanderMsg_GetProgFileVolume";//获取当前音量级别
    public static final String KommanderMsg_SetProgFileVolume = "KommanderMsg_SetProgFileVolume";//设置当前音量级别
    public static final String KommanderMsg_UpdateProgFileVolume = "KommanderMsg_UpdateProgFileVolume";//更新当前音量级别
    public static final String KommanderMsg_EnableAllMonitor = "KommanderMsg_EnableAllMonitor";//开关所有屏
    public static final String KommanderMsg_GetCentreControlPublicConfiger = "KommanderMsg_GetCentreControlPublicConfiger";//获取中控配置
    public static final String KommanderMsg_GetModuleList = "KommanderMsg_GetModuleList";//获取功能模块列表
    public static final String KommanderMsg_UpdateModuleList = "KommanderMsg_UpdateModuleList";//更新功能模块列表
    public static final String KommanderMsg_ExcuteCentreControlCommand = "KommanderMsg_ExcuteCentreControlCommand";//执行中控命令
    public static final String KommanderMsg_UpdateCentreControlPublicConfiger = "KommanderMsg_UpdateCentreControlPublicConfiger";//更新中控配置
    public static final String KommanderMsg_SetPPTAutoTurn = "KommanderMsg_SetPPTAutoTurn";//设置PPT自动切页
    public static final String KommanderMsg_SetScreenLight = "KommanderMsg_SetScreenLight";//设置屏幕亮度
    public static final String KommanderMsg_SetScreenContrast = "KommanderMsg_SetScreenContrast";//设置屏幕对比度
    public static final String KommanderMsg_GetScreenContrastLight = "KommanderMsg_GetScreenContrastLight";//获取屏幕亮度对比度
    public static final String KommanderMsg_GetPPTInfo = "KommanderMsg_GetPPTInfo";//获取PPT的信息
    public static final String KommanderMsg_RoleChange = "KommanderMsg_RoleChange";//改变手势模式
    public static final String KommanderMsg_Annotations = "KommanderMsg_Annotations";//手势批注
    public static final String KommanderMsg_SVGImage = "KommanderMsg_SVGImage";//手势笔迹
    public static final String KommanderMsg_GetMonitorThumbnail = "KommanderMsg_GetMonitorThumbnail";//获取缩略图
    /**
     * Has no getter counterpart here; only copyOutPutToEdit() uses it.
     */
    public static final String KommanderMsg_CopyOutPutToEdit = "KommanderMsg_CopyOutPutToEdit";
    public static final String KommanderMsg_DisconnectWebSocket = "KommanderMsg_DisconnectWebSocket";//断开WebSocket连接


    /**
     * Short form for a plain login: username is null, seize is false and type is 0. Example:
     * authentication(ip, pw, id) gives the same params as authentication(ip, null, pw, id, false,
     * 0).
     */
    public static KommanderMsg authentication(String ip, String password, String deviceId) {
        return authentication(ip, null, password, deviceId, false, 0);
    }

    /**
     * Puts seven keys in the map. "bUseRtmpPushStream" is always true no matter the arguments, and
     * the device ID goes under the lowercase key "deviceid".
     */
    public static KommanderMsg authentication(String ip, String username, String password, String deviceId, boolean seize, int type) {
        return new KommanderMsg(KommanderMsg_Authentication)
                .add("password", password)
                .add("username", username)
                .add("bUseRtmpPushStream", true)
                .add("deviceid", deviceId)
                .add("ip", ip)
                .add("seize", seize)
                .add("type", type)
                ;
    }

    //LoginMode
    public static KommanderMsg loginMode(int type) {
        return new KommanderMsg(KommanderMsg_LoginMode)
                .add("type", type);
    }

    public static KommanderMsg projectInfo() {
        return new KommanderMsg(KommanderMsg_ProjectInfo);
    }

    public static KommanderMsg mediaLibs() {
        return new KommanderMsg(KommanderMsg_GetMediaLibs);
    }

    public static KommanderMsg play() {
        return new KommanderMsg(KommanderMsg_Play);
    }

    public static KommanderMsg pause() {
        return new KommanderMsg(KommanderMsg_Pause);
    }

    public static KommanderMsg stop() {
        return new KommanderMsg(KommanderMsg_Stop);
    }

    /**
     * Same command as play(), plus an "onlySetReal" flag; play() leaves the key out entirely
     * instead of sending false.
     */
    public static KommanderMsg play(boolean onlySetReal) {
        return new KommanderMsg(KommanderMsg_Play)
                .add("onlySetReal", onlySetReal);
    }

    public static KommanderMsg pause(boolean onlySetReal) {
        return new KommanderMsg(KommanderMsg_Pause)
                .add("onlySetReal", onlySetReal);
    }

    public static KommanderMsg stop(boolean onlySetReal) {
        return new KommanderMsg(KommanderMsg_Stop)
                .add("onlySetReal", onlySetReal);
    }

    /**
     * The setter form uses the Update command with a "blackscreen" key, while the no-argument
     * blackScreen() sends the Get command with no parameters.
     */
    public static KommanderMsg blackScreen(boolean blackScreen) {
        return new KommanderMsg(KommanderMsg_UpdateBlackScreen)
                .add("blackscreen", blackScreen);
    }

    /**
     * Shares its command with mute(): this form adds the "mute" key, the other sends an empty map.
     */
    public static KommanderMsg mute(boolean mute) {
        return new KommanderMsg(KommanderMsg_Mute)
                .add("mute", mute);
    }

    public static KommanderMsg volume(int volume) {
        return new KommanderMsg(KommanderMsg_Volume)
                .add("volume", volume);
    }


    /**
     * The two playPrePlan forms differ only in the "onlySetReal" key, which this form leaves out.
     */
    public static KommanderMsg playPrePlan(String id) {
        return new KommanderMsg(KommanderMsg_PlayPrePlan)
                .add("id", id);
    }

    public static KommanderMsg playPrePlan(String id, boolean onlySetReal) {
        return new KommanderMsg(KommanderMsg_PlayPrePlan)
                .add("id", id)
                .add("onlySetReal", onlySetReal);
    }

    public static KommanderMsg blackScreen() {
        return new KommanderMsg(KommanderMsg_GetBlackScreen);
    }

    public static KommanderMsg mute() {
        return new KommanderMsg(KommanderMsg_Mute);
    }

    /**
     * Same command as volume(int) but without a "volume" key.
     */
    public static KommanderMsg volume() {
        return new KommanderMsg(KommanderMsg_Volume);
    }

    public static KommanderMsg thumb(String id) {
        return new KommanderMsg(KommanderMsg_GetThumbnailImage)
                .add("id", id);
    }

    /**
     * The drop point goes as two floats under "x-ratio" and "y-ratio". Their values are passed
     * through as given, with no range check.
     */
    public static KommanderMsg dropFile(String id, float xRatio, float yRatio) {
        return new KommanderMsg(KommanderMsg_DropFile)
                .add("id", id)
                .add("x-ratio", xRatio)
                .add("y-ratio", yRatio);
    }

    /**
     * Only the two IDs vary; "mode" is fixed at -1 and "isGuid" at true for every call.
     */
    public static KommanderMsg replaceFile(String mediaId, String windowsId) {
        return new KommanderMsg(KommanderMsg_ReplaceWindowsForWindows)
                .add("mediaId", mediaId)
                .add("windowsId", windowsId)
                .add("mode", -1)
                .add("isGuid", true);
    }

    public static KommanderMsg canvasPosition() {
        return new KommanderMsg(KommanderMsg_GetViewCanvasInfo);
    }

    /**
     * Math.round(float) yields an int, rounding halves upward: 12.5f becomes 13 and -12.5f becomes
     * -12. Keys keep the spelling "cavasXOffset"/"cavasYOffset".
     */
    public static KommanderMsg canvasPosition(float xOffset, float yOffset) {
        return new KommanderMsg(KommanderMsg_UpdateViewCanvasInfo)
                .add("cavasXOffset", Math.round(xOffset))
                .add("cavasYOffset", Math.round(yOffset));
    }

    /**
     * Maps the direction to a signed step: true sends 1, false sends -1.
     */
    public static KommanderMsg canvasScaleChanged(boolean scaleAdd) {
        return new KommanderMsg(KommanderMsg_CanvasScaleChanged)
                .add("scaleAdd", scaleAdd ? 1 : -1);
    }

    public static KommanderMsg programFileList() {
        return new KommanderMsg(KommanderMsg_UpdateProgFileList);
    }



    /**
     * Sends the four corners of the rect as eight flat keys whose names contain a dot, such as
     * "leftTop.x"; these are single map keys, not nested objects. Each coordinate is rounded to an
     * int, so 99.6f becomes 100. A null rect throws NullPointerException.
     */
    public static KommanderMsg programFilePosition(String id, PointRect rect) {
        return new KommanderMsg(KommanderMsg_filePositionChanged)
                .add("id", id)
                .add("leftTop.x", Math.round(rect.lt_x))
                .add("leftTop.y", Math.round(rect.lt_y))
                .add("rightTop.x", Math.round(rect.rt_x))
                .add("rightTop.y", Math.round(rect.rt_y))
                .add("leftBottom.x", Math.round(rect.lb_x))
                .add("leftBottom.y", Math.round(rect.lb_y))
                .add("rightBottom.x", Math.round(rect.rb_x))
                .add("rightBottom.y", Math.round(rect.rb_y));
    }

    public static KommanderMsg deleteProgFile(String id) {
        return new KommanderMsg(KommanderMsg_DeleteProgFile)
                .add("id", id);
    }


    /**
     * playState is sent as the raw int given.
     */
    public static KommanderMsg changeMediaPlayState(String id, int playState) {
        return new KommanderMsg(KommanderMsg_SetProgFilePlayState)
                .add("id", id)
                .add("playState", playState);
    }

    public static KommanderMsg muteMedia(String id, boolean bMute) {
        return new KommanderMsg(KommanderMsg_SetProgFileMute)
                .add("id", id)
                .add("bMute", bMute);
    }

    public static KommanderMsg isMuteMedia(String id) {
        return new KommanderMsg(KommanderMsg_GetProgFileMute)
                .add("id", id);
    }

    /**
     * Builds the same command with the same keys as setUrl(id, url).
     */
    public static KommanderMsg changeWebUrl(String id, String url) {
        return new KommanderMsg(KommanderMsg_SetBrowserUrl)
                .add("id", id)
                .add("url", url);
    }

    public static KommanderMsg setSelectFile(String id) {
        return new KommanderMsg(KommanderMsg_SetCurSelectFile)
                .add("id", id);
    }

    public static KommanderMsg getSelectFile() {
        return new KommanderMsg(KommanderMsg_GetCurSelectFile);
    }

    /**
     * Identical output to changeWebUrl; either can be called.
     */
    public static KommanderMsg setUrl(String id, String url) {
        return new KommanderMsg(KommanderMsg_SetBrowserUrl)
                .add("id", id)
                .add("url", url);
    }


    public static KommanderMsg updateStateChange() {
        return new KommanderMsg(KommanderMsg_UpdateStateChanged);
    }

    public static KommanderMsg prePage() {
        return new KommanderMsg(KommanderMsg_PrevPage);
    }

    public static KommanderMsg nextPage() {
        return new KommanderMsg(KommanderMsg_NextPage);
    }

    /**
     * Reads the ID through file.getMedia().getId(), so a null file or a file whose getMedia()
     * returns null throws NullPointerException before any message is built. The ID goes under
     * "guid", not "id".
     */
    public static KommanderMsg webScrollUp(ProgramFile file) {
        return new KommanderMsg(KommanderMsg_ScrollUp).add("guid", file.getMedia().getId());
    }

    /**
     * Same lookup and key as webScrollUp; only the command differs.
     */
    public static KommanderMsg webScrollDown(ProgramFile file) {
        return new KommanderMsg(KommanderMsg_ScrollDown).add("guid", file.getMedia().getId());
    }

    public static KommanderMsg updateScreenList() {
        return new KommanderMsg(KommanderMsg_UpdateScreenList);
    }

    public static KommanderMsg updatePreplan(String id) {
        return new KommanderMsg(KommanderMsg_UpdatePreplan).add("id", id);
    }

    public static KommanderMsg addPreplan(String name) {
        return new KommanderMsg(KommanderMsg_AddPreplan).add("name", name);
    }

    public static KommanderMsg clearFileOnCanvas() {
        return new KommanderMsg(KommanderMsg_ClearFileOnCanvas);
    }

    public static KommanderMsg setPretidingMode(boolean realMode) {
        return new KommanderMsg(KommanderMsg_SetPretidingMode).add("realMode", realMode);
    }

    public static KommanderMsg getPretidingMode() {
        return new KommanderMsg(KommanderMsg_GetPretidingMode);
    }

    public static KommanderMsg layerAdjust(String id, int layerAdjust) {
        return new KommanderMsg(KommanderMsg_LayerAdjust).add("id", id).add("layerAdjust", layerAdjust);
    }

    public static KommanderMsg outPutToEchoWindow() {
        return new KommanderMsg(KommanderMsg_OutPutToEchoWindow);
    }

    public static KommanderMsg copyOutPutToEdit() {
        return new KommanderMsg(KommanderMsg_CopyOutPutToEdit);
    }

    public static KommanderMsg getLotteryState() {
        return new KommanderMsg(KommanderMsg_GetLotteryState);
    }

    /**
     * Sends the Update lottery command with no parameters.
     */
    public static KommanderMsg actionLotteryState() {
        return new KommanderMsg(KommanderMsg_UpdateLotteryState);
    }

    public static KommanderMsg updateUserMode(int userMode) {
        return new KommanderMsg(KommanderMsg_UpdateUserMode).add("userMode", userMode);
    }

    public static KommanderMsg getUserMode() {
        return new KommanderMsg(KommanderMsg_GetUserMode);
    }

    public static KommanderMsg getPrePlanUsingMark() {
        return new KommanderMsg(KommanderMsg_GetPrePlanUsingMark);
    }

    public static KommanderMsg getFilePlayState(String id) {
        return new KommanderMsg(KommanderMsg_GetProgFilePlayState).add("id", id);
    }

    /**
     * The position goes as decimal text, not a number: 90500L is sent as "90500".
     */
    public static KommanderMsg seekFile(String id, long position) {
        return new KommanderMsg(KommanderMsg_ProgFileSeek).add("id", id).add("pos", String.valueOf(position));
    }

    public static KommanderMsg getSchedules() {
        return new KommanderMsg(KommanderMsg_GetSchedule);
    }

    public static KommanderMsg getVolume(String id) {
        return new KommanderMsg(KommanderMsg_GetProgFileVolume).add("id", id);
    }

    public static KommanderMsg setVolume(String id, int volume) {
        return new KommanderMsg(KommanderMsg_SetProgFileVolume).add("id", id).add("volume", volume);
    }

    public static KommanderMsg openScreen(boolean bOpen) {
        return new KommanderMsg(KommanderMsg_EnableAllMonitor).add("bOpen", bOpen);
    }

    public static KommanderMsg getZkConfig() {
        return new KommanderMsg(KommanderMsg_GetCentreControlPublicConfiger);
    }

    public static KommanderMsg getFunTab() {
        return new KommanderMsg(KommanderMsg_GetModuleList);
    }

    /**
     * Copies nine connection fields from the command object into flat keys, then adds the text to
     * run. A null command throws NullPointerException on the first getter.
     */
    public static KommanderMsg executeCmd(CommonCommand command, String commandText) {
        return new KommanderMsg(KommanderMsg_ExcuteCentreControlCommand)
                .add("connectionType", command.getConnectionType())
                .add("commandSendType", command.getCommandSendType())
                .add("address", command.getAddress())
                .add("port", command.getPort())
                .add("com", command.getCom())
                .add("baudRate", command.getBaudRate())
                .add("comDataBits", command.getComDataBits())
                .add("comStopBit", command.getComStopBit())
                .add("comParity", command.getComParity())
                .add("commandText", commandText);
    }

    /**
     * Converts the interval to milliseconds before sending: second = 5 gives 5000. The multiply is
     * int arithmetic, so values above 2147483 seconds overflow.
     */
    public static KommanderMsg setPptAutoTurn(String guid, int second, boolean auto) {
        return new KommanderMsg(KommanderMsg_SetPPTAutoTurn)
                .add("guid", guid)
                .add("second", second * 1000)
                .add("auto", auto);
    }

    public static KommanderMsg setScreenLight(int light) {
        return new KommanderMsg(KommanderMsg_SetScreenLight).add("light", light);
    }

    public static KommanderMsg setScreenContrast(int contrast) {
        return new KommanderMsg(KommanderMsg_SetScreenContrast).add("contrast", contrast);
    }

    public static KommanderMsg getScreenContrastLight() {
        return new KommanderMsg(KommanderMsg_GetScreenContrastLight);
    }

    public static KommanderMsg getPptInfo(String guid) {
        return new KommanderMsg(KommanderMsg_GetPPTInfo).add("guid", guid);
    }

    /**
     * The parameter key is "Switch" with a capital S.
     */
    public static KommanderMsg roleChange(boolean zSwitch) {
        return new KommanderMsg(KommanderMsg_RoleChange).add("Switch", zSwitch);
    }

    public static KommanderMsg annotation(boolean annotations, String guid) {
        return new KommanderMsg(KommanderMsg_Annotations).add("annotations", annotations).add("guid", guid);
    }

    /**
     * The SVG text is put in the map whole, under the key "SVG".
     */
    public static KommanderMsg svgImage(String svg) {
        return new KommanderMsg(KommanderMsg_SVGImage).add("SVG", svg);
    }

    public static KommanderMsg getMonitorThumbnail(String guid) {
        return new KommanderMsg(KommanderMsg_GetMonitorThumbnail).add("guid", guid);
    }

    public static KommanderMsg getMonitors() {
        return new KommanderMsg(KommanderMsg_Monitors);
    }


    /**
     * Used when a message is rebuilt from JSON. It assigns no ID and no map, so add() on such an
     * instance throws NullPointerException unless setParams was called first or Gson filled the
     * map.
     */
    public KommanderMsg() {

    }

    /**
     * Writes the command into both name fields and starts an empty map. It also takes the next ID
     * from the shared counter, so every call uses up one ID even if the message is never sent.
     */
    public KommanderMsg(String cmd) {
        this.cmd = cmd;
        this.cmd2 = cmd;
        params = new HashMap<>();
        // 自增请求识别ID
        identificationID = String.valueOf(_identificationID++);
    }

    /**
     * Falls back to cmd2 when cmd is null, so a message parsed from JSON with only one of the two
     * keys still reports its command. When both are null the result is null.
     */
    public String getCmd() {
        return cmd == null ? cmd2 : cmd;
    }
    /**
     * Keeps both fields equal, as the constructor does.
     */
    public void setCmd(String cmd) {
        this.cmd = cmd;
        this.cmd2 = cmd;
    }

    /**
     * Returns the live map, not a copy: changes made through it change what this message sends.
     */
    public Map<String, Object> getParams() {
        return params;
    }

    /**
     * Replaces the map outright; a null here makes later add() calls throw.
     */
    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public String getIdentificationID() {
        return identificationID;
    }

    public void setIdentificationID(String identificationID) {
        this.identificationID = identificationID;
    }

    /**
     * Uses HashMap.put, so adding a key twice keeps only the last value; null values are stored.
     * Iteration order of a HashMap does not follow insertion order. Returns this so calls can
     * chain.
     */
    public KommanderMsg add(String key, Object val) {
        params.put(key, val);
        return this;
    }

    /**
     * Returns this so it can end a factory chain, as in play().timeout(10).
     */
    public KommanderMsg timeout(int seconds) {
        this.timeout = seconds;
        return this;
    }

    /**
     * Shows the command from getCmd() and the params. The ID and timeout are not included.
     */
    @Override
    public String toString() {
        return "KommanderMsg{" +
                "cmd=" + getCmd() +
                ",params=" + params +
                '}';
    }
}
