/*
 * A colour wheel with brightness fixed at full. Each touch moves the marker and recomputes color.
 * Every subscriber then gets the colour, whether a user caused it, and whether the gesture ended.
 * The wheel shader is rebuilt in onSizeChanged, because its centre and radius depend on the size.
 */
package com.fendatra.main.view.colorpicker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ComposeShader
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * 颜色盘：角度为色相，离圆心的距离为饱和度；按下、拖动、抬起时通知订阅者
 */
class ColorPickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    var color: Int = Color.RED
        private set

    private val hsv = floatArrayOf(0f, 1f, 1f)
    private val observers = ArrayList<(color: Int, fromUser: Boolean, isFinal: Boolean) -> Unit>()
    private val wheelPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val markPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3f
        setColor(Color.WHITE)
    }

    fun subscribe(observer: (color: Int, fromUser: Boolean, isFinal: Boolean) -> Unit) {
        observers.add(observer)
    }

    fun setInitialColor(initial: Int) {
        Color.colorToHSV(initial, hsv)
        // Brightness is forced to full so the marker lands on the wheel, yet color keeps the given
        // value, so a dark input colour stays dark until the next touch.
        hsv[2] = 1f
        color = initial
        invalidate()
        for (o in observers) o(color, false, true)
    }

    private fun radius() = minOf(width, height) / 2f

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        val cx = w / 2f
        val cy = h / 2f
        // Seven stops with hue falling from 360 to 0; the sweep runs clockwise on screen, so hue
        // rises anticlockwise, matching the angle computed in onTouchEvent.
        val hues = IntArray(7) { Color.HSVToColor(floatArrayOf((360 - it * 60) % 360f, 1f, 1f)) }
        val sweep = SweepGradient(cx, cy, hues, null)
        // White at the centre fading to clear at the rim, drawn over the hues, makes saturation
        // grow with distance; the radius is at least 1 because a radial gradient needs a positive
        // radius.
        val radial = RadialGradient(cx, cy, maxOf(radius(), 1f), Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP)
        wheelPaint.shader = ComposeShader(sweep, radial, PorterDuff.Mode.SRC_OVER)
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        canvas.drawCircle(cx, cy, radius(), wheelPaint)
        // Negated because screen y grows downward: hue 90 gives -90 degrees, so the marker sits
        // straight above the centre.
        val angle = Math.toRadians(-hsv[0].toDouble())
        val r = hsv[1] * radius()
        canvas.drawCircle(cx + (r * Math.cos(angle)).toFloat(), cy + (r * Math.sin(angle)).toFloat(), 8f, markPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val dx = event.x - width / 2f
        val dy = event.y - height / 2f
        // 色相按逆时针角度 (0..360)，饱和度为到圆心距离与半径之比，超出圆盘取边缘
        hsv[0] = ((Math.toDegrees(Math.atan2(-dy.toDouble(), dx.toDouble())) + 360) % 360).toFloat()
        hsv[1] = minOf(1f, Math.hypot(dx.toDouble(), dy.toDouble()).toFloat() / maxOf(radius(), 1f))
        color = Color.HSVToColor(hsv)
        invalidate()
        // Only a lift counts as final; a cancelled gesture is reported as not final.
        val isFinal = event.action == MotionEvent.ACTION_UP
        for (o in observers) o(color, true, isFinal)
        return true
    }
}
