package com.fendatra.main.view.magicindictor

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View

/**
 * A line at the bottom under the current tab title, moving with the pager. Mode 0 makes the line
 * as wide as the title.
 */
class LinePagerIndicator(context: Context) : View(context), IPagerIndicator {
    var mode = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val lineHeight = 3 * context.resources.displayMetrics.density
    private val rect = RectF()

    fun setColors(vararg colors: Int) {
        if (colors.isNotEmpty()) paint.color = colors[0]
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(rect, paint)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, titles: List<View>) {
        if (position < 0 || position >= titles.size) return
        val current = titles[position]
        // On the last title, next is the title itself, so the line stays put.
        val next = titles[minOf(position + 1, titles.size - 1)]
        // Linear blend: titles spanning 0..100 and 100..250 at offset 0.5 give a line from 50 to
        // 175.
        val left = current.left + (next.left - current.left) * positionOffset
        val right = current.right + (next.right - current.right) * positionOffset
        rect.set(left, height - lineHeight, right, height.toFloat())
        invalidate()
    }
}
