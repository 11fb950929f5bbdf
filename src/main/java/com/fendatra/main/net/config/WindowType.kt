package com.fendatra.main.net.config

/**
 * Window kinds are exchanged as these literal strings, not as ordinals.
 */
object WindowType {

	val WT_NONE = "WT_NONE"

	val WT_LSP = "WT_LSP"     //本地信号窗口

	val WT_DSP = "WT_DSP"     //桌面信号窗口抓屏

	val WT_DNP = "WT_DNP"     //幻灯片窗口  -- Package类型

	val WT_DAP = "WT_DAP"     //本地应用窗口抓屏

    val WT_MDEVICE = "WT_MDEVICE" /* 多屏拼接器 */

	val WT_DVP = "WT_DVP"     //多屏拼接器VLINK窗口抓屏

	val WT_PREVIEW = "WT_PREVIEW" /* 预览窗口 */
}
