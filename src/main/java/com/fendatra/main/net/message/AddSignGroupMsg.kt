/*
 * Builds the XML message for a signal-group item. The message element has a version attribute and
 * one record element. The record's four attributes are action, MsgSendLevel, groupid and user. Its
 * item is this file's own ItemBean rather than a shared response type.
 */
package com.fendatra.main.net.message

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

@XStreamAlias("message")
class AddSignGroupMsg {
    //version 1
    @XStreamAsAttribute
    @XStreamAlias("version")
    var version = "1"

    @XStreamAlias("record")
    var record: AddGroupSignRecordData? = null

    class AddGroupSignRecordData {
        /**
         * Written as the item element inside record, and omitted while null.
         */
        @XStreamAlias("item")
        var itemData: ItemBean? = null

        @XStreamAsAttribute
        @XStreamAlias("action")
        var action: String? = ""

        @XStreamAsAttribute
        @XStreamAlias("MsgSendLevel")
        var msgSendLevel: String? = ""

        @XStreamAsAttribute
        @XStreamAlias("groupid")
        var groupid: String? = ""

        @XStreamAsAttribute
        @XStreamAlias("user")
        var user: String? = ""

    }

    /**
     * Each of the six properties becomes an XML attribute. The alias Section keeps its capital S
     * and kvmID keeps its mixed case, so XML names differ from the Kotlin properties. Order is
     * kept as a string, not a number.
     */
    class ItemBean {
        @XStreamAsAttribute
        @XStreamAlias("type")
        var type: String? = ""

        @XStreamAsAttribute
        @XStreamAlias("oid")
        var oid: String? = ""

        @XStreamAsAttribute
        @XStreamAlias("name")
        var name: String? = ""

        @XStreamAsAttribute
        @XStreamAlias("Section")
        var section: String? = ""

        @XStreamAsAttribute
        @XStreamAlias("order")
        var order: String? = ""

        @XStreamAsAttribute
        @XStreamAlias("kvmID")
        var kvmID: String? = ""

    }
}
