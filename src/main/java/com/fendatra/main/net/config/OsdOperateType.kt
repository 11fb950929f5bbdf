package com.fendatra.main.net.config

object OsdOperateType {
    /*
    * OSD操作
    */
    val OSD_NONE = 0 //无

    /**
     * The text-plus-picture code 3 is the sum of text 1 and picture 2.
     */
    val OSD_TEXT = 1 //文字

    val OSD_PIC = 2 //图片

    val OSD_TEXT_PIC = 3 //文字+图片
}
