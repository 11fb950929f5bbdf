// Stand-in for haibin CalendarView (not served): a row of weekday names over one month grid drawn
// by the MonthView subclass given to setMonthView; scrolls by month, marks scheme dates and
// reports selections and month changes. Months are 1-12.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.HashSet;
import java.util.Set;

public class CalendarView extends LinearLayout {

    public interface OnCalendarSelectListener {
        /** Not called by the stand-in, which has no date range. */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    private final Set<Integer> mSchemeDates = new HashSet<>();
    private int mSelectedKey;
    private int mYear;
    private int mMonth;
    private MonthView mMonthView;
    private OnCalendarSelectListener mOnCalendarSelectListener;
    private OnMonthChangeListener mOnMonthChangeListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout weekBar = new LinearLayout(context);
        String[] names = DateFormatSymbols.getInstance().getShortWeekdays(); // [1] is Sunday
        for (int i = java.util.Calendar.SUNDAY; i <= java.util.Calendar.SATURDAY; i++) {
            TextView name = new TextView(context);
            name.setText(names[i]);
            name.setGravity(Gravity.CENTER);
            weekBar.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(weekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        java.util.Calendar today = java.util.Calendar.getInstance();
        mYear = today.get(java.util.Calendar.YEAR);
        mMonth = today.get(java.util.Calendar.MONTH) + 1;
    }

    /** {@code monthViewClass}: a MonthView subclass with a (Context) constructor. */
    public void setMonthView(Class<?> monthViewClass) {
        MonthView monthView;
        try {
            monthView = (MonthView) monthViewClass.getConstructor(Context.class).newInstance(getContext());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + monthViewClass.getName(), e);
        }
        if (mMonthView != null) {
            removeView(mMonthView);
        }
        mMonthView = monthView;
        monthView.mCalendarView = this;
        monthView.setMonth(mYear, mMonth);
        addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mOnCalendarSelectListener = listener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        mOnMonthChangeListener = listener;
    }

    /** Marks the day; the MonthView draws it with onDrawScheme. */
    public void addSchemeDate(Calendar calendar) {
        mSchemeDates.add(calendar.key());
        if (mMonthView != null) {
            mMonthView.invalidate();
        }
    }

    /** Shows the month of the day and selects the day (reported with isClick false). */
    public void scrollToCalendar(int year, int month, int day) {
        showMonth(year, month);
        Calendar selected = new Calendar();
        selected.setYear(year);
        selected.setMonth(month);
        selected.setDay(day);
        if (mMonthView != null) {
            for (Calendar item : mMonthView.mItems) {
                if (item.key() == selected.key() && item.isCurrentMonth()) {
                    selected = item;
                }
            }
        }
        select(selected, false);
    }

    /** {@code smoothScroll} is accepted; the stand-in switches months without animation. */
    public void scrollToPre(boolean smoothScroll) {
        showMonth(mMonth == 1 ? mYear - 1 : mYear, mMonth == 1 ? 12 : mMonth - 1);
    }

    public void scrollToNext(boolean smoothScroll) {
        showMonth(mMonth == 12 ? mYear + 1 : mYear, mMonth == 12 ? 1 : mMonth + 1);
    }

    boolean isSchemeDate(Calendar calendar) {
        return mSchemeDates.contains(calendar.key());
    }

    boolean isSelected(Calendar calendar) {
        return calendar.key() == mSelectedKey;
    }

    void onItemClick(Calendar calendar) {
        select(calendar, true);
    }

    private void select(Calendar calendar, boolean isClick) {
        mSelectedKey = calendar.key();
        if (mMonthView != null) {
            mMonthView.invalidate();
        }
        if (mOnCalendarSelectListener != null) {
            mOnCalendarSelectListener.onCalendarSelect(calendar, isClick);
        }
    }

    /** Reports a change of month to the OnMonthChangeListener. */
    private void showMonth(int year, int month) {
        if (year == mYear && month == mMonth) {
            return;
        }
        mYear = year;
        mMonth = month;
        if (mMonthView != null) {
            mMonthView.setMonth(year, month);
        }
        if (mOnMonthChangeListener != null) {
            mOnMonthChangeListener.onMonthChange(year, month);
        }
    }
}
