/*
 * Describes the XML body of a request that lists video walls: a versioned request root holding one
 * record, whose single item carries the wall's oid and fullspath as attributes.
 */
package com.fendatra.main.net.resquest

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

/**
 * 获取所有墙列表请求数据
 */
@XStreamAlias("request")
class EnumAllWallReqData {
    @XStreamAlias("version")
    @XStreamAsAttribute
    var version: String = "1"

    @XStreamAlias("record")
    var record: RecordBean? = null

    class RecordBean {
        @XStreamAlias("item")
        var item: ItemBean? = null
    }

    /**
     * oid starts as an empty string rather than null, so an unset oid is still written as an empty
     * attribute; fullspath is non-nullable and is therefore always written.
     */
    class ItemBean {
        /**
         * 墙的唯一标识
         */
        @XStreamAlias("oid")
        @XStreamAsAttribute
        var oid: String? = ""

        /**
         * 墙的名称绝对路径
         */
        @XStreamAlias("fullspath")
        @XStreamAsAttribute
        var fullspath: String = ""
    }
}
