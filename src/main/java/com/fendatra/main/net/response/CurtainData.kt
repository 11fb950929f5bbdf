/*
 * Holds one curtain read from XML by XStream; oid, channel and name all come from attributes of
 * the element and stay null when absent.
 */
package com.fendatra.main.net.response

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute
import java.io.Serializable

/**
 * 窗帘
 */
class CurtainData : Serializable {
    @XStreamAlias("oid")
    @XStreamAsAttribute
    var oid: String? = null

    @XStreamAlias("channel")
    @XStreamAsAttribute
    var channel: String? = null

    @XStreamAlias("name")
    @XStreamAsAttribute
    var name: String? = null
}
