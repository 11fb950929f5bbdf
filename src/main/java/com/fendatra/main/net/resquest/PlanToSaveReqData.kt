/*
 * Models the XML body XStream builds to save one plan: a request element with a version attribute
 * wraps record, then an item with type, detail and groupid attributes, then a list holding a
 * single plan item. The plan item nests its windows, a fixed set of closed window types and an
 * extra section, each modelled by its own class below. Callers fill the nullable links from record
 * down to the plan themselves, and XStream leaves a null field out of the XML, so a missing link
 * drops everything beneath it.
 */
package com.fendatra.main.net.resquest

import com.fendatra.main.net.shareddata.SpathroadData
import com.fendatra.main.net.shareddata.WndrectData
import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute
import com.thoughtworks.xstream.annotations.XStreamImplicit
import java.util.ArrayList

@XStreamAlias("request")
class PlanToSaveReqData {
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
        @XStreamAlias("type")
        @XStreamAsAttribute
        var type: String = "RT_MODE"

        @XStreamAlias("detail")
        @XStreamAsAttribute
        var detail = true

        @XStreamAlias("groupid")
        @XStreamAsAttribute
        var groupid: String = "RT_MODE.ROOT.ID"

        @XStreamAlias("list")
        var listData: ListData? = null
    }

    class ListData {
        @XStreamAlias("item")
        var itemData: PlanBean? = null
    }

    class PlanBean {
        @XStreamAlias("type")
        @XStreamAsAttribute
        var type: String = "RT_MODE"

        @XStreamAlias("oid")
        @XStreamAsAttribute
        var oid: String? = ""

        @XStreamAlias("name")
        @XStreamAsAttribute
        var name: String? = ""

        /**
         * Fields without an alias, here and in the classes below, are written as child elements
         * named exactly after the Kotlin property, so renaming one changes the XML; ReplaceMode,
         * for example, keeps its capital letter.
         */
        var wallid: String? = ""

        @XStreamAlias("window")
        var window: WindowData? = null
        var closeDesktopType: Int? = 0
        var ReplaceMode: Boolean? = false
        var desktopmode: Boolean? = false

        @XStreamAlias("closedwndtype")
        var closedowndtype: CloseDowndTypeData? = null

        @XStreamAlias("extra")
        var extra: ExtraBean? = null
    }

    class CloseDowndTypeData {
        @XStreamImplicit(itemFieldName = "item")
        var list: ArrayList<CloseDowndTypeBean>? = arrayListOf()

        /**
         * Every new instance starts with these six entries in this order, and XStream writes them
         * in list order as repeated item elements, each holding one type attribute, with no
         * wrapper element around them.
         */
        init {
            list?.apply {
                add(CloseDowndTypeBean("WT_LSP"))
                add(CloseDowndTypeBean("WT_DSP"))
                add(CloseDowndTypeBean("WT_DNP"))
                add(CloseDowndTypeBean("WT_DAP"))
                add(CloseDowndTypeBean("WT_DVP"))
                add(CloseDowndTypeBean("WT_LNP"))
            }
        }
    }

    class CloseDowndTypeBean(type: String) {
        @XStreamAlias("type")
        @XStreamAsAttribute
        var type: String? = type
    }

    class WindowData {
        /**
         * Because the list is implicit, each WindowBean becomes a sibling item element directly
         * under window; it is null by default, so window has no items until a list is set.
         */
        @XStreamImplicit(itemFieldName = "item")
        var list: ArrayList<WindowBean>? = null

    }

    class ExtraBean {
        @XStreamAlias("item")
        var extraItemBean: ExtraItemBean? = null
    }

    class WindowBean {
        /**
         * Unlike zOrder and type, this field and Transparent are written as child elements rather
         * than attributes.
         */
        var WallDesktopmode: Int = 0

        @XStreamAlias("z-order")
        @XStreamAsAttribute
        var zOrder: Int = 0

        @XStreamAlias("type")
        @XStreamAsAttribute
        var type: String? = ""

        var Transparent: String? = "0"

        @XStreamAlias("wndrect")
        var wndrect: WndrectData? = null

        @XStreamAlias("spathroad")
        var spathroad: SpathroadData? = null

        var ModePreviewWinType: Boolean? = false
    }

    class ExtraItemBean {
        var first: String = "RT_MODE"

        @XStreamAlias("second")
        var second: SecondBean? = null

    }

    class SecondBean {
        @XStreamAlias("item")
        var extraItemBean: SecondItemBean? = null
    }

    class SecondItemBean {
        var first: String? = "IMG"

        @XStreamAlias("second")
        var second: String? = ""
    }
}
