/*
 * Describes, through XStream annotations, the XML for switching or moving a signal source: a
 * message root with a version attribute, a record holding both groupid and newgroupid, and an item
 * child for the source.
 */
package com.fendatra.main.net.message

import com.fendatra.main.R
import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

/**
 * 在网管切换信号源，用户移动信号源命令，广播电视墙单元与信号源切换
 */
@XStreamAlias("message")
class MoveSignMsg {
    @XStreamAlias("version")
    @XStreamAsAttribute
    var version = "1"

    @XStreamAlias("record")
    var record: MovesignRecordData? = null

    class MovesignRecordData {
        @XStreamAlias("action")
        @XStreamAsAttribute
        var action: String? = ""


        @XStreamAlias("item")
        var itemData: ItemBean2? = null

        @XStreamAlias("MsgSendLevel")
        @XStreamAsAttribute
        var msgSendLevel: String? = ""


        @XStreamAlias("groupid")
        @XStreamAsAttribute
        var groupid: String? = ""

        @XStreamAlias("newgroupid")
        @XStreamAsAttribute
        var newgroupid: String? = ""

        @XStreamAlias("user")
        @XStreamAsAttribute
        var user: String? = ""
    }

    /**
     * The class alias names the element item when XStream writes this type where no field alias
     * applies; inside record the field alias gives the same name.
     */
    @XStreamAlias("item")
    class ItemBean2 {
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
        var Section: String? = ""

        @XStreamAlias("order")
        @XStreamAsAttribute
        var order: String? = ""

        @XStreamAlias("kvmID")
        @XStreamAsAttribute
        var kvmID: String? = ""

        /**
         * From here on the fields have no annotations, so XStream writes each as a child element
         * of item named after the Kotlin field, with Booleans and Ints as text.
         */
        var output: String? = ""

        var AttachAudo: Boolean? = false

        var SoundChannels: Int? = 0

        var fullScreen: Boolean? = false

        var allowLabel: Boolean? = false

        var online: Boolean? = false

        var model: String? = ""

        var PTZ: Boolean? = false

        var supportkvm: Boolean? = false

        var matrixId: String? = ""

        var matrixInport: String? = ""

        var isNullSign: Boolean? = false

        var isSelected: Boolean? = false

        /**
         * Holds a drawable resource id, an Int that defaults to sign_null; without annotations it
         * is serialized like the other fields.
         */
        var contentId = R.drawable.sign_null


    }
}
