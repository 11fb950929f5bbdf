/*
 * Image view that, while selected, draws a 2-pixel stroked rectangle over its bounds after the
 * image, using the skin colour color_pic_border, which is re-read and redrawn each time the skin
 * changes.
 */
package com.fendatra.main.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.fendatra.main.R;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatHelper;
import skin.support.widget.SkinCompatImageView;

public class BorderImageView extends SkinCompatImageView {

    private Paint fullLinePaint;
    /**
     * Starts true, so the border shows until setMSelected(false) is called.
     */
    private boolean isSelected = true;
    /**
     * Compared with each new value so that only a change triggers a redraw; starting false means a
     * first call with true still invalidates.
     */
    private boolean lastSelected = false;
    private Context mContext;

    private int borderColorResId = 0;

    private int viewWidth;
    private int viewHeight;

    private void initPaint() {
        fullLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fullLinePaint.setStrokeWidth(2);  //设置画笔宽度
        fullLinePaint.setStyle(Paint.Style.STROKE);  //设置画笔模式为描边
    }
    public BorderImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initPaint();
        // Must follow initPaint, because it sets the colour on the paint created there; mContext
        // is assigned just before for the same call.
        applyBorderColorResource();
    }

    public BorderImageView(Context context, AttributeSet attrs) {
        this(context, attrs,-1);

    }

    public BorderImageView(Context context) {
        this(context, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewHeight=getHeight();
        viewWidth = getWidth();

        if (isSelected){
            // The stroke is centred on the rectangle's edges, so half of its width lies beyond the
            // view's bounds.
            canvas.drawRect(0,0,viewWidth,viewHeight,fullLinePaint);
        }


    }

    public void setMSelected(Boolean mSelected) {
        this.isSelected = mSelected;
        if (lastSelected != mSelected ){
            invalidate();
            lastSelected = mSelected;
        }
       
    }

    @Override
    public void applySkin() {
        super.applySkin();
        applyBorderColorResource();
        invalidate();
    }

    private void applyBorderColorResource() {
        borderColorResId = SkinCompatHelper.checkResourceId(R.color.color_pic_border);
        // A zero id leaves the paint on its default colour.
        if (borderColorResId != 0) {
            int color = SkinCompatResources.getColor(mContext, borderColorResId);
            fullLinePaint.setColor(color);
        }
    }
}
