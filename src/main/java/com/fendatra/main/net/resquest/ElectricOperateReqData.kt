/*
 * Describes an operate request whose item has only attributes: detail, lower, type, isPad, count
 * and InterSignal. There is no oid field, and the fields and defaults match ElectricReqData.
 */
package com.fendatra.main.net.resquest

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

@XStreamAlias("request")
class ElectricOperateReqData {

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
        var detail: Boolean = false

        @XStreamAlias("lower")
        @XStreamAsAttribute
        var lower: Boolean = false

        @XStreamAlias("type")
        @XStreamAsAttribute
        var type: String? = null

        @XStreamAlias("isPad")
        @XStreamAsAttribute
        var isPad: Boolean = true

        /**
         * Non-null Int, so count="2000" is written unless changed; every Boolean here is also
         * always emitted.
         */
        @XStreamAlias("count")
        @XStreamAsAttribute
        var count: Int = 2000

        @XStreamAlias("InterSignal")
        @XStreamAsAttribute
        var InterSignal: Boolean = true
    }

}
