/*
 * Reads an EditText's text as an Int, yielding 0 when the text is empty, not numeric, or outside
 * the Int range.
 */
package com.fendatra.main.util

import android.widget.EditText

fun getInputNumberValue(et: EditText): Int {
    var value = 0
    val valueStr = et.text.toString()
    if (valueStr.isNotEmpty()) {
        try {
            value = valueStr.toInt()
        } catch (e: NumberFormatException) {}
    }
    return value
}
