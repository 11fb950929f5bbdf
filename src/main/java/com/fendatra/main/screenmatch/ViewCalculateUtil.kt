/*
 * Rescales a view's layout size, margins and text size for the current screen by sending each
 * given number through UIUtils.getInstance(context) before it is applied. Each layout method casts
 * the view's existing params to the parent's type, changes them in place and then assigns them
 * back to the view. Widths and left/right margins go through getWidth, while heights, top/bottom
 * margins and text size go through getHeight. The view must already be attached to the matching
 * parent type, or at least hold params of that type.
 */
package com.fendatra.main.screenmatch

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

/**
 * 视图计算通用类
 */
object ViewCalculateUtil {
    /**
     * framelayout的属性
     * @param view 需要设置属性的视图
     * @param width 需要的宽   -1----match_parent -2---wrap_content  正数---自定义
     * @param height 需要的高   -1----match_parent -2---wrap_content  正数---自定义
     * @param topMargin 上间距
     * @param bottomMargin 下间距
     * @param lefMargin 左间距
     * @param rightMargin 右间距
     */
    fun setFrameLayoutParam(view: View, width: Int, height: Int, topMargin: Int, bottomMargin: Int, lefMargin: Int,
                              rightMargin: Int) {
        // The cast throws ClassCastException if the view's params are not
        // FrameLayout.LayoutParams, so the view must sit in a FrameLayout or have had such params
        // set already.
        val params : FrameLayout.LayoutParams = view.layoutParams as FrameLayout.LayoutParams
        val context = view.context
        // Only -1 (MATCH_PARENT) and -2 (WRAP_CONTENT) are kept as they are. Any other value,
        // including 0 or other negatives, is scaled: width 100 becomes getWidth(100), while width
        // -2 stays WRAP_CONTENT.
        if (width == -1 || width == -2 || width == ViewGroup.LayoutParams.MATCH_PARENT) {
            params.width = width
        } else {
            params.width = UIUtils.getInstance(context)!!.getWidth(width)
        }
        // Same rule as the width, but a scaled height goes through getHeight instead.
        if (height == -1 || height == -2 || height == ViewGroup.LayoutParams.MATCH_PARENT) {
            params.height = height
        } else {
            params.height = UIUtils.getInstance(context)!!.getHeight(height)
        }
        // Vertical margins scale on the height axis and horizontal margins on the width axis, so
        // one design number can give different pixel margins on each side.
        params.topMargin = UIUtils.getInstance(context)!!.getHeight(topMargin)
        params.bottomMargin = UIUtils.getInstance(context)!!.getHeight(bottomMargin)
        params.leftMargin = UIUtils.getInstance(context)!!.getWidth(lefMargin)
        params.rightMargin = UIUtils.getInstance(context)!!.getWidth(rightMargin)

        // Assigning the params back is needed because they were only changed in place; the View
        // setter then requests a new layout.
        view.layoutParams= params
    }

    /**
     * 设置textview大小
     * @param view  TextView
     * @param size 字体大小
     */
    fun setTextSize(view: TextView, size: Int) {
        val context = view.context
        // The size is scaled on the height axis and applied in raw pixels, so the system's font
        // scaling and density conversion do not act on it again.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                UIUtils.getInstance(context)!!.getHeight(size).toFloat())
    }

    /**
     * linearlayout的属性
     * @param view 需要设置属性的视图
     * @param width 需要的宽   -1----match_parent -2---wrap_content  正数---自定义
     * @param height 需要的高   -1----match_parent -2---wrap_content  正数---自定义
     * @param topMargin 上间距
     * @param bottomMargin 下间距
     * @param lefMargin 左间距
     * @param rightMargin 右间距
     */
    fun setLinearLayoutParam(view: View, width: Int, height: Int, topMargin: Int?=0, bottomMargin: Int?=0, lefMargin: Int?=0,
                              rightMargin: Int?=0) {
        // Needs LinearLayout.LayoutParams, with the same cast precondition as the FrameLayout
        // method.
        val params : LinearLayout.LayoutParams= view.layoutParams as LinearLayout.LayoutParams

        val context = view.context
        // -1 and -2 pass through unchanged; every other width is sent to getWidth.
        if (width == -1 || width == -2 || width == ViewGroup.LayoutParams.MATCH_PARENT) {
            params.width = width
        } else {
            params.width = UIUtils.getInstance(context)!!.getWidth(width)
        }
        if (height == -1 || height == -2 || height == ViewGroup.LayoutParams.MATCH_PARENT) {
            params.height = height
        } else {
            params.height = UIUtils.getInstance(context)!!.getHeight(height)
        }
        params.topMargin = if (topMargin != null) UIUtils.getInstance(context)!!.getHeight(topMargin) else null!!
        params.bottomMargin = if (bottomMargin!= null) UIUtils.getInstance(context)!!.getHeight(bottomMargin) else null!!
        params.leftMargin = if (lefMargin != null) UIUtils.getInstance(context)!!.getWidth(lefMargin) else null!!
        params.rightMargin = if (rightMargin != null) UIUtils.getInstance(context)!!.getWidth(rightMargin) else null!!

        view.layoutParams = params
    }

    /**
     * relativelayout的属性
     * @param view 需要设置属性的视图
     * @param width 需要的宽   -1----match_parent -2---wrap_content  正数---自定义
     * @param height 需要的高   -1----match_parent -2---wrap_content  正数---自定义
     * @param topMargin 上间距
     * @param bottomMargin 下间距
     * @param lefMargin 左间距
     * @param rightMargin 右间距
     */
    fun setRelativeLayoutParam(view: View, width: Int, height: Int, topMargin: Int=0, bottomMargin: Int=0, lefMargin: Int=0,
                              rightMargin: Int=0) {
        // With the defaults, every margin is 0, which is still passed through getHeight or
        // getWidth instead of being set directly.
        val params = view.layoutParams as RelativeLayout.LayoutParams
        val context = view.context
        if (width == -1 || width == -2 || width == ViewGroup.LayoutParams.MATCH_PARENT) {
            params.width = width
        } else {
            params.width = UIUtils.getInstance(context)!!.getWidth(width)
        }
        if (height == -1 || height == -2 || height == ViewGroup.LayoutParams.MATCH_PARENT) {
            params.height = height
        } else {
            params.height = UIUtils.getInstance(context)!!.getHeight(height)
        }

        // The top and bottom margins use the height axis and the left and right margins use the
        // width axis, the same split as in the other layout methods.
        params.topMargin = UIUtils.getInstance(context)!!.getHeight(topMargin)
        params.bottomMargin = UIUtils.getInstance(context)!!.getHeight(bottomMargin)
        params.leftMargin = UIUtils.getInstance(context)!!.getWidth(lefMargin)
        params.rightMargin = UIUtils.getInstance(context)!!.getWidth(rightMargin)
        // Reassigning the params makes the view lay out again with the new values.
        view.layoutParams= params
    }

}
