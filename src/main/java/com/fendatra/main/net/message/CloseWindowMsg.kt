/*
 * Describes, through XStream annotations, the XML of a window operation: a message root with a
 * version attribute and a record child whose five fields are all written as attributes, so the
 * record has no child elements.
 */
package com.fendatra.main.net.message

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

/**
 * 窗口操作消息
 */
@XStreamAlias("message")
class CloseWindowMsg {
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

        @XStreamAlias("handle")
        @XStreamAsAttribute
        var handle: String? = ""

        @XStreamAlias("type")
        @XStreamAsAttribute
        var type: String? = ""
    }
}
