/*
 * Forwards a ViewPager's scroll offsets and page selections to a MagicIndicator through a page
 * change listener. Scroll state changes are not forwarded.
 */
package com.fendatra.main.view.magicindictor

import androidx.viewpager.widget.ViewPager

/**
 * Lets a MagicIndicator follow a ViewPager.
 */
object ViewPagerHelper {
    fun bind(magicIndicator: MagicIndicator, viewPager: ViewPager) {
        // The listener is added, not set, and never removed here, so binding the same pager twice
        // forwards each event twice.
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                magicIndicator.onPageScrolled(position, positionOffset)
            }

            override fun onPageSelected(position: Int) {
                magicIndicator.onPageSelected(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }
}
