/*
 * Pager tab title whose text colour blends between its selected and normal colours as pages
 * scroll, and which bolds the selected tab.
 */
package com.fendatra.main.view.magicindictor

import android.content.Context
import android.text.TextPaint

class ColorTransitionPagerTitleView(context: Context) : SimplePagerTitleView(context) {
    private val tp: TextPaint = paint


    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
        // leavePercent 0 keeps the selected colour, and 1 reaches the normal colour.
        setTextColor(ArgbEvaluatorHolder.eval(leavePercent, mSelectedColor, mNormalColor))
    }

    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
        setTextColor(ArgbEvaluatorHolder.eval(enterPercent, mNormalColor, mSelectedColor))
    }

    override fun onSelected(index: Int, totalCount: Int) {
        // Size stays 12f in both states, so only fake bold marks the selection.
        tp.isFakeBoldText = true
        setTextSize(12f)
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        tp.isFakeBoldText = false
        setTextSize(12f)
    }
}
