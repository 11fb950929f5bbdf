/*
 * Holds the initial screen size and the drag-frame size; only screenInitW can be reassigned.
 */
package com.fendatra.main.config

object ViewSize {
//    初始化宽
    var screenInitW = 802

    //    初始化高
    val screenInitH = 430

    //    屏幕设置模式拖动时，框的宽
    val dragW = 1024

    //    屏幕设置模式拖动时，框的高
    val dragH = 675
}
