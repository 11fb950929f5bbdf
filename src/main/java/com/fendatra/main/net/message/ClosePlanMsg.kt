/*
 * Maps a plan-close message to XStream XML: a "message" root with a version attribute and one
 * "record". The record carries action, MsgSendLevel and groupid attributes plus an "item" child
 * described by ItemBean. Unlike the plan-change record, it has no user attribute.
 */
package com.fendatra.main.net.message

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

@XStreamAlias("message")
class ClosePlanMsg {

    @XStreamAlias("version")
    @XStreamAsAttribute
    var version = "1"

    @XStreamAlias("record")
    var record: CloseSignRecordData? = null

    class CloseSignRecordData {

        @XStreamAlias("action")
        @XStreamAsAttribute
        var action: String? = ""

        @XStreamAlias("MsgSendLevel")
        @XStreamAsAttribute
        var msgSendLevel: String? = ""

        @XStreamAlias("groupid")
        @XStreamAsAttribute
        var groupid: String? = ""

        @XStreamAlias("item")
        var itemData: ItemBean? = null

    }

    /**
     * This ItemBean is its own nested class, separate from the identically shaped ones in the
     * other message files, so edits to its fields or aliases affect only this message.
     */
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
