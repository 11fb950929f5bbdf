/*
 * Lets a RelativeLayout repaint its background when the skin changes. The three-argument
 * constructor, which the shorter ones chain into, stores the android:background resource id in an
 * AttrsBean. skinnableView turns that id into either the app's own drawable, under the default
 * skin, or SkinManager's skinned value, which may be a colour or a Drawable.
 */
package com.fendatra.skinlibrary.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.fendatra.skinlibrary.R
import com.fendatra.skinlibrary.SkinManager
import com.fendatra.skinlibrary.core.ViewsMatch
import com.fendatra.skinlibrary.model.AttrsBean

class SkinnableRelativeLayout : RelativeLayout, ViewsMatch {

    private val attrsBean: AttrsBean = AttrsBean()

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        // defStyleAttr is 0 when the shorter constructors are used, so only attrs supply the
        // background.
        val array = context.obtainStyledAttributes(
            attrs, R.styleable.SkinnableRelativeLayout, defStyleAttr, 0
        )
        attrsBean.saveViewResource(array, R.styleable.SkinnableRelativeLayout)
        array.recycle()
    }

    override fun skinnableView() {
        // The styleable entry at the background index is the attribute id that the saved resource
        // id is looked up by.
        val backgroundResourceId =
            R.styleable.SkinnableRelativeLayout[R.styleable.SkinnableRelativeLayout_android_background]
        val backgroundIdentifier = attrsBean.getViewResource(backgroundResourceId)
        // If no background was declared, the id is 0 or less and the layout keeps its current
        // background.
        if (backgroundIdentifier > 0) {
            if (SkinManager.getInstance()!!.isDefaultSkin) {
                background = ContextCompat.getDrawable(context, backgroundIdentifier)
            } else {
                val obj = SkinManager.getInstance()!!.getBackgroundOrSrc(backgroundIdentifier)
                // An Int from the skin is a colour and is applied directly, while any other result
                // is cast to Drawable.
                if (obj is Int) {
                    setBackgroundColor(obj)
                } else {
                    background = obj as Drawable
                }
            }
        }
    }
}
