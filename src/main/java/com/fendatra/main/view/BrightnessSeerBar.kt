/*
 * Seek bar that also draws its current progress as a number, following the thumb horizontally and
 * centred vertically in the view. onSizeChanged caches the text baseline and the view width, and
 * onDraw uses both to place the label, so the label is only placed correctly after a size pass.
 */
package com.fendatra.main.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue

import androidx.appcompat.widget.AppCompatSeekBar

class BrightnessSeerBar(contex: Context, attrs: AttributeSet?) : AppCompatSeekBar(contex, attrs) {

    private var textPaint: Paint = TextPaint()

    var thumbSize: Float = 0.toFloat()
    private var thumbRadius = 0f

    private var drawY = 0f
    private var mW = 0f


    init {
        textPaint.isAntiAlias = true
        textPaint.color = Color.DKGRAY
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.textSize = sp2px(10f).toFloat()

        thumbSize = dp2px(24f)
        thumbRadius = thumbSize / 2
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val y = h.toFloat()
        // Baseline that centres the text vertically, since ascent is negative: for h=60,
        // ascent=-10 and descent=3 the baseline is (60+7)/2=33.5.
        drawY = (y - (textPaint.ascent() + textPaint.descent())) / 2

        mW = w.toFloat()
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // center of the thumb for the current progress
        val ratio = progress.toFloat() / max
        val x = mW - thumbSize
        // Maps progress onto the thumb's travel, which is the width minus one thumb. For example,
        // mW=300, thumbSize=72 and progress 50 of 100 give 0.5*228+36=150, the centre.
        val thumbCenterX = ratio * x + thumbRadius

        val text = progress.toString()

        canvas.drawText(text, thumbCenterX, drawY, textPaint)
    }

    private fun sp2px(sp: Float): Int {
        return TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.displayMetrics)
                .toInt()
    }

    private fun dp2px(dp: Float): Float {
        return TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)
    }
}
