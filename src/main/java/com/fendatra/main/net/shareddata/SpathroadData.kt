/*
 * Maps a spathroad XML element for XStream: one item element whose src child carries five device
 * properties, all as attributes.
 */
package com.fendatra.main.net.shareddata

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

class SpathroadData{

    /**
     * Every property is a String attribute, so numeric-looking values such as channel stay text
     * after parsing.
     */
    class DevicetData {
        @XStreamAsAttribute
        @XStreamAlias("type")
        var type: String? = ""

        @XStreamAsAttribute
        @XStreamAlias("oid")
        var oid: String? = ""

        @XStreamAsAttribute
        @XStreamAlias("model")
        var model: String? = ""

        @XStreamAsAttribute
        @XStreamAlias("channeloutput")
        var channeloutput: String? = ""

        @XStreamAsAttribute
        @XStreamAlias("channel")
        var channel: String? = ""
    }

    class ItemData{
        @XStreamAlias("src")
        var srcData: DevicetData? = null
    }

    @XStreamAlias("item")
    var item: ItemData?=null
}
