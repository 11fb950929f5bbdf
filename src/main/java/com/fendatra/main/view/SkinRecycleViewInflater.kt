/*
 * A skin-layout inflater that creates a SkinRecycleView wherever a layout names the AndroidX
 * RecyclerView, and returns null for any other tag.
 */
package com.fendatra.main.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import skin.support.app.SkinLayoutInflater

class SkinRecycleViewInflater : SkinLayoutInflater {
    override fun createView(context: Context, name: String?, attrs: AttributeSet): View? {
        // The match is on the exact fully qualified class name, so short names or subclass tags
        // are not replaced.
        return when (name) {
            "androidx.recyclerview.widget.RecyclerView" -> {
                SkinRecycleView(context, attrs)
            }
            else -> {
                null
            }
        }
    }

}
