/*
 * Models a sign-group change as XStream XML: a "message" root carrying version and one "record"
 * with action, MsgSendLevel, groupid and user attributes. The record's "item" child is built from
 * the nested ItemBean declared here.
 */
package com.fendatra.main.net.message

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

@XStreamAlias("message")
class ChangeSignGroupMsg {

    @XStreamAlias("version")
    @XStreamAsAttribute
    var version = "1"

    @XStreamAlias("record")
    var record: ChangeSignRecordData? = null

    class ChangeSignRecordData {

        @XStreamAlias("action")
        @XStreamAsAttribute
        var action: String? = ""

        @XStreamAlias("MsgSendLevel")
        @XStreamAsAttribute
        var msgSendLevel: String? = ""

        @XStreamAlias("groupid")
        @XStreamAsAttribute
        var groupid: String? = ""

        @XStreamAlias("user")
        @XStreamAsAttribute
        var user: String? = ""

        @XStreamAlias("item")
        var itemData: ItemBean? = null

    }

    /**
     * Every ItemBean field is an attribute, so an item serializes as a single element with no
     * children, for example <item type="" oid="" .../> while the fields still hold their empty
     * defaults.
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

        /**
         * XML names are case-sensitive, so "Section" and "kvmID" must keep exactly this casing to
         * match the peer's format.
         */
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
