package com.fendatra.main.net.resquest

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

/**
 * Builds a request with the same item attributes as ElectricOperateReqData: detail and lower
 * false, isPad and InterSignal true, count 2000 and type optional.
 */
@XStreamAlias("request")
class ElectricReqData {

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

        /**
         * The only nullable attribute; if it stays null, the item carries just the five fixed
         * attributes.
         */
        @XStreamAlias("type")
        @XStreamAsAttribute
        var type: String? = null

        @XStreamAlias("isPad")
        @XStreamAsAttribute
        var isPad: Boolean = true

        @XStreamAlias("count")
        @XStreamAsAttribute
        var count: Int = 2000

        @XStreamAlias("InterSignal")
        @XStreamAsAttribute
        var InterSignal: Boolean = true
    }

}
