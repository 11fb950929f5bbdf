/*
 * Draws a dashed grid over a skinnable frame layout and hosts two groups of draggable children:
 * sign views and OSD views. Grid counts come from setOutLookStyle or resetView. Cell sizes are
 * derived in resetView and onSizeChanged from the view size minus the line widths, and onDraw
 * places lines from those sizes. Adding a sign view raises the OSD views again so they stay above
 * it. applySkin re-reads the line colour and redraws.
 */
package com.fendatra.main.home.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import com.fendatra.main.R
import com.fendatra.main.home.NewDragScaleView
import skin.support.content.res.SkinCompatResources
import skin.support.widget.SkinCompatFrameLayout
import skin.support.widget.SkinCompatHelper
import skin.support.widget.SkinCompatSupportable

class ScreeFrameLayout(context: Context, attrs: AttributeSet?): SkinCompatFrameLayout(context, attrs), SkinCompatSupportable {
    /**
     * Sets the vertical lines: onDraw draws rowsCount - 1 of them, spaced by spaceItemW.
     */
    var rowsCount = 0//行数
        private set
    /**
     * Sets the horizontal lines: onDraw draws colsCount - 1 of them, spaced by spaceItemH.
     */
    var colsCount = 0//列数
        private set
    private var mwidth = 0f//宽度
    private var mheight = 0f//高度
    /**
     * Scratch coordinates, rewritten for each line drawn in onDraw.
     */
    private var mX = 0f
    private var mY = 0f
    private var spaceItemW = 0f//每列的宽度
    private var spaceItemH = 0f//每行的高度
    private var linePaint = Paint(Paint.ANTI_ALIAS_FLAG) //画线的画笔
    /**
     * Subtracted from the total size when cell sizes are computed, so n cells plus n - 1 lines
     * fill the view exactly.
     */
    private var strokeWidth = 0.5f//线宽
    private var lineColorResId = 0    // 线段颜色
    /**
     * Both lists are kept in step with the layout's children by the add, remove and clear methods
     * below.
     */
    private var signViewList = ArrayList<NewDragScaleView>()
    private var osdViewList = ArrayList<OsdDragScaleView>()

    /**
     * Cached by bingOsdToFront and the setters; clearOsdView does not reset them.
     */
    private var mOsdTextView:OsdDragScaleView? = null
    private var mOsdPicView:OsdDragScaleView? = null

    fun getMOsdTextView():OsdDragScaleView?{
        return mOsdTextView
    }
    fun setMOsdTextView(mTextView:OsdDragScaleView?){
        mOsdTextView = mTextView
    }

    fun getMOsdPicView():OsdDragScaleView?{
        return mOsdPicView
    }
    fun setMOsdPicView(mPicView:OsdDragScaleView?){
        mOsdPicView = mPicView
    }


    init {
        linePaint.strokeWidth = strokeWidth
        linePaint.isAntiAlias = true;
        //实线部分长度，虚线部分长度
        linePaint.pathEffect = DashPathEffect(floatArrayOf(5f, 5f), 0f)
        // Runs after the dash effect is set; if the colour resource cannot be resolved, the paint
        // keeps its default colour.
        applyLineColorResource()

    }


    override fun onDraw(canvas: Canvas) {
        //画行
        if (rowsCount >= 0 && colsCount >= 0) {
            // Counts of 0 or 1 leave this loop empty, so no line is drawn.
            for (i in 1 until colsCount) {
                //防止线宽白边
                mY = i * (spaceItemH + strokeWidth) - strokeWidth
                canvas.drawLine(0f, mY, mwidth, mY, linePaint)
            }//列
            for (i in 1 until rowsCount) {
                //防止线宽白边
                mX = i * (spaceItemW + strokeWidth) - strokeWidth
                canvas.drawLine(mX, 0f, mX, mheight, linePaint)
            }
        }
        // The grid is drawn in onDraw, and children are drawn after it, so child views appear over
        // the lines.
        super.onDraw(canvas)
    }

    /**
     * 新添加OSD签字View,文字或图像
     */
    fun addOsdView(osdDragScaleView: OsdDragScaleView,params: LayoutParams){
        osdViewList.add(osdDragScaleView)
        addView(osdDragScaleView,params)
    }

