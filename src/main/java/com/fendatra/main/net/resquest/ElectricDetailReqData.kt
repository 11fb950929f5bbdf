/*
 * Shapes a detail request: request, then record, then item, with oid, type and isPad attributes.
 * The oid and type attributes appear only when set.
 */
package com.fendatra.main.net.resquest

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

@XStreamAlias("request")
class ElectricDetailReqData {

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
        @XStreamAlias("oid")
        @XStreamAsAttribute
        var oid: String? = null

        @XStreamAlias("type")
        @XStreamAsAttribute
        var type: String? = null

        @XStreamAlias("isPad")
        @XStreamAsAttribute
        var isPad: Boolean = true
    }
}
