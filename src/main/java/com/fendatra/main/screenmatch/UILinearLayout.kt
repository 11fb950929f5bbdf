/*
 * Scales a LinearLayout's children and its own padding by the factors from UIUtils, so that sizes
 * written for one screen fit another. The scaling is applied once, on the first onMeasure, by
 * rewriting the children's LayoutParams and the padding in place.
 */
package com.fendatra.main.screenmatch

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import skin.support.widget.SkinCompatLinearLayout

open class UILinearLayout : SkinCompatLinearLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Guards the one-time scaling, because later measure passes would otherwise multiply the
     * already scaled values again.
     */
    private var flag = true
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // 只在首次测量时按屏幕比例缩放子View的尺寸、外边距以及自身内边距
        if(flag){
            flag = false
            val horizontalScaleValue = UIUtils.getInstance(context)!!.horizontalScaleValue
            val verticalScaleValue = UIUtils.getInstance(context)!!.verticalScaleValue
            for(i in 0 until childCount){
                val lp = getChildAt(i).layoutParams as LinearLayout.LayoutParams
                // Only positive sizes are scaled; MATCH_PARENT and WRAP_CONTENT are negative and
                // pass through. With a factor of 0.75, a width of 99 becomes 74 because toInt
                // truncates.
                if (lp.width > 0) lp.width = (lp.width * horizontalScaleValue).toInt()
                if (lp.height > 0) lp.height = (lp.height * verticalScaleValue).toInt()
                lp.leftMargin = (lp.leftMargin * horizontalScaleValue).toInt()
                lp.rightMargin = (lp.rightMargin * horizontalScaleValue).toInt()
                lp.topMargin = (lp.topMargin * verticalScaleValue).toInt()
                lp.bottomMargin = (lp.bottomMargin * verticalScaleValue).toInt()
            }
            // Margins are always scaled, even when they are zero. Children added after the first
            // measure are never scaled.
            setPadding((paddingLeft * horizontalScaleValue).toInt(),(paddingTop * verticalScaleValue).toInt(),
                    (paddingRight * horizontalScaleValue).toInt(),(paddingBottom *verticalScaleValue).toInt())
        }
    }
}
