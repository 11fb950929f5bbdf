/*
 * A RecyclerView whose background can be reapplied by the skin library. At construction the helper
 * loads the background from the XML attributes. applySkin asks the helper to reapply it, and
 * setBackgroundResource keeps the helper in step with resources set in code.
 */
package com.fendatra.main.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import skin.support.widget.SkinCompatBackgroundHelper
import skin.support.widget.SkinCompatSupportable

class SkinRecycleView(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr), SkinCompatSupportable {

    var mBackgroundTintHelper: SkinCompatBackgroundHelper

    init {
        mBackgroundTintHelper = SkinCompatBackgroundHelper(this)
        mBackgroundTintHelper.loadFromAttributes(attrs, defStyleAttr)
    }

    override fun applySkin() {
        mBackgroundTintHelper.applySkin()
    }

    override fun setBackgroundResource(resid: Int) {
        // The superclass call runs first so the view shows the resource, then the helper records
        // it for later skin switches.
        super.setBackgroundResource(resid)
        mBackgroundTintHelper.onSetBackgroundResource(resid)
    }
}
