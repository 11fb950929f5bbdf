/*
 * Asks its adapter for one title view per page and an optional indicator, and lays the indicator
 * over the titles in a frame of the same size inside a horizontal scroll view. Setting an adapter,
 * or a change reported by it, rebuilds everything through build. A host forwards pager events to
 * onPageScrolled and onPageSelected, which pass them on to the indicator and the titles. The
 * titles must also implement IPagerTitleView.
 */
package com.fendatra.main.view.magicindictor

import android.content.Context
import android.database.DataSetObserver
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout

/**
 * A scrolling row of tab titles from its adapter, with the adapter's indicator drawn over them.
 */
class CommonNavigator(context: Context) : FrameLayout(context) {
    private val titleContainer = LinearLayout(context)
    private val indicatorContainer = FrameLayout(context)
    private val titles = ArrayList<View>()
    private var indicator: IPagerIndicator? = null
    private var selectedIndex = 0

    private val observer = object : DataSetObserver() {
        override fun onChanged() {
            build()
        }
    }

    var adapter: CommonNavigatorAdapter? = null
        set(value) {
            // The old adapter is unregistered first, so its later changes no longer rebuild this
            // navigator.
            field?.unregisterDataSetObserver(observer)
            field = value
            value?.registerDataSetObserver(observer)
            build()
        }

    init {
        val scroll = HorizontalScrollView(context)
        scroll.isHorizontalScrollBarEnabled = false
        val content = FrameLayout(context)
        content.addView(titleContainer, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        content.addView(indicatorContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // The content wraps its width so the scroll view can scroll once the titles are wider than
        // the bar.
        scroll.addView(content, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        addView(scroll, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    private fun build() {
        titleContainer.removeAllViews()
        indicatorContainer.removeAllViews()
        titles.clear()
        val adapter = adapter ?: return
        val count = adapter.getCount()
        for (i in 0 until count) {
            val title = adapter.getTitleView(context, i) as View
            titleContainer.addView(title, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
            titles.add(title)
        }
        indicator = adapter.getIndicator(context)
        (indicator as? View)?.let { indicatorContainer.addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
        // A selection past the new end falls back to the first tab: selected 4 with 3 titles
        // becomes 0.
        if (selectedIndex >= count) selectedIndex = 0
        onPageSelected(selectedIndex)
        // Posted because the titles have no left and right until laid out, and the indicator
        // places itself from them.
        post { onPageScrolled(selectedIndex, 0f) }
    }

    fun onPageScrolled(position: Int, positionOffset: Float) {
        indicator?.onPageScrolled(position, positionOffset, titles)
        val count = titles.size
        val next = position + 1
        // Only a partial scroll with a following title updates the pair being left and entered;
        // the direction is always reported as left to right.
        if (positionOffset > 0 && next < count) {
            (titles[position] as IPagerTitleView).onLeave(position, count, positionOffset, true)
            (titles[next] as IPagerTitleView).onEnter(next, count, positionOffset, true)
        }
    }

    fun onPageSelected(position: Int) {
        selectedIndex = position
        for ((i, title) in titles.withIndex()) {
            if (i == position) (title as IPagerTitleView).onSelected(i, titles.size)
            else (title as IPagerTitleView).onDeselected(i, titles.size)
        }
    }
}
