/*
 * Maps device type strings and numeric alarm codes to localized labels from the app's string
 * resources.
 */
package com.fendatra.main.util

import android.content.Context

import com.fendatra.main.R

object DeviceCodeUtil {


    /**
     * Any type not listed, including a differently cased one, yields an empty string.
     */
    fun getDeviceName(context: Context, type: String) = when (type) {
        "RT_PROCESSOR" -> context.resources.getString(R.string.processor)
        "RT_CREATOR" -> context.resources.getString(R.string.creator)
        "RT_MATRIX" -> context.resources.getString(R.string.matrix)
        "RT_DVS" -> context.resources.getString(R.string.distributor_box)
        else -> ""
    }
    /**
     * A null code matches no branch, so it falls through to the empty string, as does any code
     * other than 0 to 3.
     */
    fun getErrorDesc(context: Context, code: Int?) = when (code) {
        0 -> context.resources.getString(R.string.unknown_alarm)
        1 -> context.resources.getString(R.string.device_disconnected)
        2 -> context.resources.getString(R.string.boot_failed)
        3 -> context.resources.getString(R.string.shutdown_failed)
        else -> ""
    }
}
