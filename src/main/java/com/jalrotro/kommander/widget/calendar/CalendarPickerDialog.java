/*
 * Shows a month calendar in a dialog that opens on a given start date, and hands a clicked day of
 * the shown month to the caller's listener after closing itself. Each time the shown month
 * changes, the header text is rewritten. A background task then asks the schedule dialog for the
 * six weeks that start with the week holding the 1st. Each day that has schedules becomes a marked
 * Calendar, which is added to the view on the main thread. sparseBooleanArray records the weeks
 * already loaded, so each week is queried at most once per dialog.
 */
package com.jalrotro.kommander.widget.calendar;

import android.app.Dialog;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fendatra.main.R;
import com.github.solon_foot.TLog;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.jalrotro.kommander.model.LocalDate;
import com.jalrotro.kommander.model.Schedule;
import com.jalrotro.kommander.widget.KommandScheduleDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Locale;

public class CalendarPickerDialog extends Dialog {

    /**
     * Keys are week numbers from weekOfEpochYear; a true value means that week's days were already
     * checked and marked, so later month changes skip it.
     */
    SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();

    public CalendarPickerDialog(Context context, KommandScheduleDialog dialog, LocalDate begin, CalendarView.OnCalendarSelectListener listener) {
        super(context, R.style.dialog_default);
        setContentView(com.jalrotro.kommander.R.layout.dialog_calendar_picker);
        mContext = context;
        // The views must be looked up here before any calendarView call below.
        initView();
        show();
        calendarView.setMonthView(MMonthView.class);
        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {
                listener.onCalendarOutOfRange(calendar);
            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                // Grid cells from neighbouring months are ignored, so they neither close the
                // dialog nor reach the caller.
                if (!calendar.isCurrentMonth()) return;
                // Selections reported with isClick false leave the dialog open and are not
                // forwarded.
                if (isClick) {
                    dismiss();
                    listener.onCalendarSelect(calendar, isClick);
                }
            }
        });
        CalendarView.OnMonthChangeListener extraLoadScheme = (year, month) -> {
            // Only the language is compared, so any locale with the Chinese language gets the
            // "year年month月" header; all others get "month/year".
            if (Locale.CHINA.getLanguage().equals(Locale.getDefault().getLanguage())) {
                currentDayText.setText(year + "年" + month + "月");
            } else {
                currentDayText.setText(month + "/" + year);
            }

            Observable.create(emitter -> {
                // Six weeks always cover a month grid: a 31-day month whose 1st falls on the last
                // weekday still ends inside the sixth week.
                int startWeek = LocalDate.of(year, month, 1).weekOfEpochYear();

                for (int i = 0; i < 6; i++) {
                    if (!sparseBooleanArray.get(startWeek + i)) {
                        // The returned array is read as seven lists, one per day, in the same
                        // order as the seven dates from ofWeeks.
                        List<Schedule>[] allList = dialog.getSchedulesOfWeek(startWeek + i);
                        LocalDate[] weeks = LocalDate.ofWeeks(startWeek + i);
                        for (int j = 0; j < 7; j++) {
                            if (!allList[j].isEmpty()) {
                                Calendar schemeCalendar = new Calendar();
                                LocalDate time = weeks[j];
                                schemeCalendar.setYear(time.getYear());
                                schemeCalendar.setMonth(time.getMonth());
                                schemeCalendar.setDay(time.getDayOfMonth());
                                emitter.onNext(schemeCalendar);
                            }
                        }
                        // The week is flagged only after all seven days are emitted, so a week
                        // whose lookup throws is queried again on the next month change.
                        sparseBooleanArray.put(startWeek + i, true);
                    }
                }
                emitter.onComplete();
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(o -> calendarView.addSchemeDate((Calendar) o), e -> TLog.e(e));
        };
        calendarView.scrollToCalendar(begin.getYear(), begin.getMonth(), begin.getDayOfMonth());
        // The listener is attached after the scroll, so the first month's marks are loaded by this
        // direct call.
        extraLoadScheme.onMonthChange(begin.getYear(), begin.getMonth());
        calendarView.setOnMonthChangeListener(extraLoadScheme);
    }

    protected Context mContext;

    CalendarView calendarView;
    TextView currentDayText;

    /**
     * 初始化控件
     */
    private void initView() {
        calendarView = findViewById(com.jalrotro.kommander.R.id.calendar_view);
        currentDayText = findViewById(com.jalrotro.kommander.R.id.current_day);

        ImageButton left = findViewById(com.jalrotro.kommander.R.id.left);
        ImageButton right = findViewById(com.jalrotro.kommander.R.id.right);
        left.setOnClickListener(view -> left());
        right.setOnClickListener(view -> right());
    }

    void left(){
        calendarView.scrollToPre(true);
    }

    void right(){
        calendarView.scrollToNext(true);
    }

}
