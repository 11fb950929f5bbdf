/*
 * Describes the XML body of a move-window request, nested as request, then record, then an item
 * holding the wall oid, then window, then an item holding the window handle and its geometry. Each
 * level holds exactly one child, so one request moves one window on one wall.
 */
package com.fendatra.main.net.resquest

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

/**
* 移动窗口请求的数据
**/
@XStreamAlias("request")
class MoveWindowReqData {
    @XStreamAlias("version")
    @XStreamAsAttribute
    var version: String = "1"
    @XStreamAlias("record")
    var record: RecordBean ?= null

    class RecordBean {
        @XStreamAlias("item")
        var item: ItemBean1 ?= null
    }

    class ItemBean1 {
        /**
        * 开窗墙的oid id,请求只能设置对ID墙的开窗
        * */
        @XStreamAlias("oid")
        @XStreamAsAttribute
        var oid: String? = ""

        @XStreamAlias("window")
        var window: WindowBean ?= null
    }

    class WindowBean {
        @XStreamAlias("item")
        var item: ItemBean2 ?= null
    }

    /**
     * Unlike handle, the four geometry fields carry no XStream annotation, so each becomes a child
     * element named after the field, for example <left>0</left>, rather than an attribute.
     */
    class ItemBean2 {
        /**
        * 窗口句柄 移动窗口传入窗口的句柄
        * */
        @XStreamAlias("handle")
        @XStreamAsAttribute
        var handle: String? = ""

        /**
        * left:距离墙的左边距
        * top:距离墙的上边距
        * width:窗口的宽度
        * height:窗口的高度
        * */
        var left: Int? = 0
        var top: Int? = 0
        var width: Int? = 0
        var height: Int? = 0
    }
}
