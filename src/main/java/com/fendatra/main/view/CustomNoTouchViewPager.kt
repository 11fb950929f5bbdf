/*
 * View pager that ignores all touch input. Both handlers return false, so swipes never change the
 * page and events go to the children instead; pages change only from code.
 */
package com.fendatra.main.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class CustomNoTouchViewPager : ViewPager {

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return false
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return false
    }
}
