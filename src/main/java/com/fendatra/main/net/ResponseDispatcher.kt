/*
 * Turns XML text sent by the device into typed message objects and hands each one to whoever
 * listens for it. parseMessageData handles events the device pushes, chosen by message code, and
 * parseResonseData handles replies to requests, chosen by command id. For resource add, delete and
 * modify events, and for the enumerate-all reply, the same string is parsed twice: first as a
 * generic envelope to read record.item.type, then again as the concrete class for that type. Each
 * result goes either to DataHandlerOberverable or to a LiveDatabus channel named by a string key,
 * which subscribers must request with the same key and class. One shared instance comes from
 * getInstance, and it keeps no state between calls.
 */
package com.fendatra.main.net

import android.text.TextUtils
import android.util.Log
import com.fendatra.base.utils.XmlUtil
import com.fendatra.common.livedatabus.LiveDatabus
import com.fendatra.common.storage.MmkvHelper
import com.fendatra.main.AppApplication
import com.fendatra.main.home.DataHandlerOberverable
import com.fendatra.main.net.config.Command
import com.fendatra.main.net.config.MessageType
import com.fendatra.main.net.config.ResType
import com.fendatra.main.net.message.AbsResMsg
import com.fendatra.main.net.message.AddEletricUnionMsg
import com.fendatra.main.net.message.AddPlanMsg
import com.fendatra.main.net.message.AddSignGroupMsg
import com.fendatra.main.net.message.AddSignMsg
import com.fendatra.main.net.message.AddWallMsg
import com.fendatra.main.net.message.CenterControlMsgData
import com.fendatra.main.net.message.ChangeEletricMsg
import com.fendatra.main.net.message.ChangePlanMsg
import com.fendatra.main.net.message.ChangeSignGroupMsg
import com.fendatra.main.net.message.ChangeSignMsg
import com.fendatra.main.net.message.ChangeWallMsg
import com.fendatra.main.net.message.ChangeWindowStyleMsg
import com.fendatra.main.net.message.ClearScreenMsg
import com.fendatra.main.net.message.ClosePlanMsg
import com.fendatra.main.net.message.CloseSignGroupMsg
import com.fendatra.main.net.message.CloseSignMsg
import com.fendatra.main.net.message.CloseWallMsg
import com.fendatra.main.net.message.CloseWindowMsg
import com.fendatra.main.net.message.EletricSwitchMsg
import com.fendatra.main.net.message.MoveSignMsg
import com.fendatra.main.net.message.MoveWindowMsg
import com.fendatra.main.net.message.OpenWindowMsg
import com.fendatra.main.net.message.ReplacedWindowMsg
import com.fendatra.main.net.message.WarnMsg
import com.fendatra.main.net.response.AbsResponse
import com.fendatra.main.net.response.BrightnessInfoResData
import com.fendatra.main.net.response.CenterControlResponse
import com.fendatra.main.net.response.EletricBranchResData
import com.fendatra.main.net.response.EletricStatusResData
import com.fendatra.main.net.response.EnumAllWallResData
import com.fendatra.main.net.response.LoginInResData
import com.fendatra.main.net.response.MoveWindowResponse
import com.fendatra.main.net.response.OsdInfoResData
import com.fendatra.main.net.response.OsdInfoSetResData
import com.fendatra.main.net.response.OsdPicBytesResData
import com.fendatra.main.net.response.OsdTypeFaceResData
import com.fendatra.main.net.response.ReportEventResData
import com.fendatra.main.net.response.ReportExceptionResData
import com.fendatra.main.net.response.ReportOperateResData
import com.fendatra.main.net.response.SignGroupResData
import com.fendatra.main.net.response.SimpleResponse
import com.fendatra.main.util.FileUtil
import kotlinx.coroutines.runBlocking
import java.io.File

/**
 * Has no fields, so the result of each call depends only on its arguments and on the MMKV values
 * read in parseResonseData.
 */
class ResponseDispatcher {

