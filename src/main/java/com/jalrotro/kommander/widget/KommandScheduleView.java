/*
 * Draws a week timetable as a fixed-height vertical strip: an hour ruler on the left and day
 * columns sized for seven days. process() turns one list of schedules per day into TextView
 * children. Each child carries its own LayoutParams with absolute x, y, width and height, and
 * onMeasure and onLayout size and place every child from those params alone. viewWidth is only
 * known after onSizeChanged, so process() needs the view to have been sized first. It also expects
 * the view to sit directly inside a ScrollView.
 */
package com.jalrotro.kommander.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalrotro.kommander.model.LocalTime;
import com.jalrotro.kommander.model.Schedule;
import com.jalrotro.kommander.utils.TDevice;

import java.util.List;

public class KommandScheduleView extends ViewGroup {

    /**
     * Width of the hour-ruler gutter; the first day column starts at this x.
     */
    int leftWidth;
    int viewHeight;
    int viewSpace;
    int viewWidth;
    Paint paint;
    /**
     * Fill and outline colours for the blocks, picked by getColor with the index taken modulo the
     * array length, so any non-negative index is valid.
     */
    private final int[] colorList = {-3814958, -6969933, -4084805, -1913390, -4667720, -6379080};

    public KommandScheduleView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public KommandScheduleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KommandScheduleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public KommandScheduleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // All 24 hours share this fixed height, so each hour row is 768 / 24 = 32dp whatever the
        // screen size.
        viewHeight = TDevice.dpToPixe(context, 768);
        leftWidth = TDevice.dpToPixe(context, 55);
        viewSpace = TDevice.dpToPixe(context, 5);
        paint = new Paint();
        paint.setColor(0xFF999999);
        paint.setTextSize(TDevice.dpToPixe(context, 14));
        paint.setStrokeWidth(TDevice.dpToPixe(context, 1));
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always forced to exactly viewHeight, ignoring the parent's height spec, so
        // an enclosing ScrollView has the whole day to scroll through.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(viewHeight, MeasureSpec.EXACTLY));
        for (int i = 0, n = getChildCount(); i < n; i++) {
            View child = getChildAt(i);
            // Every child must carry this class's LayoutParams; process() is what adds children
            // with them, and the cast fails for any other kind.
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0, n = getChildCount(); i < n; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            layout(child, lp);
        }
    }

    /**
     * Overload of View.layout that measures the child exactly to its params and then places it at
     * (lp.x, lp.y); measuring again here keeps the child's measured size in step with the bounds
     * it is given.
     */
    public void layout(View child, LayoutParams lp) {
        child.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
        child.layout(lp.x, lp.y, lp.x + lp.width, lp.y + lp.height);
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Ruler geometry: tick marks are leftWidth/8 wide, labels start 1.5 tick widths in, and
        // rows are viewHeight/24 apart; with viewHeight = 1536px each row is 64px, so the '1:00'
        // row starts at y = 65.
        final int w = leftWidth / 8;
        final int h = viewHeight / 24;
        int y = 1;
        for (int i = 0; i < 24; i++) {
            canvas.drawLine(0, y + 2, w, y + 2, paint);
            // The baseline sits 0.8 of the text size below the row top, so the label reads just
            // under its tick line.
            canvas.drawText(i + ":00", w * 1.5f, y+ paint.getTextSize() * 0.8f, paint);

            y += h;
        }
    }

    private int getColor(int index) {
        return colorList[index % colorList.length];
    }

    /**
     * Rebuilds every child from data, with one array entry per day column in order. Each column is
     * cut at every schedule's start time: a block runs from one start to the next and shows the
     * earlier schedule, the last block runs to the bottom, and time before the first start becomes
     * an outlined empty block. Lists are read in stored order, so they are expected sorted by
     * start time.
     */
    public void process(List<Schedule>[] data) {
        removeAllViews();
        // Seven columns share the width left after the gutter and six gaps; for viewWidth 1000,
        // leftWidth 110 and viewSpace 10 this gives (1000 - 110 - 60) / 7 = 118px per column.
        final int w = (viewWidth - leftWidth - viewSpace * 6) / 7;
        // Pixels per second of the day, so a start time maps to y = seconds * r; a time halfway to
        // LocalTime.MAX lands halfway down the view.
        final float r = viewHeight * 1f / LocalTime.MAX.toSecondOfDay();
        int x = leftWidth;
        // Tracks the earliest first start across all days for the final scroll; it stays
        // Integer.MAX_VALUE when every day is empty.
        int minY = Integer.MAX_VALUE;

        for (int day = 0; day < data.length; day++) {
            List<Schedule> schedules = data[day];
            // A day with no schedules still takes its column, filled by one outlined full-height
            // block.
            if (schedules.isEmpty()) {
                TextView tv = createTextView(day, null);
                addView(tv, new LayoutParams(x, 0, w, viewHeight));
                x += w + viewSpace;
                continue;
            }
            Schedule pre = schedules.get(0);
            int y = (int) (pre.getExectime().toSecondOfDay() * r);
            minY = Math.min(minY, y);
            // A leading gap block is added only when the first schedule starts below the very top.
            if (y != 0) {
                TextView tv = createTextView(day, null);
                addView(tv, new LayoutParams(x, 0, w, 0 + y));
            }
            int i = 1;
            for (; i < schedules.size(); i++) {
                Schedule s = schedules.get(i);
                int y2 = (int) (s.getExectime().toSecondOfDay() * r);
                // The colour index is the position of the next schedule plus the day, so
                // neighbouring blocks and the same slot on consecutive days differ; on day 2 the
                // first block uses index 1 + 2 = 3.
                TextView tv = createTextView(i + day, pre);
                addView(tv, new LayoutParams(x, y, w, y2 - y));
                y = y2;
                pre = s;
            }
            // After the loop i equals the list size, so the final block continues the colour
            // sequence and fills to the bottom of the day.
            TextView tv = createTextView(i + day, pre);
            addView(tv, new LayoutParams(x, y, w, viewHeight - y));
            x += w + viewSpace;
        }

        // The direct parent must be a ScrollView, or the cast throws; scrolling to minY brings the
        // week's earliest first start into view.
        ScrollView scrollView = (ScrollView) getParent();
        scrollView.smoothScrollTo(0, minY);
    }

    /**
     * With a schedule, the block is filled with the colour and shows the schedule's start time and
     * name; without one it is an empty frame outlined in that colour. Text is white in both cases.
     */
    private TextView createTextView(int index, Schedule pre) {
        TextView textView = new TextView(getContext());
        int p = viewSpace;
        textView.setPadding(p, p, p, p);
        if (pre != null) {
            textView.setText(pre.getExectime() + "\n" + pre.getPreplanName());
            textView.setBackgroundColor(getColor(index));
        }else {
            GradientDrawable shape=new GradientDrawable();
            int w = TDevice.dpToPixe(getContext(), 1);
            shape.setStroke(w, getColor(index));
            // The negative bottom inset pushes the frame's lower edge one stroke width past the
            // view's bounds.
            InsetDrawable insetDrawable = new InsetDrawable(shape, 0, 0, 0, -w);
            textView.setBackground(insetDrawable);
        }
        textView.setTextColor(0xFFFFFFFF);
        return textView;
    }

    /**
     * Params carrying an absolute position inside KommandScheduleView; only the (x, y, width,
     * height) constructor sets x and y, and the others leave them at 0.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        int x;
        int y;

        public LayoutParams(@NonNull Context c, @Nullable AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int x, int y, int width, int height) {
            super(width, height);
            this.x = x;
            this.y = y;
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

}
