/*
 * Color-picker callback that stores the picked color as the manager's font color and paints the
 * text-color preview view with it.
 */
package com.fendatra.main.home

import com.fendatra.main.view.magicindictor.onColorChangeListener

/**
 * 字体颜色
 */
internal class OsdManagerFontColorListener(private val manager: OsdManager) : onColorChangeListener {
    override fun onColorChange(color: Int) {
        manager.mFontColor = color
        manager.iv_choose_text_color.setBackgroundColor(manager.mFontColor)
    }
}
