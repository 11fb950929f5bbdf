/*
 * Draws a rectangular border around a signal window view in the skin's border colour: 1 pixel wide
 * normally and 4 after setMSelected(true). The colour is read at construction and again on every
 * applySkin, and the view is then redrawn, so a skin change repaints the border.
 */
package com.fendatra.main.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.fendatra.main.R;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatHelper;
import skin.support.widget.SkinCompatView;

/*
信号窗口边框自定义view: 选中时画粗边框
 */
public class ScreenBorderView extends SkinCompatView {

    private Paint linePaint;
    private boolean mSelected = false;
    private Context mContext;

    public ScreenBorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        applyBorderColorResource();
    }

    public ScreenBorderView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ScreenBorderView(Context context) {
        this(context, null);
    }

    public void setMSelected(boolean selected) {
        mSelected = selected;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = mSelected ? 4 : 1;
        linePaint.setStrokeWidth(w);
        // The stroke is centred on the rectangle's edges, so insetting by half its width keeps the
        // whole line inside the view: when selected, with width 4, the rectangle runs from 2 to
        // the width minus 2.
        canvas.drawRect(w / 2, w / 2, getWidth() - w / 2, getHeight() - w / 2, linePaint);
    }

    @Override
    public void applySkin() {
        super.applySkin();
        applyBorderColorResource();
        invalidate();
    }

    private void applyBorderColorResource() {
        int borderColorResId = SkinCompatHelper.checkResourceId(R.color.color_pic_border);
        // A zero id leaves the paint's current colour, which before any skin colour is the Paint
        // default.
        if (borderColorResId != 0) {
            linePaint.setColor(SkinCompatResources.getColor(mContext, borderColorResId));
        }
    }
}
