/*
 * Skinnable spinner that draws a translucent full circle and, on top, a 100-degree arc in the skin
 * colour. startAnim replaces any running animator with one that sweeps a fraction from 0 to 1
 * every second, repeating forever. It maps that fraction to the arc's start angle and invalidates
 * on each frame; stopAnim cancels it. onMeasure fixes the square side and the arc's bounding
 * rectangle that onDraw uses, and applySkin re-reads the colour.
 */
package com.fendatra.main.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.fendatra.main.R;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatHelper;
import skin.support.widget.SkinCompatView;

public class LoadingView extends SkinCompatView {
    private float mWidth = 0;
    private float mPadding = 0;
    private float startAngle = 0;
    private Paint circlePaint;
    private RectF rectF;
    private int mLoadCircleColor;
    private int mLoadCircleColorResId;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initAttrs already calls applyResource before initPaint; that works because applyResource
        // only fills colour fields, not the paint.
        initAttrs(context, attrs);
        initPaint();

    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoadingView);
        // 0 when the attribute is absent, which leaves the colour fields at 0: the arc is then
        // fully transparent and the circle translucent black.
        mLoadCircleColorResId = typedArray.getResourceId(R.styleable.LoadingView_mLoadCircleColor, 0);

        typedArray.recycle();
        applyResource();
    }

    private void applyResource() {
        // Overwrites the attribute id with the checked one, and later skin changes check that
        // stored id again.
        mLoadCircleColorResId = SkinCompatHelper.checkResourceId(mLoadCircleColorResId);
        if (mLoadCircleColorResId != 0) {
            mLoadCircleColor = SkinCompatResources.getColor(getContext(), mLoadCircleColorResId);
            red = Color.red(mLoadCircleColor);
            green = Color.green(mLoadCircleColor);
            blue = Color.blue(mLoadCircleColor);

            invalidate();


        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getMeasuredWidth() > getHeight()) {
            mWidth = getMeasuredHeight();
        } else {
            mWidth = getMeasuredWidth();
        }
        // A 5-px inset keeps the 8-px stroke, which extends 4 px on each side of the path, inside
        // the view.
        mPadding = 5;
        // Built on the first measurement and updated on later ones so the arc follows the size.
        if (rectF == null) {
            rectF = new RectF(mPadding, mPadding, mWidth - mPadding, mWidth - mPadding);
        } else {
            rectF.set(mPadding, mPadding, mWidth - mPadding, mWidth - mPadding);
        }


    }

    private int red, blue, green;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        circlePaint.setColor(Color.argb(100, red, green, blue));
        // Radius mWidth/2 − padding matches the inset rectangle, so the arc lies on the circle;
        // for mWidth 100 the centre is (50, 50), the radius 45 and the rectangle 5 to 95.
        canvas.drawCircle(mWidth / 2, mWidth / 2, mWidth / 2 - mPadding, circlePaint);
        circlePaint.setColor(mLoadCircleColor);
        // useCenter false draws only the arc's stroke, 100 degrees clockwise from startAngle.
        canvas.drawArc(rectF, startAngle, 100, false, circlePaint);
    }

    @Override
    public void applySkin() {
        super.applySkin();
        applyResource();

    }

    private void initPaint() {
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(8);
    }

    ValueAnimator valueAnimator;

    public void startAnim() {
        // Stopping first means repeated calls never leave an earlier animator running
        // unreferenced.
        stopAnim();
        startViewAnim(1000L);
    }


    public void stopAnim() {
        if (valueAnimator != null) {
            clearAnimation();
            valueAnimator.setRepeatCount(1);
            valueAnimator.cancel();
            valueAnimator.end();
        }
    }


    private void startViewAnim(long showTime) {
        valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(showTime);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE); //无限重复播放
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);  //设置重复播放动画模式

        valueAnimator.addUpdateListener(animation ->
        {
            // Maps the fraction to degrees: 0.25 gives a start angle of 90.
            startAngle = ((float) animation.getAnimatedValue()) * 360;
            invalidate();
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        // A freshly created animator is never running here, so this always starts it.
        if (!valueAnimator.isRunning()) {
            valueAnimator.start();
        }


    }
}