    fun removeOsdView(osdDragScaleView: OsdDragScaleView){
        osdViewList.remove(osdDragScaleView)
        removeView(osdDragScaleView)
    }

    //获取OSD文字的view
    fun getOsdTextView():OsdDragScaleView?{
        for(osdView in osdViewList){
            if(!osdView.isPicOsd()){
                return osdView
            }
        }
        return null
    }

    //获取OSD图片的view
    fun getOsdPicView():OsdDragScaleView?{
        for(osdView in osdViewList){
            if(osdView.isPicOsd()){
                return osdView
            }
        }
        return null
    }

    //清空所有OSD签字
    fun clearOsdView(){
        // Detaches each OSD view before emptying the list; mOsdTextView and mOsdPicView keep their
        // last values.
        for (osdView in osdViewList){
            removeView(osdView)
        }
        osdViewList.clear()
    }

    /**
     * 新添加签字View,文字或图像
     */
    fun addSignView(newDragScaleView: NewDragScaleView,params: LayoutParams){
        signViewList.add(newDragScaleView)
        addView(newDragScaleView,params)
        bingOsdToFront()//保证OSD签字永远在前面
    }

    /**
     * 移除签字View
     */
    fun removeSignView(view: NewDragScaleView) {
        signViewList.remove(view)
        removeView(view)
    }

    /**
     * 清除所有签字view
     */
    fun clearSignView(){
        for(view in signViewList){
            removeView(view)
        }
        signViewList.clear()
    }

    /**
     * 获取当前签字view
     */
    fun getSignViews():ArrayList<NewDragScaleView>{
        // Returns the live list, so callers that modify it change what clearSignView removes.
        return signViewList
    }

    //竟OSD视图置于上层，不能被覆盖
    fun bingOsdToFront(){
        // If several OSD views match, the last one in the list wins; an empty list leaves the
        // cached fields unchanged.
        for (osdView in osdViewList){
            if(osdView.isPicOsd()){
                mOsdPicView = osdView
            }else{
                mOsdTextView = osdView
            }
        }

        mOsdPicView?.bringToFront()
        // Raised after the picture view, so the text view ends up topmost.
        mOsdTextView?.bringToFront()
    }

    /**
     * 重新设置界面模式
     */
    fun resetView(rows: Int, cols: Int) {
        // A zero count keeps the previous counts and skips invalidate; it only widens the cells to
        // the full view.
        if (rows != 0 && cols != 0) {
            rowsCount = rows
            colsCount = cols
            //所有格子总宽度，需要减去线宽宽度
            spaceItemW = (mwidth- strokeWidth * (rowsCount - 1)) / rowsCount
            spaceItemH = (mheight- strokeWidth * (colsCount - 1)) / colsCount

            invalidate()
        } else {
            spaceItemW = mwidth
            spaceItemH = mheight
        }

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mwidth = w.toFloat()
        mheight = h.toFloat()

        // Recomputes cell sizes with the stored counts; until counts are set, the single cell is
        // the whole view.
        if (rowsCount != 0 && colsCount != 0) {
            spaceItemW = (mwidth - strokeWidth * (rowsCount - 1)) / rowsCount
            spaceItemH = (mheight - strokeWidth * (colsCount - 1)) / colsCount
        } else {
            spaceItemW = mwidth
            spaceItemH = mheight
        }

    }

    /**
     * 设置横行竖列数
     */
    fun setOutLookStyle(mrow: Int, mcol: Int) {
        // Stores the counts and redraws without recomputing spaceItemW or spaceItemH, which only
        // resetView or onSizeChanged refresh.
        rowsCount = mrow
        colsCount = mcol
        invalidate()//创建后刷新UI
    }
    // 从颜色资源文件变更皮肤
    private fun applyLineColorResource() {
        // checkResourceId maps the colour id through the skin library; INVALID_ID means no colour
        // is applied.
        lineColorResId = SkinCompatHelper.checkResourceId(R.color.color_screen_line)
        if (lineColorResId != SkinCompatHelper.INVALID_ID) {
            val color = SkinCompatResources.getColor(context, lineColorResId)
            linePaint.color = color
        }
    }

    /**
     * Called when the skin changes: it resolves the line colour again and redraws so the grid
     * takes the new colour.
     */
    override fun applySkin() {
        super.applySkin()
        applyLineColorResource()
        invalidate()
    }

}
