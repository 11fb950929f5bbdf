/*
 * Receives the position, the fraction scrolled toward the next page, and the laid-out title views
 * to measure.
 */
package com.fendatra.main.view.magicindictor

import android.view.View

/**
 * The mark under the tab titles; it follows the pager between the titles' places.
 */
interface IPagerIndicator {
    fun onPageScrolled(position: Int, positionOffset: Float, titles: List<View>)
}
