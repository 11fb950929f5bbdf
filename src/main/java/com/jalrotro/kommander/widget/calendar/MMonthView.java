/*
 * Draws each day cell of the picker grid. Today gets the calendar_today drawable and other marked
 * days get calendar_plan, each as a centered square whose side is the smaller cell dimension. Days
 * outside the shown month are drawn at half opacity. The library's own scheme and selection
 * painting is turned off, so onDrawText alone draws every mark and number.
 */
package com.jalrotro.kommander.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;
import com.jalrotro.kommander.R;

public class MMonthView extends MonthView {
    int textColor = 0xff333333;
    int textColorSel = 0xffffffff;
    Drawable selectDrawable;
    Drawable todayDrawable;

    public MMonthView(Context context) {
        super(context);
        // All three day-number paints are drawn without fake bold.
        mCurMonthTextPaint.setFakeBoldText(false);
        mCurDayTextPaint.setFakeBoldText(false);
        mOtherMonthTextPaint.setFakeBoldText(false);
        todayDrawable = getResources().getDrawable(R.drawable.calendar_today);
        selectDrawable = getResources().getDrawable(R.drawable.calendar_plan);
    }

    /**
     * 绘制日期文字，今天和有标记的日期先绘制背景图
     *
     * @param canvas     canvas
     * @param calendar   日历calendar
     * @param x          日历Card x起点坐标
     * @param y          日历Card y起点坐标
     * @param hasScheme  是否有标记
     * @param isSelected 是否选中
     */
    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        float baselineY = mTextBaseLine + y;
        // (cx, cy) is the cell center, and the number is drawn horizontally centered on cx.
        float cx = x + mItemWidth / 2f, cy = y + mItemHeight / 2f;
        Rect rect = new Rect();
        if (calendar.isCurrentDay()) {
            // The halving is integer division before conversion to float: a 75×60 cell gives
            // radius 30, a 61×61 cell gives 30.
            float radius = Math.min(mItemWidth, mItemHeight) / 2;
            rect.set((int) (cx - radius), (int) (cy - radius), (int) (cx + radius), (int) (cy + radius));
            todayDrawable.setBounds(rect);
            if (calendar.isCurrentMonth()) {
                // 0xff is fully opaque and 0x80 is about half, fading today when it sits in a
                // neighbouring month's cells.
                todayDrawable.setAlpha(0xff);
            } else {
                todayDrawable.setAlpha(0x80);
            }
            todayDrawable.draw(canvas);
        }else if (hasScheme) {
            float radius = Math.min(mItemWidth, mItemHeight) / 2;
            rect.set((int) (cx - radius), (int) (cy - radius), (int) (cx + radius), (int) (cy + radius));
            selectDrawable.setBounds(rect);
            if (calendar.isCurrentMonth()) {
                selectDrawable.setAlpha(0xff);
            } else {
                selectDrawable.setAlpha(0x80);
            }
            selectDrawable.draw(canvas);
        }

        canvas.drawText(String.valueOf(calendar.getDay()),
                cx,
                baselineY,
                calendar.isCurrentDay() || hasScheme ? mCurDayTextPaint : calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
    }

    /**
     * 标记背景已在 onDrawText 中绘制，这里不绘制
     *
     * @param canvas   canvas
     * @param calendar 日历calendar
     * @param x        日历Card x起点坐标
     * @param y        日历Card y起点坐标
     */
    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) { }

    /**
     * 不单独绘制选中日期的背景
     *
     * @param canvas     画布
     * @param calendar   日历calendar
     * @param x          日历Card x起点坐标
     * @param y          日历Card y起点坐标
     * @param isSelected 是否被选择
     */
    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean isSelected) {
        // Draws nothing, so a selected day looks the same as an unselected one with the same today
        // or scheme state.
        return true;
    }
}
