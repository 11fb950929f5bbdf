/*
 * Builds the XML message that sends an EletricUnionData item. The message element holds a version
 * attribute and a record element. The record carries action, MsgSendLevel, groupid and user as
 * attributes, and holds the item as its child element.
 */
package com.fendatra.main.net.message

import com.fendatra.main.net.response.EletricUnionData
import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

@XStreamAlias("message")
class AddEletricUnionMsg {
    @XStreamAsAttribute
    @XStreamAlias("version")
    var version = "1"
    @XStreamAlias("record")
    var record: AddEletricUnionData? = null

    class AddEletricUnionData {
        /**
         * XStream writes no item element while this is null.
         */
        @XStreamAlias("item")
        var itemData: EletricUnionData? = null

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
}
