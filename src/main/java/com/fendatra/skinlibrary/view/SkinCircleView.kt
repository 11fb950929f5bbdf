/*
 * Image view clipped to an oval, whose src is resolved again each time skinnableView runs. At
 * construction it records the src resource id from XML. Later it loads that id from app resources
 * under the default skin, or from the skin through SkinManager.
 */
package com.fendatra.skinlibrary.view

import android.content.Context
import android.graphics.Outline
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.fendatra.skinlibrary.R
import com.fendatra.skinlibrary.SkinManager
import com.fendatra.skinlibrary.core.ViewsMatch
import com.fendatra.skinlibrary.model.AttrsBean

/**
 * 圆形图片，图片随皮肤替换
 */
class SkinCircleView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs), ViewsMatch {

    private val attrsBean: AttrsBean = AttrsBean()

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.SkinnableImageView)
        attrsBean.saveViewResource(array, R.styleable.SkinnableImageView)
        array.recycle()
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // The oval spans the view's bounds, so only a square view is clipped to a circle.
                // A 100 by 60 px view gives an ellipse.
                outline.setOval(0, 0, view.width, view.height)
            }
        }
        // Without this the outline only shapes shadows, and the image would not be clipped.
        clipToOutline = true
    }

    override fun skinnableView() {
        val srcIdentifier = attrsBean.getViewResource(R.styleable.SkinnableImageView[R.styleable.SkinnableImageView_android_src])
        // With no src attribute in XML the image is left as it is.
        if (srcIdentifier > 0) {
            if (SkinManager.getInstance()!!.isDefaultSkin) {
                setImageDrawable(ContextCompat.getDrawable(context, srcIdentifier))
            } else {
                val obj = SkinManager.getInstance()!!.getBackgroundOrSrc(srcIdentifier)
                // A skin colour becomes a solid ColorDrawable, which the oval clip then shapes
                // into a coloured disc.
                if (obj is Int) setImageDrawable(ColorDrawable(obj)) else setImageDrawable(obj as Drawable)
            }
        }
    }
}
