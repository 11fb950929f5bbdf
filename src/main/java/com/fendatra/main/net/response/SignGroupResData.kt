/*
 * Deserialises a grouped XML <response> with XStream: the root's <record> holds one <item> that
 * may carry both a <group> and a <list>, and each of those holds repeated <item> entries read into
 * ItemBean2. Alias names are the XML names, attribute-marked fields come from attributes, and
 * other fields map to child elements named after the property. The nested types are distinct from
 * the same-named ones in SignCommonResData, so objects of one cannot be passed where the other is
 * expected.
 */
package com.fendatra.main.net.response

import com.fendatra.main.R
import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute
import com.thoughtworks.xstream.annotations.XStreamImplicit

import java.util.ArrayList

@XStreamAlias("response")
class SignGroupResData {
    @XStreamAlias("record")
    var record: SignRecordData? = null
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
        /**
         * Both group and list use the same ItemListData type, so group members and plain items
         * share one bean shape, and either one stays null when its element is absent.
         */
        @XStreamAlias("group")
        var groupListData: ItemListData? = null

        @XStreamAlias("list")
        var itemListData: ItemListData? = null

        @XStreamAlias("type")
        @XStreamAsAttribute
        var type:String?= null

        @XStreamAlias("detail")
        @XStreamAsAttribute
        var detail:Boolean? = false

        @XStreamAlias("groupid")
        @XStreamAsAttribute
        var groupid:String?= ""
    }

    class ItemListData {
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
         * Unlike in SignCommonResData, the property here is itself named Section, matching its XML
         * attribute.
         */
        @XStreamAlias("Section")
        @XStreamAsAttribute
        var Section: String? = ""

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

        //背景图片resId
        var contentId :Int = R.drawable.sign_null
    }

}
