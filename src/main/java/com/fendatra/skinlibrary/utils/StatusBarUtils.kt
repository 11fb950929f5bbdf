/*
 * Sets the window status bar color, either from the theme's android:statusBarColor or from a given
 * color.
 */
package com.fendatra.skinlibrary.utils

import android.app.Activity

/**
 * StatusBar换肤工具类
 *
 */
object StatusBarUtils {

    fun forStatusBar(activity: Activity) {
        val typedArray = activity.theme.obtainStyledAttributes(0, intArrayOf(android.R.attr.statusBarColor))
        // Falls back to 0, which is fully transparent, when the theme has no statusBarColor.
        val skinColor = typedArray.getColor(0, 0)
        activity.window.statusBarColor = skinColor
        typedArray.recycle()
    }

    fun forStatusBar(activity: Activity, skinColor: Int) {
        activity.window.statusBarColor = skinColor
    }
}
