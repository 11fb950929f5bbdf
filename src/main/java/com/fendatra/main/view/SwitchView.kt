/*
 * A pill-shaped on/off switch drawn in code: a rounded track in the on or off colour, with a white
 * knob at the right end when on and at the left when off. A click flips the state and tells
 * OnStateChangedListener. After setAbleClick(false), a click only reaches OnDisableClickListener
 * and the state stays.
 */
package com.fendatra.main.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * 开关：点击切换开/关并通知监听；不可点击时点击只通知 OnDisableClickListener
 */
class SwitchView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private var opened = false
    private var ableClick = true
    private var listener: OnStateChangedListener? = null
    private var disableClickListener: OnDisableClickListener? = null

    init {
        setOnClickListener {
            if (!ableClick) {
                disableClickListener?.onDisableClick()
            } else {
                // State changes first, so the listener and isOpened already see the new value.
                setOpened(!opened)
                listener?.onCheckedChanged(this, opened)
            }
        }
    }

    fun isOpened(): Boolean = opened

    /**
     * Never calls the listener; only a click does.
     */
    fun setOpened(isOpened: Boolean) {
        opened = isOpened
        invalidate()
    }

    fun setAbleClick(able: Boolean) {
        ableClick = able
    }

    fun setOnStateChangedListener(listener: OnStateChangedListener?) {
        this.listener = listener
    }

    fun setOnDisableClickListener(listener: OnDisableClickListener?) {
        disableClickListener = listener
    }

    override fun onDraw(canvas: Canvas) {
        val h = height.toFloat()
        rect.set(0f, 0f, width.toFloat(), h)
        paint.color = if (opened) ON_COLOR else OFF_COLOR
        canvas.drawRoundRect(rect, h / 2, h / 2, paint)
        paint.color = Color.WHITE
        // The knob is centred half a height from the end and has radius 0.4 times the height: with
        // height 40 and width 100, radius 16 at x 20 when off or 80 when on.
        val cx = if (opened) width - h / 2 else h / 2
        canvas.drawCircle(cx, h / 2, h / 2 - h / 10, paint)
    }

    interface OnStateChangedListener {
        fun onCheckedChanged(view: SwitchView?, isChecked: Boolean)
    }

    interface OnDisableClickListener {
        fun onDisableClick()
    }

    companion object {
        private val ON_COLOR = Color.parseColor("#2E7BD6")
        private val OFF_COLOR = Color.parseColor("#5A6072")
    }
}
