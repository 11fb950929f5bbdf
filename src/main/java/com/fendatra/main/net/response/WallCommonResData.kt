/*
 * Maps a wall layout XML <response> with XStream: the root's <record> holds one <item> whose
 * <list> contains repeated <item> entries read into ItemBean2. Each entry has identity attributes
 * plus Int layout values for its grid position, offsets and the wall and cell sizes. Those layout
 * values have no annotations, so they map to child elements named after the properties. A nested
 * <pro> element wraps one further <item> that supplies only an oid attribute.
 */
package com.fendatra.main.net.response

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute
import com.thoughtworks.xstream.annotations.XStreamImplicit

import java.util.ArrayList

@XStreamAlias("response")
class WallCommonResData {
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
        @XStreamAlias("Section")
        @XStreamAsAttribute
        var Section: String? = ""
        @XStreamAlias("order")
        @XStreamAsAttribute
        var order: String? = ""
        @XStreamAlias("kvmID")
        @XStreamAsAttribute
        var kvmID: String? = ""
        //当前所在的行
        var row :Int = 0
        // 当前所在的列
        var column :Int= 0
        /**
         * offset_x and offset_y have no alias, so the XML must use these exact underscore names as
         * child element names.
         */
        var offset_x :Int = 0
        var offset_y :Int= 0
        // 屏墙总宽
        var wallwidth:Int = 0
        // 屏墙总高
        var wallheight:Int = 0
        //屏墙单元格宽度
        var unitwidth:Int = 0
        //屏墙单元格高度
        var unitheight:Int = 0
        /**
         * <pro> is a child element, not an attribute, and ProBean holds a single <item> inside it.
         */
        @XStreamAlias("pro")
        var pro: ProBean? = null
    }

    class ProBean {
        @XStreamAlias("item")
        var item: ProItemBean? = null
    }

    class ProItemBean {
        @XStreamAsAttribute
        @XStreamAlias("oid")
        var oid: String? = ""
    }

}
