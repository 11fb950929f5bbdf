/*
 * Maps a sign-change message for XStream: a "message" root with a version attribute and one
 * "record" child. The record has action, MsgSendLevel, groupid and user attributes, and its "item"
 * is a SignCommonResData.ItemBean2.
 */
package com.fendatra.main.net.message

import com.fendatra.main.net.response.SignCommonResData
import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

@XStreamAlias("message")
class ChangeSignMsg {

    @XStreamAlias("version")
    @XStreamAsAttribute
    var version = "1"

    /**
     * XStream skips null fields, so while record is null the output is a bare message element with
     * only version.
     */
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
        var itemData: SignCommonResData.ItemBean2? = null

    }


}
