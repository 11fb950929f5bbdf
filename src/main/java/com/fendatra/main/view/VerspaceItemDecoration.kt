/*
 * Sets only top and bottom offsets on each item. With three items, item 0 gets edgeSpace on top,
 * items 1 and 2 get midSpace, and item 2 also gets bottomSpace below; a single item gets both
 * edgeSpace and bottomSpace.
 */
package com.fendatra.main.view

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Vertical list spacing: edgeSpace above the first item, midSpace above every later one and
 * bottomSpace below the last.
 */
class VerspaceItemDecoration(private val edgeSpace: Int, private val midSpace: Int,
                             private val bottomSpace: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val itemCount = state.itemCount
        if (itemCount == 0) {
            return
        }
        val index = parent.getChildAdapterPosition(view)
        outRect.top = if (index == 0) edgeSpace else midSpace
        outRect.bottom = if (index == itemCount - 1) bottomSpace else 0
    }
}
