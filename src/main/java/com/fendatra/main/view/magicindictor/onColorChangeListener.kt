/*
 * Callback handed one colour value, as an Int, each time a colour is picked.
 */
package com.fendatra.main.view.magicindictor

/**
 * 颜色选择回调
 */
interface onColorChangeListener {
    fun onColorChange(color: Int)
}
