/*
 * Maps an event report response. It has the inherited root fields, then a record with count fields
 * kept as text and an event element holding repeated item entries. Each entry is a
 * MultiItemEntity, so a multi-type list adapter chooses its row layout from itemType.
 */
package com.fendatra.main.net.response

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute
import com.thoughtworks.xstream.annotations.XStreamImplicit

/**
 * "事件信息"
 */
@XStreamAlias("response")
class ReportEventResData : ReportAbsData() {

    @XStreamAlias("record")
    var record : ReportRecordData? = null

    class ReportRecordData {

        var totalcount : String = ""
        
        var beginrecord : String = ""

        var maxcount : String = ""

        @XStreamAlias("event")
        var eventData : EventData? = null
    }

    class EventData {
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

        var id : String? = ""

        var code : String? = ""

        var desc : String? = ""

        var data : String? = ""

        /**
         * Fixed at 1, which differs from the exception type (0) and the operation type (2), so all
         * three row kinds can share one adapter.
         */
        override val itemType: Int
            get() {
                return 1
            }
    }
}
