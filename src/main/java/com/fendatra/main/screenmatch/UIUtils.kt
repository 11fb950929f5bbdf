/*
 * Scales sizes from a landscape design of 1024 by 768 to the device screen, through one shared
 * instance built from the first context given to getInstance. The longer screen side is always
 * taken as the width, so the ratios do not change with orientation.
 */
package com.fendatra.main.screenmatch

import android.content.Context

/**
 * 屏幕适配：按设计稿 (横屏 1024x768) 与设备屏幕的比例缩放
 */
class UIUtils private constructor(context: Context) {
    val deviceWidth: Int
    val deviceHeight: Int
    val horizontalScaleValue: Double
    val verticalScaleValue: Double
    val minScaleValue: Double

    init {
        val metrics = context.resources.displayMetrics
        deviceWidth = maxOf(metrics.widthPixels, metrics.heightPixels)
        deviceHeight = minOf(metrics.widthPixels, metrics.heightPixels)
        // For a 1920x1080 screen: horizontal 1.875, vertical 1.40625 and minScaleValue 1.40625;
        // getWidth(100) then gives 187, since toInt drops the fraction.
        horizontalScaleValue = deviceWidth / STANDARD_WIDTH.toDouble()
        verticalScaleValue = deviceHeight / STANDARD_HEIGHT.toDouble()
        minScaleValue = minOf(horizontalScaleValue, verticalScaleValue)
    }

    fun getWidth(width: Int): Int = (width * horizontalScaleValue).toInt()

    fun getHeight(height: Int): Int = (height * verticalScaleValue).toInt()

    companion object {
        private const val STANDARD_WIDTH = 1024.0
        private const val STANDARD_HEIGHT = 768.0
        private var instance: UIUtils? = null

        fun getInstance(context: Context): UIUtils? {
            if (instance == null) {
                instance = UIUtils(context.applicationContext ?: context)
            }
            return instance
        }
    }
}
