/*
 * Gives every cell outside the first column a left offset and every cell past the first row a top
 * offset. With 3 spans, index 4 is in column 1 of row 1, so it gets both gaps; a layout manager
 * that is not a GridLayoutManager counts as one column.
 */
package com.fendatra.main.view.decoration

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Gaps between the cells of a grid: horizontalSpace between columns, verticalSpace between rows,
 * none on the outer edges.
 */
class GridItemDecoration(private val horizontalSpace: Int, private val verticalSpace: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val index = parent.getChildAdapterPosition(view)
        // A view without an adapter position (-1) gets no offsets.
        if (index < 0) return
        outRect.left = if (index % spanCount == 0) 0 else horizontalSpace
        outRect.top = if (index < spanCount) 0 else verticalSpace
    }
}
