/*
 * Holds one projection screen read from XML by XStream: oid, channel and name come from
 * attributes, while open, value, min and max are child elements by field name and keep their
 * defaults when absent.
 */
package com.fendatra.main.net.response

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute
import java.io.Serializable

/**
 * 投影幕：开关与 value (min 到 max)
 */
class ScreenData : Serializable {
    @XStreamAlias("oid")
    @XStreamAsAttribute
    var oid: String? = null

    @XStreamAlias("channel")
    @XStreamAsAttribute
    var channel: String? = null

    @XStreamAlias("name")
    @XStreamAsAttribute
    var name: String? = null

    var open: Boolean? = false

    var value: Int = 0

    var min: Int = 0

    var max: Int = 0
}