    /**
     * 解析设备端推送的事件消息
     */
    fun parseMessageData(messageCode: Int, str: String) {
        // Each message code is tested in turn, and a code matching no branch is dropped without
        // any log or error. Every branch uses !!, so if XmlUtil.toBean returns null the caller
        // gets a NullPointerException and nothing is posted.
        if (messageCode == MessageType.MESSAGE_OPEN_WINDOW) {   //新建窗口信息
            val openWindowMsg = XmlUtil.toBean(str, OpenWindowMsg::class.java)!!
            // Window open, move, style and close events and signal moves go to
            // DataHandlerOberverable, while the other events use LiveDatabus keys; moving an event
            // from one path to the other means moving its listener too.
            DataHandlerOberverable.observerable.setMessage(openWindowMsg)
        } else if (messageCode == MessageType.MESSAGE_MOVE_WINDOW) {//窗口移动信息
            val moveWindowMsg = XmlUtil.toBean(str, MoveWindowMsg::class.java)!!
            DataHandlerOberverable.observerable.setMessage(moveWindowMsg)
        } else if (messageCode == MessageType.MESSAGE_CHANGE_WINDOW_STYLE) {//更改窗口风格
            val changeWindowStyleMsg = XmlUtil.toBean(str, ChangeWindowStyleMsg::class.java)!!
            DataHandlerOberverable.observerable.setMessage(changeWindowStyleMsg)
        } else if (messageCode == MessageType.MESSAGE_CLOSE_WINDOW) {//关闭窗口信息
            val closeWindowMsg = XmlUtil.toBean(str, CloseWindowMsg::class.java)!!
            DataHandlerOberverable.observerable.setMessage(closeWindowMsg)
        } else if (messageCode == MessageType.MESSAGE_CLEAR_WINDOW) {//关闭电子屏上的所有显示窗口
            val clearWindowMsg = XmlUtil.toBean(str, ClearScreenMsg::class.java)!!
            // The key string is the only link to the subscriber, so renaming it here without
            // renaming it where it is observed means the message is no longer delivered.
            LiveDatabus.getInstance().with("clearScreenMsg", ClearScreenMsg::class.java)
                .postValue(clearWindowMsg)
        } else if (messageCode == MessageType.MESSAGE_ADD_RESOURCE) {//添加信号源资源
            // AbsResMsg is parsed here only for its record.item.type; the raw string goes along so
            // the handler can parse it again as the class for that type.
            val absResMsg = XmlUtil.toBean(str, AbsResMsg::class.java)!!
            handleAbsAddResMsg(absResMsg, str)
        } else if (messageCode == MessageType.MESSAGE_MOVE_RESOURCE) {//移动信号源
            val moveSignMsg = XmlUtil.toBean(str, MoveSignMsg::class.java)!!
            DataHandlerOberverable.observerable.setMessage(moveSignMsg)
        } else if (messageCode == MessageType.MESSAGE_REPLACED_WINDOW) {//更改窗口绑定的信号
            val replacedWindowMsg = XmlUtil.toBean(str, ReplacedWindowMsg::class.java)!!
            LiveDatabus.getInstance().with("replacedWindowMsg", ReplacedWindowMsg::class.java)
                .postValue(replacedWindowMsg)
        } else if (messageCode == MessageType.MESSAGE_DELETE_RESOURCE) {//删除一个信号源资源
            val absResMsg = XmlUtil.toBean(str, AbsResMsg::class.java)!!
            // Deletes use the same envelope step as adds, but their handler covers a different set
            // of types.
            handleAbsDeleteResMsg(absResMsg, str)
        } else if (messageCode == MessageType.MESSAGE_MODIFY_RESOURCE) {//更改信号源资源
            val absResMsg = XmlUtil.toBean(str, AbsResMsg::class.java)!!
            handleAbsChangeResMsg(absResMsg, str)
        } else if (messageCode == MessageType.MESSAGE_DEVICE_WARN) {//设备告警信息
            val warnMsg = XmlUtil.toBean(str, WarnMsg::class.java)!!
            // Warnings and events share the WarnMsg class and differ only by key, so a listener on
            // "warnMsg" never sees device events.
            LiveDatabus.getInstance().with("warnMsg", WarnMsg::class.java).postValue(warnMsg)
        } else if (messageCode == MessageType.MESSAGE_DEVICE_EVENT) {//设备事件信息
            val eventMsg = XmlUtil.toBean(str, WarnMsg::class.java)!!
            LiveDatabus.getInstance().with("eventMsg", WarnMsg::class.java).postValue(eventMsg)
        } else if (messageCode == MessageType.MESSAGE_CENTRAL_CONTRAL) {//中控管理信息
            // Uses the same class as controller add and modify events, but posts to its own key,
            // "changeControlMsg".
            val controlMsg = XmlUtil.toBean(str, CenterControlMsgData::class.java)!!
            LiveDatabus.getInstance().with("changeControlMsg", CenterControlMsgData::class.java)
                .postValue(controlMsg)
        } else if (messageCode == MessageType.MESSAGE_PDX_POWER_ACTION) { //电力开关
            // Power switch actions are posted as they are parsed, with no check of their content.
            val eletricSwitchMsg = XmlUtil.toBean(str, EletricSwitchMsg::class.java)!!
            LiveDatabus.getInstance().with("eletricSwitchMsg", EletricSwitchMsg::class.java)
                .postValue(eletricSwitchMsg)
        }
    }

