/*
 * Blends two packed ARGB colours one channel at a time, moving each 8-bit channel linearly from
 * start toward end by the fraction and packing the result back into an Int.
 */
package com.fendatra.main.view.magicindictor

object ArgbEvaluatorHolder {
    fun eval(fraction: Float, startValue: Int, endValue: Int): Int {
        val startA = startValue shr 24 and 0xff
        val startR = startValue shr 16 and 0xff
        val startG = startValue shr 8 and 0xff
        val startB = startValue and 0xff

        val endA = endValue shr 24 and 0xff
        val endR = endValue shr 16 and 0xff
        val endG = endValue shr 8 and 0xff
        val endB = endValue and 0xff

        // Addition binds tighter than shl/or, so each channel is summed before shifting; e.g.
        // fraction 0.5 and red 0 to 255 gives 0 + 127 (127.5 truncated) = 127.
        return startA + (fraction * (endA - startA)).toInt() shl 24 or
                (startR + (fraction * (endR - startR)).toInt() shl 16) or
                (startG + (fraction * (endG - startG)).toInt() shl 8) or
                startB + (fraction * (endB - startB)).toInt()
    }
}
