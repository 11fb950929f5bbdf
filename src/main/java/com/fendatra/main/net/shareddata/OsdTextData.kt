/*
 * Maps a text element's XML for XStream: box position and size, text, font settings and nested
 * colour blocks, all written as child elements because no field is marked as an attribute.
 */
package com.fendatra.main.net.shareddata

import com.thoughtworks.xstream.annotations.XStreamAlias

class OsdTextData{

    var enable: Boolean? = false

    var isjudge: Boolean? = false

    var left: Int? = 0

    var top: Int? = 0

    var width: Int? = 0

    var height: Int? = 0

    var type: Int? = 0

    var text: String? = ""


    /**
     * Reused for font_color and for the background's color; its a, r, g and b tags keep the field
     * names.
     */
    class ColorData{
        var a: Int? = 0
        var r: Int? = 0
        var g: Int? = 0
        var b: Int? = 0
    }

    class FontBgData{

        var enable: Boolean? = false
        @XStreamAlias("color")
        var bgColorData: ColorData?=null
    }

    var font_index: Int? = 0

    var font_size: Int? = 0

    @XStreamAlias("font_color")
    var fontColorData: ColorData?=null

    @XStreamAlias("background")
    var fontBgData: FontBgData?=null

    var align: Int? = 0

    var space: Int? = 0

    var direction: Int? = 0

    var speed: Int? = 0
}
