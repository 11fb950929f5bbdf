/*
 * Describes, through XStream annotations, the XML broadcast when a window opens: a message root
 * with a version attribute and a record whose three attributes sit beside one window child of the
 * shared WindowData type.
 */
package com.fendatra.main.net.message

import com.fendatra.main.net.shareddata.WindowData
import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

/**
 * 广播打开窗口报文
 */
@XStreamAlias("message")
class OpenWindowMsg {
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
