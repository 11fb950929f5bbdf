/*
 * Describes the clear-screen message for XStream: a "message" root with version "1" and one
 * "record" whose action, MsgSendLevel and oid are attributes. The record has no child elements, so
 * the whole message is two nested elements.
 */
package com.fendatra.main.net.message

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

@XStreamAlias("message")
class ClearScreenMsg {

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

    }


}