    /**
     * 解析设备端推送的删除资源消息
     */
    private fun handleAbsDeleteResMsg(absResMsg: AbsResMsg, str: String) {
        // A null record, a null item, or a null or empty type leaves this method without posting.
        // A non-empty type that matches no branch is also dropped.
        val type = absResMsg.record?.item?.type
        if (TextUtils.isEmpty(type)) {
            return
        }
        // Kotlin == on strings compares content, so this works for any string equal to the
        // constant, not only the same instance.
        if (type == ResType.RT_SIGNAL) { //信号源
            val signCloseMsg = XmlUtil.toBean(str, CloseSignMsg::class.java)!!
            // A signal delete goes to DataHandlerOberverable, like the window events, not to
            // LiveDatabus.
            DataHandlerOberverable.observerable.setMessage(signCloseMsg)
        } else if (type == ResType.RT_GROUP) { //分组
            val closeSignGroupMsg = XmlUtil.toBean(str, CloseSignGroupMsg::class.java)!!
            LiveDatabus.getInstance().with("closeSignGroupMsg", CloseSignGroupMsg::class.java)
                .postValue(closeSignGroupMsg)
        } else if (type == ResType.RT_MODE) { //方案
            val closePlanMsg = XmlUtil.toBean(str, ClosePlanMsg::class.java)!!
            DataHandlerOberverable.observerable.setMessage(closePlanMsg)
        } else if (type == ResType.RT_WALL) { //屏组
            val closeWallMsg = XmlUtil.toBean(str, CloseWallMsg::class.java)!!
            LiveDatabus.getInstance().with("closeWallMsg", CloseWallMsg::class.java)
                .postValue(closeWallMsg)
        } else if (type == ResType.RT_USER) { //用户
            // No user-specific class is parsed, so subscribers get the generic envelope and must
            // read the user fields from it themselves.
            LiveDatabus.getInstance().with("deleteUserMsg", AbsResMsg::class.java).postValue(absResMsg)
        } else if (type == ResType.RT_CREATOR) { //中控
            // Controller and power deletions post only the item's oid. For example, an item with
            // type RT_CREATOR posts its oid string on "deleteControlsMsg". The value is null if
            // the XML has no oid.
            LiveDatabus.getInstance().with("deleteControlsMsg", String::class.java)
                .postValue(absResMsg.record?.item?.oid)
        } else if (type == ResType.RT_DVS) { //电力
            LiveDatabus.getInstance().with("deleteEletricUnionMsg", String::class.java)
                .postValue(absResMsg.record?.item?.oid)
        }
    }

