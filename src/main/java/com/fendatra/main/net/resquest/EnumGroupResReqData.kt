/*
 * Describes the XML body of a request that lists resource groups: a versioned request root holding
 * one record, whose single item carries detail, groupid and type as attributes.
 */
package com.fendatra.main.net.resquest

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

/**
 * 获取所有分组列表数据
 **/
@XStreamAlias("request")
class EnumGroupResReqData {

    @XStreamAlias("version")
    @XStreamAsAttribute
    var version: String = "1"

    @XStreamAlias("record")
    var record: RecordBean? = null

    class RecordBean {
        @XStreamAlias("item")
        var item: ItemBean? = null
    }

    class ItemBean {

        @XStreamAlias("detail")
        @XStreamAsAttribute
        var detail: String? = null


        /**
         * The group is keyed by groupid rather than oid; like detail and type, it is left out of
         * the XML while null.
         */
        @XStreamAlias("groupid")
        @XStreamAsAttribute
        var groupid: String? = null

        @XStreamAlias("type")
        @XStreamAsAttribute
        var type: String? = null
    }
}
