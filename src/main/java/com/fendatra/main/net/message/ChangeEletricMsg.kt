/*
 * Declares the XStream mapping for an electric-change message: a "message" root with a version
 * attribute and one "record" child. The record carries action, MsgSendLevel and groupid as
 * attributes and an EletricUnionData payload as its "item" child element.
 */
package com.fendatra.main.net.message

import com.fendatra.main.net.response.EletricUnionData
import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

@XStreamAlias("message")
class ChangeEletricMsg {

    @XStreamAlias("version")
    @XStreamAsAttribute
    var version = "1"

    @XStreamAlias("record")
    var record: ChangeEletricRecordData? = null

    class ChangeEletricRecordData {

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
        var eletricUnionData:EletricUnionData? = null

    }


}
