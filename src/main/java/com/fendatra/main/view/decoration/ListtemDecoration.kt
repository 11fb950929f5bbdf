package com.fendatra.main.view.decoration

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Vertical list spacing: space above every item but the first. itemHeight, when above 0, is the
 * height each item is given.
 */
class ListtemDecoration(private val itemHeight: Int, private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val index = parent.getChildAdapterPosition(view)
        if (itemHeight > 0) {
            view.layoutParams.height = itemHeight
        }
        outRect.top = if (index <= 0) 0 else space
    }
}
