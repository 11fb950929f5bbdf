/*
 * Maps the central control response: the shared envelope, then record, one item with a type
 * attribute, and a list element whose repeated item children become CenterControlData entries. To
 * reach the entries, code walks record, item, listData and controlItems, and any of these is null
 * when its element is absent.
 */
package com.fendatra.main.net.response

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute
import com.thoughtworks.xstream.annotations.XStreamImplicit
import java.util.ArrayList

@XStreamAlias("response")
class CenterControlResData{
    /**
     * 版本
     */
    @XStreamAlias("version")
    @XStreamAsAttribute
    var version : String = "1"
    /**
     * 返回状态
     */
    var status : Long = 0L
    /**
     * 返回的开始时间
     */
    var start : String = ""
    /**
     * 返回的结束时间
     */
    var end : String = ""
    /**
     * 返回的结文节点数据
     */
    @XStreamAlias("record")
    var record : CenterContralRecordData? = null

    class CenterContralRecordData{
        @XStreamAlias("item")
        var item: ItemData1? = null
    }

    //--------中控业务数据开始-------

    class ItemData1{
        @XStreamAlias("type")
        @XStreamAsAttribute
        var type:String? = null

        @XStreamAlias("list")
        var listData:ListData? = null
    }

    class ListData{
        /**
         * This is an implicit collection, so the item children of list go directly into
         * controlItems.
         */
        @XStreamImplicit(itemFieldName="item")
        var controlItems: ArrayList<CenterControlData>? = null
    }
    //--------中控业务数据结束-------
}
