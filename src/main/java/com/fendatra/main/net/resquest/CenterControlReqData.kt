/*
 * Describes a control request as nested XStream beans. The record holds up to five device groups,
 * each a wrapper whose list entries become item elements with channel and oid attributes plus
 * action and value children. Any group left null is omitted from the XML.
 */
package com.fendatra.main.net.resquest

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute
import com.thoughtworks.xstream.annotations.XStreamImplicit
import java.util.ArrayList

@XStreamAlias("request")
class CenterControlReqData {

    @XStreamAlias("version")
    @XStreamAsAttribute
    var version: String = "1"

    @XStreamAlias("record")
    var record: RecordBean? = null

    /**
     * Each group field is renamed, so curtainList is written as curtain, airList as AC, and so on;
     * the plain oid field becomes an oid child element.
     */
    class RecordBean {
        var oid: String? = ""

        @XStreamAlias("curtain")
        var curtainList: CurtainListData? = null

        @XStreamAlias("light")
        var lightList: LightListData? = null

        @XStreamAlias("AC")
        var airList: AirListData? = null

        @XStreamAlias("volume")
        var volumeList: VolumeListData? = null

        @XStreamAlias("screen")
        var screenList: ScreenListData? = null
    }

    class CurtainListData {
        /**
         * Implicit means no list element is emitted: two entries give two item elements directly
         * inside curtain. The same holds for the other four wrappers.
         */
        @XStreamImplicit(itemFieldName = "item")
        var curtainList: ArrayList<ItemData>? = null

    }

    class LightListData {
        @XStreamImplicit(itemFieldName = "item")
        var lightList: ArrayList<ItemData>? = null

    }

    class AirListData {
        @XStreamImplicit(itemFieldName = "item")
        var airList: ArrayList<ItemData>? = null

    }

    class VolumeListData {
        @XStreamImplicit(itemFieldName = "item")
        var volumeList: ArrayList<ItemData>? = null

    }

    class ScreenListData {
        @XStreamImplicit(itemFieldName = "item")
        var screenList: ArrayList<ItemData>? = null
    }

    /**
     * Channel and oid are attributes, while action and value are child elements.
     */
    @XStreamAlias("item")
    class ItemData {
        @XStreamAlias("channel")
        @XStreamAsAttribute
        var channel: String? = null

        @XStreamAlias("oid")
        @XStreamAsAttribute
        var oid: String? = null

        var action: String? = null

        /**
         * Non-null Int, so value is always written, as 0 if unset.
         */
        var value: Int = 0


    }


}
