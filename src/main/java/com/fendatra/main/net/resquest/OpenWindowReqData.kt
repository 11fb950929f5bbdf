/*
 * Describes the XML body of an open-window request, nested as request, then record, then an item
 * holding the wall oid and closeDesktopType, then window, then a WindowInfo item that holds the
 * signal source path, window type, flags, style and geometry. Each level holds a single child, so
 * one request opens one window.
 */
package com.fendatra.main.net.resquest

import com.fendatra.main.net.config.WindowStyleType
import com.fendatra.main.net.config.WindowType
import com.fendatra.main.net.shareddata.SpathroadData
import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

/**
* 开窗请求的数据
**/
@XStreamAlias("request")
class OpenWindowReqData {
    @XStreamAlias("version")
    @XStreamAsAttribute
    var version: String = "1"
    @XStreamAlias("record")
    var record: RecordBean ?= null

    class RecordBean {
        @XStreamAlias("item")
        var item: ItemBean1 ?= null
    }

    /**
     * closeDesktopType defaults to 0 rather than null, so it is always written as an attribute
     * unless it is set to null explicitly.
     */
    class ItemBean1 {
        /**
        * 开窗墙的oid id,请求只能设置对ID墙的开窗
        * */
        @XStreamAlias("oid")
        @XStreamAsAttribute
        var oid: String ?= null

        @XStreamAlias("window")
        var window: WindowBean ?= null

        /**
        * 是否需要关闭桌面
        * */
        @XStreamAlias("closeDesktopType")
        @XStreamAsAttribute
        var closeDesktopType: Int ?= 0
    }

    class WindowBean {
        @XStreamAlias("item")
        var item: WindowInfo ?= null
    }

    /**
     * The defaults describe a window of type WindowType.WT_DSP at index 0, with style
     * WindowStyleType.WNDSTYLE_IGNORE, every flag false, and a 0 by 0 size at the wall origin.
     * style, left, top, width and height carry no annotation and become child elements; the other
     * fields become attributes, with Booleans written as true or false.
     */
    class WindowInfo {
        /**
         * This field has an alias but no attribute annotation, so SpathroadData is written as a
         * nested spathroad element, and its layout is defined by its own class.
         */
        @XStreamAlias("spathroad")
        var spathroad: SpathroadData ?= null

        /**
        * 窗口类型
        * */
        @XStreamAlias("type")
        @XStreamAsAttribute
        var type: String ?= WindowType.WT_DSP

        /**
        * 窗口的 index  默认为0
        * */
        @XStreamAlias("index")
        @XStreamAsAttribute
        var index: Int ?= 0

        /**
        * 是否高分辨率
        * */
        @XStreamAlias("high-resolution")
        @XStreamAsAttribute
        var highResolution: Boolean ?= false

        /**
        * 是否独占
        * */
        @XStreamAlias("monopolize")
        @XStreamAsAttribute
        var monopolize: Boolean ?= false

        /**
        * 窗口样式
        * */
        var style: Long ?= WindowStyleType.WNDSTYLE_IGNORE

        /**
        * left:距离墙的左边距
        * top:距离墙的上边距
        * width:窗口的宽度
        * height:窗口的高度
        * */
        var left: Int ?= 0
        var top: Int ?= 0
        var width: Int ?= 0
        var height: Int ?= 0

        /**
        * 窗口可标记
        * */
        @XStreamAlias("enable-mark")
        @XStreamAsAttribute
        var enableMark: Boolean ?= false

        /**
        * 开窗模式
        * */
        @XStreamAlias("WallDesktopmode")
        @XStreamAsAttribute
        var WallDesktopmode: Int ?= 0
    }
}
