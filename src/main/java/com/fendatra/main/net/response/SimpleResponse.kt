/*
 * Holds the XStream mapping for a short XML <response>: its <record> has one <item> with an oid
 * attribute and a <window> element that lists repeated <item> entries, each carrying status and
 * handle attributes. The class is open, so other response types can extend it and reuse these
 * fields.
 */
package com.fendatra.main.net.response

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute
import com.thoughtworks.xstream.annotations.XStreamImplicit

import java.util.ArrayList

@XStreamAlias("response")
open class SimpleResponse {
    @XStreamAlias("record")
    var record: RecordData? = null
    var status: Long = 0

    class RecordData {
        @XStreamAlias("item")
        var item: ItemData1? = null
    }

    class ItemData1 {
        @XStreamAsAttribute
        @XStreamAlias("oid")
        var oid: String? = null
        @XStreamAlias("window")
        var window: WindowData? = null
    }

    class WindowData {
        @XStreamImplicit(itemFieldName = "item")
        var list: ArrayList<ItemData2>? = null
    }

    class ItemData2 {
        @XStreamAsAttribute
        @XStreamAlias("status")
        var status: Long? = null
        @XStreamAsAttribute
        @XStreamAlias("handle")
        var handle: String? = ""
    }
}
