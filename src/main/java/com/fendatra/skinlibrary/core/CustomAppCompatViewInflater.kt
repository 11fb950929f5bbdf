/*
 * Creates skinnable replacements for a fixed set of widget tag names. A caller sets name and
 * attrs, then calls autoMatch. It returns a skinnable view for ImageView, TextView, RecyclerView,
 * Button, LinearLayout, RelativeLayout or CustomCircleView, and null for any other name or a null
 * name. Every view is built with the context passed to the constructor, not a per-call context.
 */
package com.fendatra.skinlibrary.core

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.app.AppCompatViewInflater
import com.fendatra.skinlibrary.view.SkinCircleView
import com.fendatra.skinlibrary.view.SkinnableButton
import com.fendatra.skinlibrary.view.SkinnableImageView
import com.fendatra.skinlibrary.view.SkinnableLinearLayout
import com.fendatra.skinlibrary.view.SkinnableRelativeLayout
import com.fendatra.skinlibrary.view.SkinnableTextView
import com.fendatra.skinlibrary.widget.SkinRecycleView

/**
 * 这里对原有的matchable view进行重载
 * 按名称创建对应的可换肤View
 */
class CustomAppCompatViewInflater(private val context: Context) : AppCompatViewInflater() {

    /**
     * Mutable state shared between calls: set both before each autoMatch, or values left from the
     * previous call are used.
     */
    var name: String? = null
    var attrs: AttributeSet? = null
    public fun autoMatch(): View? {
        var view: View? = null
        // The local copy lets the null check smart-cast; the branches still read this.name!! for
        // the error message.
        val name=name
        if (name != null) {
            // Names must match exactly, so a fully qualified tag such as "android.widget.TextView"
            // or "androidx.recyclerview.widget.RecyclerView" matches no branch and gives null.
            when (name) {
                "ImageView" -> {
                    view =
                        SkinnableImageView(context, attrs)
                    verifyNotNull(view, this.name!!)
                }
                "TextView" -> {
                    view =
                        SkinnableTextView(context, attrs)
                    verifyNotNull(view, this.name!!)
                }
                "RecyclerView" -> {
                    view = SkinRecycleView(
                        context,
                        attrs)
                    verifyNotNull(view, this.name!!)
                }
                "Button" -> {
                    view =
                        SkinnableButton(context, attrs)
                    verifyNotNull(view, this.name!!)
                }
                "LinearLayout" -> {
                    view = SkinnableLinearLayout(
                        context,
                        attrs)
                    verifyNotNull(view, this.name!!)
                }
                "RelativeLayout" -> {
                    view = SkinnableRelativeLayout(
                        context,
                        attrs)
                    verifyNotNull(view, this.name!!)
                }
                "CustomCircleView" -> {
                    view =
                        SkinCircleView(context, attrs)
                    verifyNotNull(view, this.name!!)
                }
            }
        }
        return view
    }

    /**
     * Throws IllegalStateException naming this inflater class and the tag when view is null.
     */
    private fun verifyNotNull(view: View?, name: String) {
        if (view == null) {
            throw IllegalStateException(
                this::class.java.name + " asked to inflate view for <" + name + ">, but returned null")
        }
    }

}
