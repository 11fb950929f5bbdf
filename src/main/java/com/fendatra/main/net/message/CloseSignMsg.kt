/*
 * Maps a sign-close message to XStream XML: a "message" root with a version attribute and a single
 * "record" child. The record holds action, MsgSendLevel and groupid attributes and an "item" child
 * from the nested ItemBean. The item identifies the sign through attributes only.
 */
package com.fendatra.main.net.message

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

@XStreamAlias("message")
class CloseSignMsg {

    /**
     * version is non-null and defaults to "1", so every serialized message carries version="1"
     * unless a caller changes it.
     */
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
