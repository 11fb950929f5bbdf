/*
 * Maps an XML <response> onto nested objects through XStream annotations: the root's <record>
 * holds one <item>, whose <list> carries repeated <item> entries that are each read into
 * ItemBean2. Alias names are the XML names, fields marked @XStreamAsAttribute come from
 * attributes, and unannotated fields map to child elements named after the property. These nested
 * types are separate from the same-named ones in the other response classes.
 */
package com.fendatra.main.net.response

import com.fendatra.main.R
import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute
import com.thoughtworks.xstream.annotations.XStreamImplicit

import java.util.ArrayList

@XStreamAlias("response")
class SignCommonResData {
    @XStreamAlias("record")
    var record: SignRecordData? = null
    /**
     * With no alias, this reads a child element literally named status; start and end below work
     * the same way.
     */
    var status: Long = 0
    @XStreamAlias("version")
    @XStreamAsAttribute
    var version:String = "1"
    var start :String = ""
    var end :String = ""

    class SignRecordData {
        @XStreamAlias("item")
        var item: ItemData1? = null
    }

    class ItemData1 {
        @XStreamAlias("list")
        var listData: ItemListData? = null
        @XStreamAlias("type")
        @XStreamAsAttribute
        var type:String?= null
        @XStreamAlias("detail")
        @XStreamAsAttribute
        var detail:Boolean? = false
    }

    class ItemListData {
        /**
         * This is an implicit collection, so the <item> elements sit directly inside <list> with
         * no extra wrapper, and each one becomes an ItemBean2.
         */
        @XStreamImplicit(itemFieldName = "item")
       var list: ArrayList<ItemBean2>? = null
    }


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

        /**
         * The XML attribute is the capitalised Section while the property is lower-case, so the
         * alias must be kept if either name changes.
         */
        @XStreamAlias("Section")
        @XStreamAsAttribute
        var section: String? = ""

        @XStreamAlias("order")
        @XStreamAsAttribute
        var order: String? = ""

        @XStreamAlias("kvmID")
        @XStreamAsAttribute
        var kvmID: String? = ""

        var output:String ? = ""
        var AttachAudo:Boolean? = false
        var SoundChannels :Int?= 0
        var fullScreen :Boolean?= false
        var allowLabel :Boolean?= false
        // 设备状态(默认离线)
        var online:Boolean? = false
        var model:String?= ""
        var PTZ:Boolean?= false

        var supportkvm:Boolean?= false
        var matrixId:String? = ""
        var matrixInport:String? = ""
        var isNullSign:Boolean? = false
        var isSelected:Boolean? = false

        var picData: ByteArray? = null
        var hasReqEcho:Boolean = false

        //背景图片resId
        var contentId :Int = R.drawable.sign_null
    }
}
