/*
 * A clickable box inflated from view_uiinputbox, which must contain tv_content and iv_mostright;
 * both views are exposed so the caller can set the text and the arrow.
 */
package com.fendatra.main.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.fendatra.main.R
import com.fendatra.main.screenmatch.UIUtils

/**
 * 下拉选择框：当前选项文字与右侧箭头，点击由使用者弹出下拉列表
 */
class UIInputBox(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    val textView: TextView
    val mostRightImg: ImageView

    init {
        inflate(context, R.layout.view_uiinputbox, this)
        textView = findViewById(R.id.tv_content)
        mostRightImg = findViewById(R.id.iv_mostright)
        isClickable = true
    }

    //按设计稿宽度 (px) 设置宽度
    fun resetWidth(width: Int) {
        // Needs existing layout params, so call it after the view has a parent; on a 1920-wide
        // screen a design width of 200 becomes 375.
        val lp = layoutParams
        lp.width = UIUtils.getInstance(context)!!.getWidth(width)
        layoutParams = lp
    }
}
