/*
 * Shows one tab title that switches between two colours as its page is selected or deselected. It
 * is centred on a single line, with padding on the left and right.
 */
package com.fendatra.main.view.magicindictor

import android.content.Context
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text tab title in the normal colour, or the selected colour while its page is shown.
 */
open class SimplePagerTitleView(context: Context) : AppCompatTextView(context), IPagerTitleView {
    /**
     * Both colours start at 0, which as a colour is fully transparent. They take effect only once
     * onSelected or onDeselected is called.
     */
    var mNormalColor = 0
    var mSelectedColor = 0

    /**
     * Setting a colour does not repaint the text; it picks up the colour at the next onSelected or
     * onDeselected.
     */
    var normalColor: Int
        get() = mNormalColor
        set(value) {
            mNormalColor = value
        }

    var selectedColor: Int
        get() = mSelectedColor
        set(value) {
            mSelectedColor = value
        }

    init {
        gravity = Gravity.CENTER
        // Ten density-independent pixels converted to pixels and truncated. At density 2.75 that
        // is 27.5, so 27 px on each side; top and bottom stay 0.
        val padding = (10 * context.resources.displayMetrics.density).toInt()
        setPadding(padding, 0, padding, 0)
        setSingleLine()
    }

    override fun onSelected(index: Int, totalCount: Int) {
        setTextColor(mSelectedColor)
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        setTextColor(mNormalColor)
    }

    /**
     * Scroll progress is ignored, so the colour changes only on select and deselect, with no blend
     * between them.
     */
    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
    }

    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
    }
}
