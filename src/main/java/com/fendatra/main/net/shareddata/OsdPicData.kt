/*
 * Settings for an image banner: whether it is on, its type, place and size, and the image itself;
 * every field is nullable with a default, so a partly filled object still has values.
 */
package com.fendatra.main.net.shareddata

/**
 * 图片条幅 (OSD 图片) 的设置
 */
class OsdPicData {

    var enable: Boolean? = false

    var type: Int? = 0

    var left: Int? = 0

    var top: Int? = 0

    var width: Int? = 0

    var height: Int? = 0

    var imageResData: ImageResData? = null

    /**
     * 图片：名称、字节数、不透明度、base64 数据
     */
    class ImageResData {
        var name: String? = ""

        var size: Int? = 0

        var opacity: Int? = 100

        var data: String? = ""
    }
}
