/*
 * A RecyclerView that joins skin switching: at construction a background helper reads its
 * attributes, and each applySkin call forwards to that helper to reload the background for the
 * current skin.
 */
package com.fendatra.skinlibrary.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import skin.support.widget.SkinCompatBackgroundHelper
import skin.support.widget.SkinCompatSupportable

/**
 * @Description:
 * 换肤的RecycleView
 */
class SkinRecycleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = -1) :
        RecyclerView(context, attrs, defStyle), SkinCompatSupportable {
    var mBackgroundTintHelper: SkinCompatBackgroundHelper? = null

    init {
        mBackgroundTintHelper = SkinCompatBackgroundHelper(this)
        mBackgroundTintHelper!!.loadFromAttributes(attrs, defStyle)
    }

    override fun applySkin() {
        // The null check matters only if the field is cleared after init.
        if (mBackgroundTintHelper != null) {
            mBackgroundTintHelper!!.applySkin()
        }
    }
}
