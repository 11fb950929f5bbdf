// Stand-in for haibin CalendarView (not served): the grid of one month, 6 weeks of 7 days from
// Sunday; subclasses draw each day cell. A tap on a cell selects that day.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.GregorianCalendar;

/**
 * Fills 42 cells from setMonth, sizes them to the view, has the subclass draw each cell through
 * the three abstract hooks and passes taps on to CalendarView; unlike the library, the grid here
 * always has six rows and starts its weeks on Sunday.
 */
public abstract class MonthView extends View {
    static final int ROWS = 6;

    protected Paint mCurMonthTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mCurDayTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mOtherMonthTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Text baseline from the top of a cell, centring the text vertically. */
    protected float mTextBaseLine;
    protected int mItemWidth;
    protected int mItemHeight;

    CalendarView mCalendarView;
    /** The 42 cells shown, set by setMonth. */
    final Calendar[] mItems = new Calendar[ROWS * 7];

    public MonthView(Context context) {
        super(context);
        // Text size and colours are fixed here, whereas the library takes them from the
        // CalendarView's attributes.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics());
        setUpPaint(mCurMonthTextPaint, 0xff333333, textSize);
        setUpPaint(mCurDayTextPaint, 0xffffffff, textSize);
        setUpPaint(mOtherMonthTextPaint, 0xffbbbbbb, textSize);
    }

    private static void setUpPaint(Paint paint, int color, float textSize) {
        paint.setColor(color);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
    }

    /**
     * Draws the selection of a selected day; returns whether its scheme (if it has one) should
     * still be drawn.
     */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    /** Draws the mark of a day added with CalendarView.addSchemeDate. */
    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    /** Draws the day's number; called for every cell, after the selection and the scheme. */
    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    /** Fills the grid for {@code month} (1-12) of {@code year}. */
    void setMonth(int year, int month) {
        java.util.Calendar today = java.util.Calendar.getInstance();
        java.util.Calendar day = new GregorianCalendar(year, month - 1, 1);
        day.add(java.util.Calendar.DAY_OF_MONTH, java.util.Calendar.SUNDAY - day.get(java.util.Calendar.DAY_OF_WEEK));
        for (int i = 0; i < mItems.length; i++) {
            Calendar item = new Calendar();
            item.setYear(day.get(java.util.Calendar.YEAR));
            item.setMonth(day.get(java.util.Calendar.MONTH) + 1);
            item.setDay(day.get(java.util.Calendar.DAY_OF_MONTH));
            item.setCurrentMonth(item.getYear() == year && item.getMonth() == month);
            item.setCurrentDay(day.get(java.util.Calendar.YEAR) == today.get(java.util.Calendar.YEAR)
                    && day.get(java.util.Calendar.DAY_OF_YEAR) == today.get(java.util.Calendar.DAY_OF_YEAR));
            mItems[i] = item;
            day.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec)
                : ROWS * (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mItemWidth = (w - getPaddingLeft() - getPaddingRight()) / 7;
        mItemHeight = (h - getPaddingTop() - getPaddingBottom()) / ROWS;
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - (metrics.ascent + metrics.descent) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCalendarView == null || mItems[0] == null) {
            return;
        }
        for (int i = 0; i < mItems.length; i++) {
            Calendar item = mItems[i];
            int x = getPaddingLeft() + (i % 7) * mItemWidth;
            int y = getPaddingTop() + (i / 7) * mItemHeight;
            boolean hasScheme = mCalendarView.isSchemeDate(item);
            boolean isSelected = mCalendarView.isSelected(item);
            if (isSelected) {
                if (onDrawSelected(canvas, item, x, y, hasScheme) && hasScheme) {
                    onDrawScheme(canvas, item, x, y);
                }
            } else if (hasScheme) {
                onDrawScheme(canvas, item, x, y);
            }
            onDrawText(canvas, item, x, y, hasScheme, isSelected);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any release inside the grid selects the cell under it, days of the adjacent months
        // included; unlike the library, there is no long press, and the grid stays on its month.
        if (event.getAction() == MotionEvent.ACTION_UP && mCalendarView != null
                && mItemWidth > 0 && mItemHeight > 0) {
            int col = (int) (event.getX() - getPaddingLeft()) / mItemWidth;
            int row = (int) (event.getY() - getPaddingTop()) / mItemHeight;
            if (col >= 0 && col < 7 && row >= 0 && row < ROWS && mItems[0] != null) {
                mCalendarView.onItemClick(mItems[row * 7 + col]);
            }
        }
        return true;
    }
}
