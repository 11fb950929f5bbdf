/*
 * Sets the support ActionBar background to a solid color, either read from the theme's
 * android:colorPrimary or passed in; with no support ActionBar, both do nothing.
 */
package com.fendatra.skinlibrary.utils

import android.graphics.drawable.ColorDrawable
import androidx.appcompat.app.AppCompatActivity

/**
 * ActionBar换肤工具类
 *
 */
object ActionBarUtils {

    /**
     * 取当前主题的colorPrimary作为ActionBar背景色
     */
    fun forActionBar(activity: AppCompatActivity) {
        val typedArray =
            activity.theme.obtainStyledAttributes(0, intArrayOf(android.R.attr.colorPrimary))
        // A theme without colorPrimary yields 0, which is fully transparent.
        val skinColor = typedArray.getColor(0, 0)
        typedArray.recycle()
        activity.supportActionBar?.setBackgroundDrawable(ColorDrawable(skinColor))
    }

    /**
     * 使用指定颜色作为ActionBar背景色
     */
    fun forActionBar(activity: AppCompatActivity, skinColor: Int) {
        activity.supportActionBar?.setBackgroundDrawable(ColorDrawable(skinColor))
    }

}
