/*
 * Hosts one CommonNavigator filling the whole view and passes pager scroll and selection events on
 * to it; before a navigator is set, those calls do nothing.
 */
package com.fendatra.main.view.magicindictor

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The tab strip holder: shows its navigator and hands it the pager's moves.
 */
class MagicIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var navigator: CommonNavigator? = null

    fun setNavigator(navigator: CommonNavigator) {
        // Setting the same navigator again changes nothing; a different one replaces the old view.
        if (this.navigator === navigator) return
        removeAllViews()
        this.navigator = navigator
        addView(navigator, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun onPageScrolled(position: Int, positionOffset: Float) {
        navigator?.onPageScrolled(position, positionOffset)
    }

    fun onPageSelected(position: Int) {
        navigator?.onPageSelected(position)
    }
}
