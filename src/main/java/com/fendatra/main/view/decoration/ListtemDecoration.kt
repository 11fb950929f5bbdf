/*
 * Sets only top offsets: with topSpace 20 and space 8, row 0 sits 20 below the list top and each
 * later row sits 8 below the one before.
 */
package com.fendatra.main.view.decoration

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * Vertical list spacing: the first row gets topSpace above it, every later row gets space above it.
 */
class ListtemDecoration(private val topSpace: Int, private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val index = parent.getChildAdapterPosition(view)
        if (index < 0) return
        outRect.top = if (index == 0) topSpace else space
    }
}
