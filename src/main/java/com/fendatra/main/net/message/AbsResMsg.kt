/*
 * Maps a basic XML message envelope through XStream annotations. The root message element has a
 * single record, and the record has a single item that carries type and oid attributes.
 */
package com.fendatra.main.net.message

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

@XStreamAlias("message")
class AbsResMsg {
    @XStreamAsAttribute
    @XStreamAlias("version")
    var version = "1"
    @XStreamAlias("record")
    var record: RecordData? = null

    class RecordData {
        @XStreamAlias("item")
        var item: ItemData? = null
    }

    /**
     * Both attributes start as empty strings rather than null.
     */
    class ItemData {
        @XStreamAsAttribute
        @XStreamAlias("type")
        var type: String? = ""

        @XStreamAsAttribute
        @XStreamAlias("oid")
        var oid: String? = ""
    }
}
