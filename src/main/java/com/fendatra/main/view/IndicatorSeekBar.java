/*
 * Temperature SeekBar whose progress runs from 0 to max minus min while the shown value is min
 * plus progress. Over the standard bar it draws a background bitmap, a °C label above the thumb
 * position, a triangle bitmap below it and a vertical line whose colour is interpolated between
 * two fixed RGB endpoints by the progress fraction. Construction reads attribute resource ids,
 * creates the paints and padding, decodes the bitmaps and only then applies skin colours, which
 * tint the text paint and triangle; applySkin repeats that last step. Callers set the range with
 * setRange before stepping with changeTemperature or reading getProgressValue.
 */
package com.fendatra.main.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.fendatra.main.R;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatHelper;
import skin.support.widget.SkinCompatSeekBar;

/**
 * 类描述: 带指示器的SeekBar
 **/


public class IndicatorSeekBar extends SkinCompatSeekBar {

    private Paint textPaint;
    private Paint linePaint;
    private int startColor,endColor;
    private Rect mProgressTextRect = new Rect();
    /**
     * This 50 dp width sets the side padding and centres the label, triangle and line; at a
     * density of 2.0 it is 100 px.
     */
    private int mThumbWidth = dp2px(50);
    private int mIndicatorWidth = dp2px(50);
    private int mIndicatorColor;
    private int lineW=4;
    private Bitmap seekBackground,triangle;
    private int seekBackgroundH,triangleH,triangleW;
    private int seekBackgroundResId=0;
    private int triangleResId=0;
    private int textColorResId=0;
    private int triangleColorResId=0;
    private int mIndicatorColorResId;
    private int startColorResId, endColorResId;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context,attrs);
        init();
        initDefaultConfiguration();
        // Runs last because it colours textPaint and tints the triangle bitmap, both created by
        // the two calls before it.
        applyResource();
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IndicatorSeekBar);
        // Each id is 0 when the attribute is absent, and initDefaultConfiguration then falls back
        // to built-in drawables.
        seekBackgroundResId = typedArray.getResourceId(R.styleable.IndicatorSeekBar_mSeekBarBg, 0);
        triangleResId = typedArray.getResourceId(R.styleable.IndicatorSeekBar_mTriangle, 0);
        mIndicatorColorResId = typedArray.getResourceId(R.styleable.IndicatorSeekBar_mIndicatorColor, 0);
        startColorResId = typedArray.getResourceId(R.styleable.IndicatorSeekBar_mSeekBgStartColor, 0);
        endColorResId = typedArray.getResourceId(R.styleable.IndicatorSeekBar_mSeekBgEndColor, 0);

        typedArray.recycle();
    }

    private void applyResource() {
        textColorResId = SkinCompatHelper.checkResourceId(R.color.color_seekbar_text);
        triangleColorResId = SkinCompatHelper.checkResourceId(R.color.color_triangle);
        if (textColorResId != 0) {
            int textColor = SkinCompatResources.getColor(getContext(), textColorResId);
            textPaint.setColor(textColor);

        }
        if (triangleColorResId != 0) {
            int triangleColor = SkinCompatResources.getColor(getContext(), triangleColorResId);
            // Replaces the triangle with a tinted copy; since SRC_IN keeps only the source's
            // alpha, tinting an already tinted bitmap on a later skin change gives the same shape
            // in the new colour.
            triangle = makeTintBitmap(this.triangle,triangleColor);
        }



    }

    @Override
    public void applySkin() {
        super.applySkin();
        applyResource();
    }

    public Bitmap makeTintBitmap(Bitmap bitmap, int color) {
        if (bitmap == null) {
            return null;
        }
        // The copy matches the source's size and pixel config, and SRC_IN paints the filter colour
        // only where source pixels have alpha.
        Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                bitmap.getConfig());
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        ColorFilter filter;

        filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        paint.setColorFilter(filter);
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return resultBitmap;
    }


    private void initDefaultConfiguration() {
        seekBackground = BitmapFactory.decodeResource(getResources(),seekBackgroundResId != 0 ? seekBackgroundResId : R.drawable.icon_temp);
        triangle = BitmapFactory.decodeResource(getResources(),triangleResId != 0 ? triangleResId : R.drawable.icon_triangle);

        seekBackgroundH = seekBackground.getHeight();
        triangleH = triangle.getHeight();
        triangleW = triangle.getWidth();

    }

    private void init() {

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(sp2px(16));

        linePaint = new TextPaint();
        linePaint.setAntiAlias(true);

        linePaint.setStrokeWidth(lineW);

        int paddingH = mThumbWidth / 2;
        //设置padding 以免绘制到边界处
        setPadding(paddingH, 0, paddingH, 0);

    }

    private String progressText = "";
    private int max,min;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /* 当前进度文字 */
        if (max > 0){
            progressText = calculateValue(getProgress());
        }else {
            progressText = getProgress() + "°C";
        }
        /* 测量进度文字所占高度,方便下面定位文本绘制位置 */
        textPaint.getTextBounds(progressText, 0, progressText.length(), mProgressTextRect);


        // The background starts at the left padding and is centred vertically within the thumb
        // width using integer division: thumb 100 and bitmap height 40 give y = 30.
        canvas.drawBitmap(seekBackground,mThumbWidth/2,(mThumbWidth-seekBackgroundH)/2,null);


        int thumbLeftValue = mThumbWidth / 2;
        float thumbX =  getWidth() * (getProgress() / (getMax() * 1.0f));
        // Label centre = thumbWidth/2 + (width − thumbWidth) × fraction, so it travels from the
        // left padding edge to the right one; e.g. width 600, thumb 100 and half progress put the
        // centre at 300.
        float textOffsetXValue = (mThumbWidth - mProgressTextRect.width()) / 2 - mThumbWidth * (getProgress() / (getMax() * 1.0f));
        float bgYValue = (getHeight() - mProgressTextRect.height()) / 2f;

        // drawText takes a baseline, so the baseline sits 10 px above where the top of vertically
        // centred text would be, keeping the label above the bar's middle.
        canvas.drawText(progressText, textOffsetXValue + thumbX,bgYValue-10, textPaint);

        float triangleOffsetXValue = (mThumbWidth - triangleW) / 2 - mThumbWidth * (getProgress() / (getMax() * 1.0f));
        // Bottom edge of the vertically centred background (its half height uses integer
        // division); the triangle is drawn 5 px below it.
        float triangleBaseY = getHeight()/2f  + seekBackgroundH/2;

        canvas.drawBitmap(triangle, triangleOffsetXValue + thumbX,triangleBaseY+5,null);

        // Same centring as the label, so the line follows the label centre; at full progress it
        // sits at width − thumbWidth/2.
        float diffValue = thumbLeftValue - mThumbWidth * (getProgress() / (getMax() * 1.0f));
        float lineX=diffValue + thumbX;
        int color = getColor( (getProgress() / (getMax() * 1.0f)));
        linePaint.setColor(color);
        canvas.drawLine(lineX,(getHeight()-seekBackgroundH)/2,lineX,(getHeight()+seekBackgroundH)/2,linePaint);

    }

    /**按给定的变化量改变进度,结果限制在0到(max-min)之间
     *
     * @param  KeyCode  进度变化量
     * @return boolean - 进度已在边界时返回false, 否则返回true
     */
    public boolean changeTemperature(float KeyCode){
        // With range 16 to 30 (range 14), progress 13 plus 3 is clamped to 14, and a further
        // increase at 14 returns false; a step of 0 takes the decrease branch.
        int progress = (int) (getProgress() + KeyCode);


        int range = this.max-this.min;
        if (KeyCode > 0){
            //增加进度
            if (getProgress() >= range){
                return false;
            }else if (progress > range){
                progress = range;
            }

        }else {
            //减少进度
            if (getProgress() <= 0){
                return false;
            } else if (progress < 0){
                progress = 0;
            }
        }
        setProgress(progress);
        return true;
    }


    /**设置Seek的range范围
     * @param  min 最小温度;
     * @param  max  最大温度;
     */
    public void setRange(int min, int max){
        // A max below min is ignored and keeps the previous range; equal values give a range of
        // zero.
        if (max >= min){
            this.min = min;
            this.max = max;
            setMax(max - min);
        }
    }

    private String calculateValue(int progress){
        // min + progress is already whole, so rounding leaves it unchanged: min 16 and progress 5
        // give "21°C".
        return Math.round(min + progress) + "°C";
    }

    /**获取当前进度的真实值(加上min的值)
     */
    public int getProgressValue(){
        return min + getProgress();
    }

    /**
     * dp转px
     */
    public int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    /**
     * sp转px
     */
    private int sp2px(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                sp, getResources().getDisplayMetrics());
    }

    private int redStart = 66,greenStart = 115,blueStart = 252,redEnd = 255,
    greenEnd = 54,blueEnd = 3;

    //按进度比例在起始颜色和结束颜色之间插值
    private int getColor(float v){
        int redCurrent,blueCurrent,greenCurrent;

        // v is the progress fraction 0..1; adding 0.5 before the int cast rounds to nearest
        // because each channel stays between 0 and 255. At v = 0.5: red 66 + 95 = 161, green 115 −
        // 30 = 85, blue 252 − 124 = 128.
        redCurrent = (int) (redStart + ( ((redEnd - redStart)) * v + 0.5));
        greenCurrent = (int) (greenStart + (((greenEnd - greenStart)) * v + 0.5));
        blueCurrent = (int) (blueStart + (((blueEnd - blueStart)  ) *v + 0.5));
        return Color.argb(255, redCurrent, greenCurrent,blueCurrent);
    }

}
