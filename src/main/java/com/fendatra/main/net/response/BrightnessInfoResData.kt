/*
 * Maps a brightness info response along the XML path response/record/item/option/item. The
 * standard envelope comes first, then an outer item with oid and type attributes. An option
 * element wraps an inner item that carries oid and value attributes. Each level is a single field,
 * not a list, and any level is null when its element is absent, so readers must check each step.
 */
package com.fendatra.main.net.response

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

@XStreamAlias("response")
class BrightnessInfoResData{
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
    var record : BrightnessInfData? = null

    //--------更外层-------
    class BrightnessInfData{
        @XStreamAlias("item")
        var item:Item1Data? = null
    }

    class Item1Data{
        @XStreamAlias("oid")
        @XStreamAsAttribute
        var oid:String? = ""

        @XStreamAlias("type")
        @XStreamAsAttribute
        var type:String? = ""

        @XStreamAlias("option")
        var option:OptionData? = null
    }

    class OptionData{
        @XStreamAlias("item")
        var item:Item2Data? = null
    }

    class Item2Data{
        @XStreamAlias("oid")
        @XStreamAsAttribute
        var oid:String? = ""

        /**
         * The value is kept as the attribute's raw text, so callers convert it to a number
         * themselves.
         */
        @XStreamAlias("value")
        @XStreamAsAttribute
        var value:String? = "0"
    }
    //--------!更外层-------

}
