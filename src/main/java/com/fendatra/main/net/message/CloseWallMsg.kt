/*
 * Describes, through XStream annotations, the XML of a broadcast command that closes a
 * signal-source group: a message root with a version attribute, one record child and, inside it,
 * one item child. Attribute-marked fields become XML attributes, the others child elements.
 */
package com.fendatra.main.net.message

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

/**
 * 广播关闭信号源组群命令
 */
@XStreamAlias("message")
class CloseWallMsg {
    @XStreamAlias("version")
    @XStreamAsAttribute
    var version = "1"

    /**
     * Null by default; XStream leaves null fields out, so the record element appears only once one
     * is assigned.
     */
    @XStreamAlias("record")
    var record: CloseSignRecordData? = null

    class CloseSignRecordData {
        @XStreamAlias("action")
        @XStreamAsAttribute
        var action: String? = ""


        @XStreamAlias("item")
        var itemData: ItemBean? = null

        @XStreamAlias("MsgSendLevel")
        @XStreamAsAttribute
        var msgSendLevel: String? = ""


        @XStreamAlias("groupid")
        @XStreamAsAttribute
        var groupid: String? = ""
    }

    class ItemBean {
        @XStreamAlias("type")
        @XStreamAsAttribute
        var type: String? = ""

        @XStreamAlias("oid")
        @XStreamAsAttribute
        var oid: String? = ""

        @XStreamAlias("name")
        @XStreamAsAttribute
        var name: String? = ""

        @XStreamAlias("Section")
        @XStreamAsAttribute
        var section: String? = ""

        @XStreamAlias("order")
        @XStreamAsAttribute
        var order: String? = ""

        @XStreamAlias("kvmID")
        @XStreamAsAttribute
        var kvmID: String? = ""
    }
}
