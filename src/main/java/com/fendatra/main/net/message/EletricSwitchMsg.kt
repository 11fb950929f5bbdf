/*
 * Describes, through XStream annotations, the XML of a command that links a video-wall unit to a
 * signal source: a message root with a version attribute and a record child.
 */
package com.fendatra.main.net.message

import com.fendatra.main.net.response.EletricBranchUnionData
import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

/**
 * 建立电视墙单元与信号源切换
 */
@XStreamAlias("message")
class EletricSwitchMsg {
    @XStreamAlias("version")
    @XStreamAsAttribute
    var version = "1"

    @XStreamAlias("record")
    var record: EletricSwitchData? = null

    class EletricSwitchData {
        @XStreamAlias("action")
        @XStreamAsAttribute
        var action: String? = ""


        /**
         * The item child reuses the response type EletricBranchUnionData, so its inner layout
         * follows that class's own mapping.
         */
        @XStreamAlias("item")
        var itemData: EletricBranchUnionData? = null

        @XStreamAlias("MsgSendLevel")
        @XStreamAsAttribute
        var msgSendLevel: String? = ""


        @XStreamAlias("groupid")
        @XStreamAsAttribute
        var groupid: String? = ""

        @XStreamAlias("user")
        @XStreamAsAttribute
        var user: String? = ""
    }
}
