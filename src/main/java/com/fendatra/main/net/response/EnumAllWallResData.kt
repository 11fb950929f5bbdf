/*
 * Parses a response whose record holds one item with an oid attribute, and that item's window
 * element in turn lists WindowData entries.
 */
package com.fendatra.main.net.response

import com.fendatra.main.net.shareddata.WindowData
import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute
import com.thoughtworks.xstream.annotations.XStreamImplicit

import java.util.ArrayList

@XStreamAlias("response")
class EnumAllWallResData {
    var status: Long = 0
    @XStreamAlias("version")
    @XStreamAsAttribute
    var version = "1"
    var start = ""
    var end = ""

    @XStreamAlias("record")
    var record: WallRecordData? = null

    class WallRecordData{
        @XStreamAlias("item")
        var item: ItemData1? = null
    }

    class ItemData1{
        @XStreamAlias("oid")
        @XStreamAsAttribute
        var oid: String? = ""

        @XStreamAlias("window")
        var listData: ItemListData? = null
    }

    /**
     * Each repeated item element directly under window becomes one WindowData, while item under
     * record maps to ItemData1, because the field and not the tag picks the type.
     */
    class ItemListData{
        @XStreamImplicit(itemFieldName = "item")
        var list: ArrayList<WindowData>? = null
    }
}
