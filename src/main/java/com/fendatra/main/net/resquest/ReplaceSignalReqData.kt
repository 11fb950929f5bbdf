/*
 * Models a request that describes one window under an item picked by its oid attribute, nested as
 * record, then item, then window, then a single window item. The window item sends handle, type,
 * monopolize, enable-mark and WallDesktopmode as attributes, and its rectangle and spathroad as
 * child elements. Unlike the other request classes here, the root element carries no version
 * attribute.
 */
package com.fendatra.main.net.resquest

import com.fendatra.main.net.config.WindowType
import com.fendatra.main.net.shareddata.SpathroadData
import com.fendatra.main.net.shareddata.WndrectData
import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

@XStreamAlias("request")
class ReplaceSignalReqData {
    @XStreamAlias("record")
    var record: RecordBean? = null

    class RecordBean {
        @XStreamAlias("item")
        var item: ItemBean1? = null
    }

    class ItemBean1 {
        @XStreamAlias("oid")
        @XStreamAsAttribute
        var oid: String? = null

        @XStreamAlias("window")
        var window: WindowBean? = null
    }

    class WindowBean {
        @XStreamAlias("item")
        var item: WindowInfo? = null
    }

    class WindowInfo {
        @XStreamAlias("handle")
        @XStreamAsAttribute
        var handle: String? = ""

        @XStreamAlias("type")
        @XStreamAsAttribute
        var type: String? = WindowType.WT_DSP

        @XStreamAlias("monopolize")
        @XStreamAsAttribute
        var monopolize: Boolean? = false

        @XStreamAlias("enable-mark")
        @XStreamAsAttribute
        var enableMark: Boolean? = false

        @XStreamAlias("WallDesktopmode")
        @XStreamAsAttribute
        var WallDesktopmode: Int? = 0

        @XStreamAlias("wndrect")
        var wndrect: WndrectData? = null

        @XStreamAlias("spathroad")
        var spathroad: SpathroadData? = null


    }
}
