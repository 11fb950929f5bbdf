/*
 * Gives a DrawerLayout a skin-aware background through the skin-support background helper, which
 * reads the background attributes once during construction and re-applies them whenever applySkin
 * is called.
 */
package com.fendatra.skinlibrary.view

import android.content.Context
import android.util.AttributeSet

import androidx.drawerlayout.widget.DrawerLayout

import skin.support.widget.SkinCompatBackgroundHelper
import skin.support.widget.SkinCompatSupportable

class SkinDrawerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1) : DrawerLayout(context, attrs, defStyleAttr),SkinCompatSupportable{

    private var mBackgroundTintHelper: SkinCompatBackgroundHelper? = SkinCompatBackgroundHelper(this)
    init {
        // Reads the XML background attributes now so that later applySkin calls have a resource to
        // resolve; defStyleAttr is -1 when the shorter constructors are used.
        mBackgroundTintHelper!!.loadFromAttributes(attrs,defStyleAttr)
    }

    override fun applySkin() {
        if (null != mBackgroundTintHelper) {
            mBackgroundTintHelper!!.applySkin()
        }
    }

    override fun isInEditMode(): Boolean{
        return true
    }
}
