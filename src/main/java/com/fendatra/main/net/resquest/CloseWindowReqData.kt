/*
 * Models a close-window request: request, then record, then item with an oid attribute and window,
 * force and WallDesktopmode children. The defaults are force false and mode "0".
 */
package com.fendatra.main.net.resquest

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

@XStreamAlias("request")
class CloseWindowReqData {
    @XStreamAlias("version")
    @XStreamAsAttribute
    var version: String = "1"
    class RecordBean {

        @XStreamAlias("item")
        var item:ItemBean1?=null

    }
    class ItemBean1{
        @XStreamAlias("oid")
        @XStreamAsAttribute
        var oid: String? = ""

        @XStreamAlias("window")
        var window:WindowBean?=null

        /**
         * Non-null, so force is always emitted, as false unless changed.
         */
        var force:Boolean = false

        /**
         * Has no alias, so the element name keeps this exact capitalisation.
         */
        var WallDesktopmode: String = "0"

    }
    class WindowBean {
        var item: String? = ""
    }

    @XStreamAlias("record")
    var record: RecordBean? = null

}
