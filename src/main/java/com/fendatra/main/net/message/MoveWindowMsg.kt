/*
 * Describes, through XStream annotations, the XML of a window move: a message root with a version
 * attribute and a record whose action, MsgSendLevel, oid and handle are attributes while spathroad
 * and wndrect are child elements of shared data types.
 */
package com.fendatra.main.net.message

import com.fendatra.main.net.shareddata.SpathroadData
import com.fendatra.main.net.shareddata.WndrectData
import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

/**
 * 窗口操作消息
 */
@XStreamAlias("message")
class MoveWindowMsg {
    @XStreamAlias("version")
    @XStreamAsAttribute
    var version = "1"

    @XStreamAlias("record")
    var record: WallRecordData? = null

    class WallRecordData {

        /**
         * Both children start null and are left out of the XML until assigned.
         */
        @XStreamAlias("spathroad")
        var spathroad: SpathroadData? = null

        @XStreamAlias("wndrect")
        var wndrect: WndrectData? = null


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
    }
}