    /**
     * 解析设备端推送的添加资源消息
     */
    private fun handleAbsAddResMsg(absResMsg: AbsResMsg, str: String) {
        // This handler has no RT_USER branch, so a user-add event with a valid type is parsed once
        // and then dropped.
        val type = absResMsg.record?.item?.type
        if (TextUtils.isEmpty(type)) {
            return
        }
        if (type == ResType.RT_SIGNAL) { //信号源
            val addSignMsg = XmlUtil.toBean(str, AddSignMsg::class.java)!!
            DataHandlerOberverable.observerable.setMessage(addSignMsg)
        } else if (type == ResType.RT_GROUP) { //分组
            val addSignGroupMsg = XmlUtil.toBean(str, AddSignGroupMsg::class.java)!!
            LiveDatabus.getInstance().with("addSignGroupMsg", AddSignGroupMsg::class.java)
                .postValue(addSignGroupMsg)
        } else if (type == ResType.RT_MODE) { //方案
            // A plan add goes out on LiveDatabus, while a plan delete goes to
            // DataHandlerOberverable, so the two need listeners in different places.
            val addScenarioMsg = XmlUtil.toBean(str, AddPlanMsg::class.java)!!
            LiveDatabus.getInstance().with("addPlanMsg", AddPlanMsg::class.java)
                .postValue(addScenarioMsg)
        } else if (type == ResType.RT_WALL) { //屏组
            val addWallMsg = XmlUtil.toBean(str, AddWallMsg::class.java)!!
            LiveDatabus.getInstance().with("addWallMsg", AddWallMsg::class.java).postValue(addWallMsg)
        } else if (type == ResType.RT_CREATOR) { //中控
            // Controller additions reuse CenterControlMsgData, the class also used for the
            // central-control event and controller modifications, on the key "addControlMsg".
            val addControlMsg = XmlUtil.toBean(str, CenterControlMsgData::class.java)!!
            LiveDatabus.getInstance().with("addControlMsg", CenterControlMsgData::class.java)
                .postValue(addControlMsg)
        } else if (type == ResType.RT_DVS) { //电力
            val addEletricUnionMsg = XmlUtil.toBean(str, AddEletricUnionMsg::class.java)!!
            LiveDatabus.getInstance().with("addEletricUnionMsg", AddEletricUnionMsg::class.java)
                .postValue(addEletricUnionMsg)
        }
    }

    /**
     * 解析设备端推送的修改资源消息
     */
    private fun handleAbsChangeResMsg(absResMsg: AbsResMsg, str: String) {
        // Same type gate as the add and delete handlers. Here every type, including signals, is
        // posted on LiveDatabus.
        val type = absResMsg.record?.item?.type
        if (TextUtils.isEmpty(type)) {
            return
        }
        if (type == ResType.RT_SIGNAL) { //信号源
            val changeSignMsg = XmlUtil.toBean(str, ChangeSignMsg::class.java)!!
            LiveDatabus.getInstance().with("changeSignMsg", ChangeSignMsg::class.java)
                .postValue(changeSignMsg)
        } else if (type == ResType.RT_GROUP) { //分组
            val changeSignGroupMsg = XmlUtil.toBean(str, ChangeSignGroupMsg::class.java)!!
            LiveDatabus.getInstance().with("changeSignGroupMsg", ChangeSignGroupMsg::class.java)
                .postValue(changeSignGroupMsg)
        } else if (type == ResType.RT_MODE) { //方案
            val changePlanMsg = XmlUtil.toBean(str, ChangePlanMsg::class.java)!!
            LiveDatabus.getInstance().with("changePlanMsg", ChangePlanMsg::class.java)
                .postValue(changePlanMsg)
        } else if (type == ResType.RT_WALL) { //屏组
            val changeWallMsg = XmlUtil.toBean(str, ChangeWallMsg::class.java)!!
            LiveDatabus.getInstance().with("changeWallMsg", ChangeWallMsg::class.java)
                .postValue(changeWallMsg)
        } else if (type == ResType.RT_USER) { //用户
            // As with delete, a user change posts the envelope unchanged under its own key.
            LiveDatabus.getInstance().with("changeUserMsg", AbsResMsg::class.java).postValue(absResMsg)
        } else if (type == ResType.RT_CREATOR) { //中控
            val changeControlMsg = XmlUtil.toBean(str, CenterControlMsgData::class.java)!!
            // The key here is "modifyControlMsg", not "changeControlMsg", which the
            // central-control event uses for the same class.
            LiveDatabus.getInstance().with("modifyControlMsg", CenterControlMsgData::class.java)
                .postValue(changeControlMsg)
        } else if (type == ResType.RT_DVS) { //电力
            val changeEletricMsg = XmlUtil.toBean(str, ChangeEletricMsg::class.java)!!
            LiveDatabus.getInstance().with("changeEletricMsg", ChangeEletricMsg::class.java)
                .postValue(changeEletricMsg)
        }
    }

