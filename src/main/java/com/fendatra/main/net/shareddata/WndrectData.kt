/*
 * Left, top, width and height of a window in wall pixels, all nullable and defaulting to 0.
 */
package com.fendatra.main.net.shareddata

/**
 * 窗口位置与大小 (墙的像素坐标)
 */
class WndrectData {
    var left: Int? = 0

    var top: Int? = 0

    var width: Int? = 0

    var height: Int? = 0
}
