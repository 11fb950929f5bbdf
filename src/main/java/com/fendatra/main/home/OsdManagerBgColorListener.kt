/*
 * Color-picker callback that stores the picked color as the manager's font background color and
 * paints the background preview view with it.
 */
package com.fendatra.main.home

import com.fendatra.main.view.magicindictor.onColorChangeListener

/**
 * 背景色
 */
internal class OsdManagerBgColorListener(private val manager: OsdManager) : onColorChangeListener {
    override fun onColorChange(color: Int) {
        manager.mFontBgColor = color
        manager.iv_choose_bg_color.setBackgroundColor(manager.mFontBgColor)
    }
}