    /**
     * 解析设备端响应的数据，根据请求commandId，分别解析不同的返回数据类型
     */
    @Throws(InterruptedException::class)
    fun parseResonseData(resCommandId: Int, str: String) {
        /**
         * 登录 注销用户
         */
        if (resCommandId == Command.COMMAND_USER_LOGIN) {
            // The @Throws above is needed because the image branch below calls runBlocking, which
            // throws InterruptedException if the calling thread is interrupted while it waits.
            // Command ids that match no branch, and the logout reply, post nothing.
            val loginInResData = XmlUtil.toBean(str, LoginInResData::class.java)!!
            LiveDatabus.getInstance().with("loginInResData", LoginInResData::class.java)
                .postValue(loginInResData)
        } else if (resCommandId == Command.COMMAND_USER_LOGOUT) {

        }

        /**
         * 枚举所有资源 根据分组枚举全部资源 枚举所有屏组 查询告警信息 查询事件信息 查询用户操作信息
         */
        else if (resCommandId == Command.COMMAND_ENUM_ALL_BASE_RESOURCE) {
            // Parsed as the generic envelope and passed to handleEnumAllCommonResData with the raw
            // string, which picks the key by resource type.
            val absResponse = XmlUtil.toBean(str, AbsResponse::class.java)!!
            handleEnumAllCommonResData(absResponse, str)
        } else if (resCommandId == Command.COMMAND_ENUM_BASE_RESOURCE_BY_GROUP) {
            // Enumerating by group returns a group-specific class, so it skips the type routing
            // used for enumerate-all.
            val signGroupResData = XmlUtil.toBean(str, SignGroupResData::class.java)!!
            LiveDatabus.getInstance().with("enumGroupResData", SignGroupResData::class.java)
                .postValue(signGroupResData)
        } else if (resCommandId == Command.COMMAND_ENUM_ALL_WINDOW) {
            val enumAllWallResData = XmlUtil.toBean(str, EnumAllWallResData::class.java)!!
            LiveDatabus.getInstance().with("enumAllWallResData", EnumAllWallResData::class.java)
                .postValue(enumAllWallResData)
        } else if (resCommandId == Command.COMMAND_QUERY_WARN) {
            val reportExceptionResData = XmlUtil.toBean(str, ReportExceptionResData::class.java)!!
            LiveDatabus.getInstance().with("reportExceptionResData", ReportExceptionResData::class.java)
                .postValue(reportExceptionResData)
        } else if (resCommandId == Command.COMMAND_QUERY_EVENT) {
            val reportEventResData = XmlUtil.toBean(str, ReportEventResData::class.java)!!
            LiveDatabus.getInstance().with("reportEventResData", ReportEventResData::class.java)
                .postValue(reportEventResData)
        } else if (resCommandId == Command.COMMAND_QUERY_USER_LOG) {
            val reportOperateResData = XmlUtil.toBean(str, ReportOperateResData::class.java)!!
            LiveDatabus.getInstance().with("reportOperateResData", ReportOperateResData::class.java)
                .postValue(reportOperateResData)
        }

        /**
         * 窗口创建
         */
        else if (resCommandId == Command.COMMAND_CREATE_WINDOW) {
            // Window creation and applying a plan both post to "operateWindowRes", so one listener
            // receives both replies and cannot tell them apart by key.
            val simpleResponse = XmlUtil.toBean(str, SimpleResponse::class.java)!!
            LiveDatabus.getInstance().with("operateWindowRes", SimpleResponse::class.java)
                .postValue(simpleResponse)
        }

        /**
         * 窗口移动
         */
        else if (resCommandId == Command.COMMAND_MOVE_WINDOW) {
            // Only the move reply has its own response class; the style and power replies below
            // are read as the generic envelope.
            val moveWindowResponse = XmlUtil.toBean(str, MoveWindowResponse::class.java)!!
            LiveDatabus.getInstance().with("moveWindowRes", MoveWindowResponse::class.java)
                .postValue(moveWindowResponse)
        }

        /**
         * 窗口修改样式
         */
        else if (resCommandId == Command.COMMAND_SET_WINDOW_OPTION) {
            // The variable name says move, but this is the style reply, posted as an AbsResponse
            // on "changeStyleRes".
            val moveWindowResponse = XmlUtil.toBean(str, AbsResponse::class.java)!!
            LiveDatabus.getInstance().with("changeStyleRes", AbsResponse::class.java)
                .postValue(moveWindowResponse)
        }

        /**
         * 开关机
         */
        else if (resCommandId == Command.COMMAND_LED_POWER) {
            // The screen power reply, also parsed as AbsResponse, posted on "screenSwitchRes".
            val moveWindowResponse = XmlUtil.toBean(str, AbsResponse::class.java)!!
            LiveDatabus.getInstance().with("screenSwitchRes", AbsResponse::class.java)
                .postValue(moveWindowResponse)
        }

        /**
         * 运用预案
         */
        else if (resCommandId == Command.COMMAND_APPLY_MODE) {
            val simpleResponse = XmlUtil.toBean(str, SimpleResponse::class.java)!!
            LiveDatabus.getInstance().with("operateWindowRes", SimpleResponse::class.java)
                .postValue(simpleResponse)
        }

        /**
         * 关闭窗口
         */
        else if (resCommandId == Command.COMMAND_CLOSE_WINDOW) {
            // Window close has its own key, unlike creation and plan application, which share one.
            val simpleResponse = XmlUtil.toBean(str, SimpleResponse::class.java)!!
            LiveDatabus.getInstance().with("closeWindowRes", SimpleResponse::class.java)
                .postValue(simpleResponse)
        }

        /**
         * 遥控
         */
        else if (resCommandId == Command.COMMAND_CENTER_CONTROL) {
            // Remote-control replies go out as CenterControlResponse on "hardwareRes".
            val centerControlResponse = XmlUtil.toBean(str, CenterControlResponse::class.java)!!
            LiveDatabus.getInstance().with("hardwareRes", CenterControlResponse::class.java)
                .postValue(centerControlResponse)
        }

        /**
         * 读取设备属性
         * 亮度
         */
        else if (resCommandId == Command.COMMAND_GET_DEVICE_OPTION) {
            // A device-option query is always parsed as brightness data, whatever option the
            // request asked for.
            val brightnessInfoResData = XmlUtil.toBean(str, BrightnessInfoResData::class.java)!!
            LiveDatabus.getInstance().with("brightnessRes", BrightnessInfoResData::class.java)
                .postValue(brightnessInfoResData)
        }

        /**
         * 添加资源
         */
        else if (resCommandId == Command.COMMAND_ADD_RESOURCE) {
            val addSourceResAbsRes = XmlUtil.toBean(str, AbsResponse::class.java)!!
            LiveDatabus.getInstance().with("addSourceResAbsRes", AbsResponse::class.java)
                .postValue(addSourceResAbsRes)
        }

        /**
         * 回路状态
         */
        else if (resCommandId == Command.COMMAND_LED_PWR_STATUS) {
            // Loop power status and the loop data below use two separate response classes and
            // keys.
            val eletricStatusResData = XmlUtil.toBean(str, EletricStatusResData::class.java)!!
            LiveDatabus.getInstance().with("eletricStatusResData", EletricStatusResData::class.java)
                .postValue(eletricStatusResData)
        }
        /**
         * 获取回路数据
         */
        else if (resCommandId == Command.COMMAND_QUERY_RESOURCE) {
            val eletricData = XmlUtil.toBean(str, EletricBranchResData::class.java)!!
            LiveDatabus.getInstance().with("eletricBranchResData", EletricBranchResData::class.java)
                .postValue(eletricData)
        }

        /**
         * 获取图片水印信息
         */
        else if (resCommandId == Command.COMMAND_GET_DEVICE_OSD) {
            // The raw XML is saved to MMKV before parsing. If toBean then returns null and !!
            // throws, the cache still holds the new string, but no listener is told.
            MmkvHelper.getInstance().putString("osdInfoResData", str)

            val osdInfoResData = XmlUtil.toBean(str, OsdInfoResData::class.java)!!

            LiveDatabus.getInstance().with("osdInfoResData", OsdInfoResData::class.java)
                .postValue(osdInfoResData)
        }

        /**
         * 设置图片水印信息
         */
        else if (resCommandId == Command.COMMAND_SET_DEVICE_OSD) {
            // The reply to setting OSD info is posted but not cached, unlike the reply to reading
            // it.
            val osdInfoSetResData = XmlUtil.toBean(str, OsdInfoSetResData::class.java)!!
            LiveDatabus.getInstance().with("osdInfoSetResData", OsdInfoSetResData::class.java)
                .postValue(osdInfoSetResData)
        }
        /**
         * 获取图片数据
         */
        else if (resCommandId == Command.COMMAND_GET_DEVICE_IMAGE_DATA) {
            // The target file name is read from the MMKV key "osdname", which this class never
            // writes, so its value depends on whatever set that key earlier.
            val osdPicBytesResData = XmlUtil.toBean(str, OsdPicBytesResData::class.java)!!
            val osdImgName = MmkvHelper.getInstance().getString("osdname", "")
            // This post happens before the file is written, so a listener may receive the bytes
            // before the local copy exists.
            LiveDatabus.getInstance().with("osdPicBytesResData", OsdPicBytesResData::class.java)
                .postValue(osdPicBytesResData)
            // 保存图片到本地，失败时删除残留文件
            runBlocking {
                // runBlocking keeps the calling thread here until the write finishes, so the next
                // reply is not parsed until the image is saved or has failed.
                val localFile = File(AppApplication.getInstance().filesDir, osdImgName)
                // record!! throws a NullPointerException if the reply has no image data, after the
                // post above has already gone out.
                val flg = FileUtil.writeToFileAsync(localFile, osdPicBytesResData.record!!)
                // On a failed write, any partly written file is deleted, so a later read finds
                // either no file or one that was written in full.
                if (!flg) {
                    if (localFile.exists()) {
                        localFile.delete()
                    }
                }
                // Logged at error level whether the save worked or not. The flag shows the
                // outcome.
                Log.e("OsdPicData", "保存图片到本地=====$flg")
            }
        }
        /**
         * 获取字库列表
         */
        else if (resCommandId == Command.COMMAND_GET_DEVICE_FONT_LIST) {
            // Cached the same way as the OSD info reply: the raw string is stored first, then
            // parsed and posted.
            MmkvHelper.getInstance().putString("osdTypeFaceResData", str)

            val osdInfoTypeResData = XmlUtil.toBean(str, OsdTypeFaceResData::class.java)!!

            LiveDatabus.getInstance().with("osdTypeFaceResData", OsdTypeFaceResData::class.java)
                .postValue(osdInfoTypeResData)
        }
    }

