/*
 * Lets an image view swap its android:src image when the skin changes. The constructor stores the
 * src resource id in an AttrsBean. skinnableView later looks that id up and shows either the app's
 * own drawable, under the default skin, or whatever SkinManager resolves it to. A colour result is
 * wrapped in a ColorDrawable, because setImageDrawable needs a Drawable.
 */
package com.fendatra.skinlibrary.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.fendatra.skinlibrary.R
import com.fendatra.skinlibrary.SkinManager
import com.fendatra.skinlibrary.core.ViewsMatch
import com.fendatra.skinlibrary.model.AttrsBean

class SkinnableImageView : AppCompatImageView, ViewsMatch {

    private val attrsBean: AttrsBean = AttrsBean()

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        // The one- and two-argument constructors pass defStyleAttr as 0, so no default style
        // attribute is consulted and values come only from attrs.
        val array = context.obtainStyledAttributes(attrs, R.styleable.SkinnableImageView, defStyleAttr, 0)
        attrsBean.saveViewResource(array, R.styleable.SkinnableImageView)
        array.recycle()
    }

    override fun skinnableView() {
        // Looks up the stored id by the src attribute's own id, taken from the styleable array at
        // the src index.
        val srcResourceId = R.styleable.SkinnableImageView[R.styleable.SkinnableImageView_android_src]
        val srcIdentifier = attrsBean.getViewResource(srcResourceId)
        // With no src recorded, the id is 0 and the image is left as it is.
        if (srcIdentifier > 0) {
            if (SkinManager.getInstance()!!.isDefaultSkin) {
                setImageDrawable(ContextCompat.getDrawable(context, srcIdentifier))
            } else {
                val obj = SkinManager.getInstance()!!.getBackgroundOrSrc(srcIdentifier)
                // An Int here is a colour, shown through a ColorDrawable.
                if (obj is Int) {
                    setImageDrawable(ColorDrawable(obj))
                } else {
                    setImageDrawable(obj as Drawable)
                }
            }
        }
    }

}
