/*
 * Maps an operation log report response. It has the inherited root fields, a record with count
 * fields, and a log element of repeated item entries. Each entry takes the user from an attribute
 * and the times, place, action and status from child elements.
 */
package com.fendatra.main.net.response

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute
import com.thoughtworks.xstream.annotations.XStreamImplicit

@XStreamAlias("response")
class ReportOperateResData : ReportAbsData() {

    @XStreamAlias("record")
    var record : ReportRecordData? = null

    class ReportRecordData {

        var totalcount : String = ""

        var beginrecord : String = ""

        var maxcount : String = ""

        @XStreamAlias("log")
        var logData : LogData? = null
    }

    class LogData {
        @XStreamImplicit(itemFieldName = "item")
        var list: ArrayList<LogBean>? = null
    }

    class LogBean : MultiItemEntity {

        @XStreamAlias("user")
        @XStreamAsAttribute
        var user : String? = null

        var starttime : String? = ""

        var endtime : String? = ""

        var where : String? = ""

        var action : String? = ""

        var status : Long? = 0

        /**
         * Returns 2, which keeps operation rows apart from exception rows (0) and event rows (1)
         * in a shared adapter.
         */
        override val itemType: Int
            get() {
                return 2
            }
    }
}
