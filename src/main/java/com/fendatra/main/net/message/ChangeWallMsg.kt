/*
 * Maps a wall-change message for XStream: a "message" root with a version attribute and one
 * "record" child. The record holds action, MsgSendLevel, groupid and user as attributes, with a
 * wall item as its child.
 */
package com.fendatra.main.net.message

import com.fendatra.main.net.response.WallCommonResData
import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

@XStreamAlias("message")
class ChangeWallMsg {

    @XStreamAlias("version")
    @XStreamAsAttribute
    var version = "1"

    @XStreamAlias("record")
    var record: ChangeWallRecordData? = null

    class ChangeWallRecordData {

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
         * The item reuses WallCommonResData.ItemBean2, so the item element's layout follows that
         * class's mapping.
         */
        @XStreamAlias("item")
        var itemData: WallCommonResData.ItemBean2? = null

    }


}
