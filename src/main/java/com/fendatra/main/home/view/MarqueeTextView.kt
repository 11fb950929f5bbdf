/*
 * startScroll resets the offset and, when setScrollSpeed gave a positive rate, runs scrollRunnable
 * once per frame. Each run adds the distance covered since the last frame, wraps it and turns it
 * into a horizontal scroll. Set the speed and direction before startScroll; detaching stops the
 * loop.
 */
package com.fendatra.main.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * The OSD subtitle on the wall preview: one line, aligned left (0), centre (1) or right (2) while
 * still, or scrolling right to left (direction 0) or left to right (direction 1) at the wall's speed.
 */
class MarqueeTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    var fontSizePercent = 0
        private set

    var align = 0
        set(value) {
            field = value
            gravity = when (value) {
                1 -> Gravity.CENTER
                2 -> Gravity.END or Gravity.CENTER_VERTICAL
                else -> Gravity.START or Gravity.CENTER_VERTICAL
            }
        }

    var marqueeDirection: Int? = 0

    // screen pixels moved per second; 0 keeps the text still
    private var pixelsPerSecond = 0.0
    /**
     * Screen pixels travelled since startScroll, wrapped once past the view width plus the text
     * width.
     */
    private var offset = 0f
    private var lastTime = 0L

    private val scrollRunnable = object : Runnable {
        override fun run() {
            val now = System.currentTimeMillis()
            // A time-based step: 16 ms at 150 px/s adds 2.4 px, so the speed does not depend on
            // the frame rate.
            offset += ((now - lastTime) * pixelsPerSecond / 1000).toFloat()
            lastTime = now
            val textWidth = paint.measureText(text.toString())
            val range = width + textWidth
            // With width 400 and text 200, an offset of 610 becomes 10 and the text re-enters.
            if (range > 0 && offset > range) offset -= range
            // Direction 1 starts at scrollX = text width, with the text off the left edge, and
            // moves right. Any other value starts at -width, with the text off the right edge, and
            // moves left.
            scrollTo(if (marqueeDirection == 1) (textWidth - offset).toInt() else (offset - width).toInt(), 0)
            postOnAnimation(this)
        }
    }

    init {
        setSingleLine()
        setHorizontallyScrolling(true)
    }

    fun setFontSizePercent(percent: Int) {
        fontSizePercent = percent
    }

    /**
     * speed is the OSD panel's level 0..10, taken as wall pixels per frame at 60 frames a second;
     * scaleW turns wall pixels into screen pixels.
     */
    fun setScrollSpeed(speed: Int, scaleW: Double, screenW: Int) {
        // Example: speed 5 at scaleW 0.5 gives 150 px per second.
        pixelsPerSecond = speed * 60 * scaleW
        // Capped at one screen width per second.
        if (pixelsPerSecond > screenW) pixelsPerSecond = screenW.toDouble()
    }

    fun startScroll() {
        // A restart first removes the pending run, so only one loop is active.
        removeCallbacks(scrollRunnable)
        offset = 0f
        scrollTo(0, 0)
        if (pixelsPerSecond > 0) {
            // Scroll positions are computed from the left edge, so the chosen align is replaced
            // while the text moves.
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            lastTime = System.currentTimeMillis()
            post(scrollRunnable)
        }
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(scrollRunnable)
        super.onDetachedFromWindow()
    }
}
