package com.fendatra.main.net.config

/**
 * Bit flags for a window's state word. Each flag is one bit, so several can be combined with "or"
 * and tested with "and".
 */
object WindowStyleType {
	var WNDSTYLE_SHOW = 0x1//窗口状态:0--隐藏;1--窗口是显示的

	var WNDSTYLE_CAPTION = 0x2//窗口状态:0--标题不可见;1--标题可见

	var WNDSTYLE_FRAME = 0x4 //窗口状态:0--没边框;1--边框

	var WNDSTYLE_TOPMOST = 0x8 //窗口状态:0--窗口不是TopMost; 1--窗口是TopMost

	var WNDSTYLE_BOTTOMMOST = 0x10 //窗口状态:0--窗口不是BottomMost; 1--窗口是BottomMost

	var WNDSTYLE_PLAY = 0x20 //窗口状态:0--窗口没有启动播放; 1--窗口活动播放

	var WNDSTYLE_LOCKED = 0x40 //窗口状态:0--窗口没有被锁定; 1--窗口被锁定

	/**
	 * TOP and BOTTOM are separate bits, so a state word can be tested for each on its own.
	 */
	var WNDSTYLE_TOP = 0x80 //窗口状态:0--窗口错误; 1--顶层窗口(独立窗口) Independent window

	var WNDSTYLE_BOTTOM = 0x100 //窗口状态:0--窗口错误; 1--底层窗口(无边框传播层)  Frameless communication layer

	var WNDSTYLE_NORMAL = WNDSTYLE_CAPTION or WNDSTYLE_SHOW or WNDSTYLE_FRAME or WNDSTYLE_PLAY

	var WNDSTYLE_NORMAL1 = WNDSTYLE_SHOW or WNDSTYLE_PLAY

	/**
	 * 0x80000000 does not fit in a Kotlin Int, so this property is a Long while the other flags
	 * are Int. Convert before mixing it with them.
	 */
	var WNDSTYLE_IGNORE = 0x80000000//窗口状态:80000000 忽略窗口设置-默认最上层

	////////////////////////////////窗口//////////////////////////////////////

	val WinImageStop = "WinImageStop"//窗口停止播放

	val WinImageActive = "WinImageActive"//窗口播放激活

	val WinImageShow = "WinImageShow"//窗口显示

	val WinImageHide = "WinImageHide"//窗口隐藏

	val WinImageSetTop = "WinImageSetTop"//窗口置顶

	////////////////////////////////立方体//////////////////////////////////

	val CubeWinImageStop = "CubeWinImageStop"

	val CubeWinImageActive = "CubeWinImageActive"

	val WinLock = "WinLock"

	val WinUnock = "WinUnock"

}
