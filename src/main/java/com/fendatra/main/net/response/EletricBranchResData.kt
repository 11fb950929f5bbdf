/*
 * Maps the branch power response: the shared envelope, then record, and one item carrying type and
 * a detail flag as attributes. A list element follows, and its repeated item children become
 * EletricBranchUnionData entries. The shape matches EletricResData except for the element type of
 * the list.
 */
package com.fendatra.main.net.response

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute
import com.thoughtworks.xstream.annotations.XStreamImplicit
import java.util.ArrayList

@XStreamAlias("response")
class EletricBranchResData{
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

        /**
         * XStream converts the detail attribute's text, "true" or "false", into the Boolean.
         */
        @XStreamAlias("detail")
        @XStreamAsAttribute
        var detail:Boolean? = false

        @XStreamAlias("list")
        var listData:ItemListData? = null
    }

    class ItemListData{
        @XStreamImplicit(itemFieldName="item")
        var list: ArrayList<EletricBranchUnionData>? = null
    }

    //--------!获取到的业务数据-------
}
