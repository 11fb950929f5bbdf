/*
 * Maps a plan-change message for XStream: a "message" root with a version attribute and one
 * "record" child. The record's action, MsgSendLevel, groupid and user fields become attributes,
 * and the plan payload is its "item" child.
 */
package com.fendatra.main.net.message

import com.fendatra.main.net.response.PlanCommonResData
import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

@XStreamAlias("message")
class ChangePlanMsg {

    @XStreamAlias("version")
    @XStreamAsAttribute
    var version = "1"

    @XStreamAlias("record")
    var record: ChangePlanRecordData? = null

    class ChangePlanRecordData {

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

        /**
         * The item reuses PlanCommonResData.ItemBean2, so the layout of the item element follows
         * that class's own mapping.
         */
        @XStreamAlias("item")
        var itemData: PlanCommonResData.ItemBean2? = null
    }
}
