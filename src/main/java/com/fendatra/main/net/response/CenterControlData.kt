/*
 * Describes one central control entry. Its type, oid and name come from attributes, and each
 * device group (AC, curtain, light, screen, volume) is a child element parsed into its own list
 * wrapper.
 */
package com.fendatra.main.net.response

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

/**
 * The air conditioner group's element name is the upper-case AC, and it must match the XML exactly
 * because XStream aliases are case-sensitive.
 */
class CenterControlData{

    @XStreamAlias("type")
    @XStreamAsAttribute
    var type : String? = null

    @XStreamAlias("oid")
    @XStreamAsAttribute
    var oid : String? = null

    @XStreamAlias("name")
    @XStreamAsAttribute
    var name : String? = null

    /**
     * 空调列表
     */
    @XStreamAlias("AC")
    var airList : AirListData? = null
    /**
     * 窗帘列表
     */
    @XStreamAlias("curtain")
    var curtainList : CurtainListData? = null
    /**
     * 灯列表
     */
    @XStreamAlias("light")
    var lightList : LightListData? = null
    /**
     * 投影列表
     */
    @XStreamAlias("screen")
    var screenList : ScreenListData? = null
    /**
     * 音量列表
     */
    @XStreamAlias("volume")
    var volumeList : VolumeListData? = null
}
