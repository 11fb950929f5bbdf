/*
 * Lets a button repaint its background and text colour when the skin changes. Construction records
 * the resource ids behind android:background and android:textColor in an AttrsBean. skinnableView
 * reads those ids back and loads either the app's own resources, under the default skin, or
 * SkinManager's skinned counterparts. It relies on SkinManager.getInstance() being non-null.
 */
package com.fendatra.skinlibrary.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat

import com.fendatra.skinlibrary.R
import com.fendatra.skinlibrary.SkinManager
import com.fendatra.skinlibrary.core.ViewsMatch
import com.fendatra.skinlibrary.model.AttrsBean

class SkinnableButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = androidx.appcompat.R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr), ViewsMatch {

    private var attrsBean = AttrsBean()

    init {
        // The style lookup uses defStyleAttr as given, which is the theme's buttonStyle when the
        // default constructor argument is used.
        val array = context.obtainStyledAttributes(attrs, R.styleable.SkinnableButton, defStyleAttr, 0)
        // Copies the resource ids out of the typed array so they are still available after the
        // array is recycled on the next line.
        attrsBean.saveViewResource(array, R.styleable.SkinnableButton);
        array.recycle()
    }


    override fun skinnableView() {
        // Indexing the styleable array gives the attribute id itself, and that id is the key
        // getViewResource is queried with.
        val backgroundResourceId = R.styleable.SkinnableButton[R.styleable.SkinnableButton_android_background]
        val backgroundIdentifier = attrsBean.getViewResource(backgroundResourceId)
        // An id of 0 or less means no background was recorded, so the current background is kept.
        if (backgroundIdentifier > 0) {
            if (SkinManager.getInstance()!!.isDefaultSkin) {
                setBackgroundDrawable(ContextCompat.getDrawable(context, backgroundIdentifier))
            } else {
                val obj = SkinManager.getInstance()!!.getBackgroundOrSrc(backgroundIdentifier)
                // The skin can resolve the id to a colour Int instead of a Drawable, and any other
                // result is cast to Drawable.
                if (obj is Int) {
                    setBackgroundColor(obj)
                } else {
                    setBackgroundDrawable(obj as Drawable)
                }
            }
        }

        val textColorResourceId = R.styleable.SkinnableButton[R.styleable.SkinnableButton_android_textColor]
        val textColorId = attrsBean.getViewResource(textColorResourceId)
        // As with the background, a missing text colour id (0 or less) leaves the current text
        // colour unchanged.
        if (textColorId > 0) {
            if (SkinManager.getInstance()!!.isDefaultSkin) {
                setTextColor(ContextCompat.getColorStateList(context, textColorId))
            } else {
                setTextColor(SkinManager.getInstance()!!.getColorStateList(textColorId))
            }
        }

    }



}