    /**
     * 解析各类型资源
     */
    private fun handleEnumAllCommonResData(absResponse: AbsResponse, str: String) {
        // A non-empty type here means record and item were both present, which is why the !! on
        // the next line can't throw.
        val type = absResponse.record?.item?.type
        if (TextUtils.isEmpty(type)) {
            return
        }
        // The whole reply string is placed on the item, so each listener can parse it again as the
        // list class for its resource type.
        absResponse.record!!.item!!.data = str
        // Only signal, wall, plan, controller and power types are routed. Groups, users and
        // unknown types get data set on the item but are never posted.
        if (type == ResType.RT_SIGNAL) {
            LiveDatabus.getInstance().with("enumCommonResSignalData", AbsResponse::class.java)
                .postValue(absResponse)
        } else if (type == ResType.RT_WALL) {
            LiveDatabus.getInstance().with("enumCommonResWallData", AbsResponse::class.java)
                .postValue(absResponse)
        } else if (type == ResType.RT_MODE) {
            LiveDatabus.getInstance().with("enumCommonResPlanData", AbsResponse::class.java)
                .postValue(absResponse)
        } else if (type == ResType.RT_CREATOR) {
            LiveDatabus.getInstance().with("centerControlResData", AbsResponse::class.java)
                .postValue(absResponse)
        } else if (type == ResType.RT_DVS) {
            LiveDatabus.getInstance().with("eletricResData", AbsResponse::class.java).postValue(absResponse)
        }
    }

    companion object {

        /**
         * Created on first use by getInstance and kept for the life of the process.
         */
        private var dispatcher: ResponseDispatcher? = null

        fun getInstance(): ResponseDispatcher {
            // The first check skips the lock once the instance exists. The second check, inside
            // the lock, stops two threads that both saw null from each creating one.
            if (dispatcher == null) {
                synchronized(ResponseDispatcher::class.java) {
                    if (dispatcher == null) {
                        dispatcher = ResponseDispatcher()
                    }
                }
            }
            // This can't be null here, because either the checks found an instance or it was
            // assigned just above.
            return dispatcher!!
        }
    }
}
