/*
 * Describes, through XStream annotations, the XML of a window replacement; its layout matches the
 * open-window message, with a record holding action, MsgSendLevel and oid attributes and one
 * window child of type WindowData.
 */
package com.fendatra.main.net.message

import com.fendatra.main.net.shareddata.WindowData
import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

/**
 * 替换窗口消息
 */
@XStreamAlias("message")
class ReplacedWindowMsg {
    @XStreamAlias("version")
    @XStreamAsAttribute
    var version = "1"

    @XStreamAlias("record")
    var record: WallRecordData? = null

    class WallRecordData {
        @XStreamAlias("action")
        @XStreamAsAttribute
        var action: String? = ""


        @XStreamAlias("MsgSendLevel")
        @XStreamAsAttribute
        var msgSendLevel: String? = ""


        @XStreamAlias("oid")
        @XStreamAsAttribute
        var oid: String? = ""

        @XStreamAlias("window")
        var window: WindowData? = null
    }
}
