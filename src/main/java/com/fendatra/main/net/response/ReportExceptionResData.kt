/*
 * Maps an exception report response with the same shape as the event report. The differences are
 * that the record holds its entries under a warn element, and that code and warnlevel are parsed
 * as integers rather than text.
 */
package com.fendatra.main.net.response

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute
import com.thoughtworks.xstream.annotations.XStreamImplicit

/**
 * "异常信息"
 */
@XStreamAlias("response")
class ReportExceptionResData : ReportAbsData() {

    @XStreamAlias("record")
    var record : ReportRecordData? = null

    class ReportRecordData {

        var totalcount : String = ""

        var beginrecord : String = ""

        var maxcount : String = ""

        @XStreamAlias("warn")
        var warnData : WarnData? = null
    }

    class WarnData {
        @XStreamImplicit(itemFieldName = "item")
        var list: ArrayList<ItemData>? = null
    }

    class ItemData : MultiItemEntity {
        @XStreamAlias("type")
        @XStreamAsAttribute
        var type : String? = null

        @XStreamAlias("device")
        @XStreamAsAttribute
        var device : String? = ""

        var time : String? = ""

        var code : Int? = 0

        var desc : String? = ""

        var warnlevel : Int? = 0

        /**
         * Returns 0, the view type that marks exception rows. It must stay different from the
         * event type (1) and the operation type (2).
         */
        override val itemType: Int
            get() {
                return 0
            }
    }
}
