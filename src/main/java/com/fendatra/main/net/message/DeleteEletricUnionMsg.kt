/*
 * Describes, through XStream annotations, the XML of a broadcast about video-wall relations: a
 * message root with a version attribute, a record child and an item child inside it. Its record
 * and item carry the same aliases as the close-group command, so both produce the same element
 * layout and differ only in the Kotlin type used.
 */
package com.fendatra.main.net.message

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

/**
 * 广播电视墙关系
 */
@XStreamAlias("message")
class DeleteEletricUnionMsg {
    @XStreamAlias("version")
    @XStreamAsAttribute
    var version = "1"

    /**
     * Stays null and is omitted from the XML until set.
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
