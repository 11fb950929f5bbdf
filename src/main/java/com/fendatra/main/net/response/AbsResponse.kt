/*
 * Maps a generic XStream "response" envelope: a version attribute, status, start and end, and a
 * record holding a single item whose type is read from an attribute.
 */
package com.fendatra.main.net.response

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute
import com.thoughtworks.xstream.annotations.XStreamOmitField

@XStreamAlias("response")
class AbsResponse {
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
    var record : ResRecordData? = null

    //--------简单回复-------
    class ResRecordData{
        @XStreamAlias("item")
        var item: ItemData1? = null
    }

    //--------!簡單回复-------

    //--------單個回复-------
    class ItemData1{
        @XStreamAlias("type")
        @XStreamAsAttribute
        var type:String? = null

        /**
         * XStream skips this field when reading and writing, so it is never filled from the XML;
         * only code can set it.
         */
        @XStreamOmitField
        var data:String? = null
    }
    //--------!單個回复-------
}
