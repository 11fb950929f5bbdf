/*
 * Holds one light read from XML by XStream: oid, channel and name come from attributes, while
 * value, min and max are child elements by field name and stay 0 when absent.
 */
package com.fendatra.main.net.response

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute
import java.io.Serializable

/**
 * 灯：亮度 value 在 min 与 max 之间
 */
class LightData : Serializable {
    @XStreamAlias("oid")
    @XStreamAsAttribute
    var oid: String? = null

    @XStreamAlias("channel")
    @XStreamAsAttribute
    var channel: String? = null

    @XStreamAlias("name")
    @XStreamAsAttribute
    var name: String? = null

    var value: Int = 0

    var min: Int = 0

    var max: Int = 0
}
