/*
 * Accepts an edit only if the whole resulting text parses as an Int within min..max inclusive.
 */
package com.fendatra.common.utils

import android.text.InputFilter
import android.text.Spanned

class RangeInputFilter(private val min: Int, private val max: Int) : InputFilter {
    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        // Removes string that is to be replaced from destination
        // and adds the new string in.
        if (end == 0) {
            // An empty insertion, such as a deletion, always passes.
            return null
        }
        try {
            // Splices source over dest's dstart..dend: with min 1 and max 100, typing 5 after "10"
            // gives 105, which is rejected.
            val input = (dest.toString().substring(0, dstart)
                    + source.toString()
                    + dest.toString().substring(dend)).toInt()

            if (input in min..max)
                return null
        } catch (e: NumberFormatException) {
        }

        return ""
    }
}
