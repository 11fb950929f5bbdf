/*
 * Skinnable view that outlines its bounds with four dashed 2-px lines, each drawing 10 px and
 * skipping 10 px, in the skin colour color_pic_border; applySkin re-reads that colour for both
 * paints and redraws.
 */
package com.fendatra.main.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.util.AttributeSet;

import com.fendatra.main.R;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatHelper;
import skin.support.widget.SkinCompatView;

/*
OSD框边框自定义view
 */
public class OsdBorderView extends SkinCompatView {

    private Paint dotLinePaint;
    /**
     * Stroke width of rectPaint; halfDiamondW is half of it.
     */
    private final float diamondW = 4;
    private final float halfDiamondW = diamondW / 2;
    private Paint fullLinePaint;
    private boolean isSelected = false;
    private Paint rectPaint;
    private Context mContext;

    private void initPaint() {
        dotLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotLinePaint.setStrokeWidth(2);  //设置画笔宽度
        // 设置虚线的样式
        float[] intervals = {10f,10f};
        PathEffect pathEffect = new DashPathEffect(intervals,0);

        dotLinePaint.setPathEffect(pathEffect);
        dotLinePaint.setAntiAlias(true);

        rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectPaint.setStrokeWidth(diamondW);  //设置画笔宽度
        rectPaint.setStyle(Paint.Style.STROKE);  //设置画笔模式为描边
        rectPaint.setAntiAlias(true);
        // Runs at the end because it sets the colour on both paints created above, and it needs
        // mContext, which the constructor assigns before calling initPaint.
        applyBorderColorResource();


    }

    public OsdBorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initPaint();

    }

    public OsdBorderView(Context context, AttributeSet attrs) {
        this(context, attrs,-1);

    }

    public OsdBorderView(Context context) {
        this(context, null);
    }

    private int viewWidth;
    private int viewHeight;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewHeight=getHeight();
        viewWidth = getWidth();
        // Each line is inset 1 px so the 2-px stroke centred on it covers pixels 0 to 2, inside
        // the view; the bottom and right lines mirror this at height − 1 and width − 1.
        canvas.drawLine(0,1,viewWidth,1,dotLinePaint);
        canvas.drawLine(0,viewHeight-1,viewWidth,viewHeight-1,dotLinePaint);
        canvas.drawLine(1,0,1,viewHeight,dotLinePaint);
        canvas.drawLine(viewWidth-1,0,viewWidth-1,viewHeight,dotLinePaint);

    }

    @Override
    public void applySkin() {
        super.applySkin();
        applyBorderColorResource();
        invalidate();
    }

    private void applyBorderColorResource() {
        int borderColorResId = SkinCompatHelper.checkResourceId(R.color.color_pic_border);
        // A zero id leaves both paints on their default colour.
        if (borderColorResId != 0) {
            int color = SkinCompatResources.getColor(mContext, borderColorResId);
            rectPaint.setColor(color);
            dotLinePaint.setColor(color);
        }
    }
}
