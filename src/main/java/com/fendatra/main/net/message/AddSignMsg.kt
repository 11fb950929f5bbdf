/*
 * Builds the XML envelope that sends a signal item of type SignCommonResData.ItemBean2. The record
 * element carries action, MsgSendLevel, groupid and user as attributes, and nests the signal as
 * item under message/record.
 */
package com.fendatra.main.net.message

import com.fendatra.main.net.response.SignCommonResData
import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

@XStreamAlias("message")
class AddSignMsg {
    @XStreamAsAttribute
    @XStreamAlias("version")
    var version = "1"
    @XStreamAlias("record")
    var record: AddSignRecordData? = null

    class AddSignRecordData {
        /**
         * Its attributes come from SignCommonResData.ItemBean2, not from this class.
         */
        @XStreamAlias("item")
        var itemData: SignCommonResData.ItemBean2? = null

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
