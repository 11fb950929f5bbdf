/*
 * Item decoration for a row of items. Every item gets topSpace above and botSpace below. Every
 * item except the first gets midSpace on its left, so gaps appear only between items, and no item
 * gets any right offset.
 */
package com.fendatra.main.view

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class HrospaceItemDecoration(private val edgeSpace: Int, private val midSpace: Int,
                             private val topSpace: Int, private val botSpace: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        try {
            val itemCount = state.itemCount

            // An empty list gets no offsets.
            if (itemCount == 0) {
                return
            }

            // When the view has no adapter position, this is -1, which matches neither index case
            // and falls to the else branch.
            val index = parent.getChildAdapterPosition(view)
            when (index) {
                0 -> {
                    // first one
                    outRect.left = 0
                    outRect.top = topSpace
                    outRect.bottom=botSpace
                    outRect.right = 0
                }
                // With a single item, index 0 matches the first branch before this one, so that
                // item gets no left gap. For three items with midSpace 8, the left offsets are 0,
                // 8 and 8.
                itemCount - 1 -> {
                    outRect.left = midSpace
                    outRect.top=topSpace
                    outRect.bottom=botSpace
                    // last one
                    outRect.right = 0
                }
                else -> {
                    // normal one
                    outRect.left = midSpace
                    outRect.top=topSpace
                    outRect.bottom=botSpace
                    outRect.right = 0
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }

    }
}
