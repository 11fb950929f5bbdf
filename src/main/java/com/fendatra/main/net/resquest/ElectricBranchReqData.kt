/*
 * Builds a branch request whose single item carries its fields only as attributes: oid, detail,
 * type and isPad.
 */
package com.fendatra.main.net.resquest

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

@XStreamAlias("request")
class ElectricBranchReqData {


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
        var oid: String? = ""

        @XStreamAlias("detail")
        @XStreamAsAttribute
        var detail: Boolean? = false

        @XStreamAlias("type")
        @XStreamAsAttribute
        var type: String? = null

        /**
         * Non-null, so isPad="true" is always present unless changed.
         */
        @XStreamAlias("isPad")
        @XStreamAsAttribute
        var isPad: Boolean = true
    }
}
