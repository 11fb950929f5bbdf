/*
 * Filters repeated clicks by comparing the current time with one last-click timestamp that both
 * checks read and write, so a call to either one moves the window the other one measures from.
 */
package com.fendatra.main.util

object ClickUtils {

    /**
     * 最近一次点击时间
     */
    private var lastClickTime: Long = 0
    /**
     * 双击最短时间间隔：1秒
     */
    private const val MIN_CLICK_DELAY_TIME = 1000
    /**
     * 快速多次点击最短时间间隔：300ms
     */
    private const val SHORT_MIN_CLICK_DELAY_TIME = 300

    fun isFastDoubleClick(): Boolean {
        val time = System.currentTimeMillis()
        val timeDifference = time - lastClickTime
        val isFast = timeDifference <= MIN_CLICK_DELAY_TIME
        lastClickTime = time
        return isFast
    }

    fun isShortMultipleClick(): Boolean {
        val time = System.currentTimeMillis()
        val timeDifference = time - lastClickTime
        // The timestamp is not updated inside the window. Clicks at 0, 200 and 400 ms return
        // false, true, false, because 400 is measured from 0.
        if (timeDifference <= SHORT_MIN_CLICK_DELAY_TIME) {
            return true
        }
        lastClickTime = time
        return false
    }
}
