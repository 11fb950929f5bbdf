/*
 * Maps the electric power response in the same shape as EletricBranchResData: the envelope,
 * record, and one item with type and detail attributes, followed by a list of item children parsed
 * as EletricUnionData.
 */
package com.fendatra.main.net.response

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute
import com.thoughtworks.xstream.annotations.XStreamImplicit
import java.util.ArrayList

@XStreamAlias("response")
class EletricResData{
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
    var record : RecordData? = null

    class RecordData{
        @XStreamAlias("item")
        var item: ItemData1? = null
    }

    //--------获取到的业务数据-------

    class ItemData1{
        @XStreamAlias("type")
        @XStreamAsAttribute
        var type:String? = null

        @XStreamAlias("detail")
        @XStreamAsAttribute
        var detail:Boolean? = false

        /**
         * listData is null when the item has no list element, so callers must check it before
         * reading list.
         */
        @XStreamAlias("list")
        var listData:ItemListData? = null
    }

    class ItemListData{
        /**
         * Each item child of list becomes one EletricUnionData, and no extra wrapper element is
         * expected.
         */
        @XStreamImplicit(itemFieldName="item")
        var list: ArrayList<EletricUnionData>? = null
    }

    //--------!获取到的业务数据-------
}
