/*
 * Sets the window navigation bar color, either from the theme or from a given color.
 */
package com.fendatra.skinlibrary.utils

import android.app.Activity

/**
 * Navigation换肤工具类
 *
 */
object NavigationUtils {

    fun forNavigation(activity: Activity) {
        // Reads statusBarColor, not a navigation attribute, so the navigation bar follows the
        // status bar color, or 0 if unset.
        val typedArray = activity.theme.obtainStyledAttributes(0, intArrayOf(android.R.attr.statusBarColor))
        val skinColor = typedArray.getColor(0, 0)
        activity.window.navigationBarColor = skinColor
        typedArray.recycle()
    }

    fun forNavigation(activity: Activity, skinColor: Int) {
        activity.window.navigationBarColor = skinColor
    }
}
