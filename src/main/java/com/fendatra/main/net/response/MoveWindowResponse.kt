/*
 * Parses a window-move response: a status element, then a record that nests an item, a window and
 * a second item whose status and handle are attributes.
 */
package com.fendatra.main.net.response

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

@XStreamAlias("response")
open class MoveWindowResponse {
    var status: Long = 0
    @XStreamAlias("record")
    var record: RecordData? = null

    class RecordData {
        @XStreamAlias("item")
        var item: ItemData1? = null
    }

    class ItemData1 {
        @XStreamAlias("oid")
        @XStreamAsAttribute
        var oid: String? = null

        @XStreamAlias("window")
        var window: WindowData? = null
    }

    class WindowData {
        @XStreamAlias("item")
        var item: ItemData2? = null
    }

    /**
     * This status is a per-window attribute, kept apart from the top-level status element.
     */
    class ItemData2 {
        @XStreamAlias("status")
        @XStreamAsAttribute
        var status: Long? = null

        @XStreamAlias("handle")
        @XStreamAsAttribute
        var handle: String? = ""
    }

}
