/*
 * Maps a window XML element for XStream: type, handle and mirror-id are attributes, every other
 * field is a child element, and spathroad and wndrect are nested objects.
 */
package com.fendatra.main.net.shareddata

import com.thoughtworks.xstream.annotations.XStreamAlias
import com.thoughtworks.xstream.annotations.XStreamAsAttribute

class WindowData{

    @XStreamAsAttribute
    @XStreamAlias("type")
    var type: String? = ""

    @XStreamAsAttribute
    @XStreamAlias("handle")
    var handle: String? = ""

    /**
     * The alias is needed because the hyphenated XML name cannot be a Kotlin identifier.
     */
    @XStreamAsAttribute
    @XStreamAlias("mirror-id")
    var mirrorId: String? = ""

    var paramfile: String? = ""

    var groupid: String? = ""

    /**
     * Unaliased fields use the property name as the tag, case included, so renaming one changes
     * the XML.
     */
    var ModePreviewWinType: Boolean? = false

    var Transparent: String? = ""

    var subWindowType: String? = ""

    @XStreamAlias("spathroad")
    var spathroad: SpathroadData?=null

    @XStreamAlias("wndrect")
    var wndrect: WndrectData?=null

    var user: String? = ""

    var ip: String? = ""

    var UserAgent: String? = ""

    var style: Int? = 0

    var caption: String? = ""

    var priority: String? = ""

    var command: String? = ""

    var urlPreview: String? = ""

    @XStreamAlias("row-screen")
    var rowScreen: String? = ""

    @XStreamAlias("column-screen")
    var columnScreen: String? = ""

    var unknown: Boolean? = false

    var enablePause: Boolean? = false

    var pollingWndInfo: String? = ""

    /**
     * The only non-nullable field here, defaulting to 0.
     */
    var WallDesktopmode: Int = 0
}
