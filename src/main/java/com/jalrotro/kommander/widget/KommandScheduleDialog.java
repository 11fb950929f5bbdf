/*
 * Shows a week-by-week schedule viewer in a pager. The dialog fragment requests the full schedule
 * list over the WebSocket client, then installs a pager adapter whose pages each cover one week.
 * OFFSET links page positions to week numbers, so position 0 is the week containing 1 January 2000
 * and the pager opens on the current week. Each page fragment asks the dialog for its week's
 * schedules on an IO thread; the dialog builds seven day lists from the downloaded list, caches
 * them per week, and the page draws them on the main thread. A calendar button on a page opens a
 * date picker that moves the pager to the chosen week.
 */
package com.jalrotro.kommander.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.solon_foot.TLog;
import com.google.gson.reflect.TypeToken;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.activity.BaseFragment;
import com.jalrotro.kommander.http.WSClient;
import com.jalrotro.kommander.model.KommanderMsg;
import com.jalrotro.kommander.model.LocalDate;
import com.jalrotro.kommander.model.Schedule;
import com.jalrotro.kommander.utils.TDevice;
import com.jalrotro.kommander.widget.calendar.CalendarPickerDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class KommandScheduleDialog extends DialogFragment {

    /**
     * Negated week number of 1 January 2000. Adding it to a week number gives a pager position and
     * subtracting it gives the week back, so that week itself maps to position 0.
     */
    private static final int OFFSET = -LocalDate.of(2000, 1, 1).weekOfEpochYear();
    private final LocalDate now = LocalDate.now();
    public WSClient wsClient;
    ViewPager viewPager;
    protected Context mContext;
    private List<Schedule> data;
    /**
     * Per-week cache of the seven day lists, keyed by the same week number that
     * getSchedulesOfWeek(int) receives.
     */
    SparseArray<List<Schedule>[]> sparseArray = new SparseArray<>();
    /**
     * Calling show here only queues the fragment transaction, so onCreateView and onViewCreated
     * run later. The context must be a FragmentActivity or the cast fails.
     */
    public KommandScheduleDialog(@NonNull Context context, WSClient wsClient) {
        setCancelable(false);
        this.wsClient = wsClient;
        mContext = context;
        show(((FragmentActivity) context).getSupportFragmentManager(), null);
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_kommand_schedule, container, false);
        viewPager = view.findViewById(R.id.view_pager);
        view.findViewById(com.fendatra.main.R.id.btn_close).setOnClickListener(view1 -> dismiss());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is created only after the schedule list has arrived, so no page can ask
        // getSchedulesOfWeek for data before data is set. On error the pager is left without an
        // adapter and stays empty.
        wsClient.<List<Schedule>>send(KommanderMsg.getSchedules(), new TypeToken<List<Schedule>>() {
        }.getType()).subscribe(schedules -> {
                    TLog.e(schedules.get());
                    data = schedules.get();
                    MyAdapter adapter = new MyAdapter(getChildFragmentManager());
                    adapter.dialog = KommandScheduleDialog.this;
                    viewPager.setAdapter(adapter);
                    // Opens on the current week's page, using the same week-to-position mapping as
                    // the adapter.
                    viewPager.setCurrentItem(LocalDate.now().weekOfEpochYear() + OFFSET);
                },
                e -> {
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied in onResume because the dialog's window exists by then. The width is fixed from
        // 809 through TDevice.dpToPixe, and the height wraps the content.
        getDialog().getWindow().setLayout(TDevice.dpToPixe(getContext(), 809), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 返回一周内每天的schedules数据
     */
    public List<Schedule>[] getSchedulesOfWeek(int week) {
        // Builds a week only on its first request and reuses the cached arrays afterwards, so
        // every page showing that week gets the same list objects.
        List<Schedule>[] lists = sparseArray.get(week);
        if (lists == null) {
            lists = getSchedulesOfWeek(LocalDate.ofWeek(week), data);
            sparseArray.put(week, lists);
        }
        return lists;
    }

    /**
     * 返回一周内每天的schedules数据
     */
    public List<Schedule>[] getSchedulesOfWeek(LocalDate firstWeekDay, List<Schedule> data) {
        // Epoch day of the week's first day; day index i below stands for epoch day time + i.
        long time = firstWeekDay.weekOfFirst().toEpochDay();
        //默认数组都是null
        List<Schedule>[] lists = new List[7];
        // Maps day index i to the bit tested in the schedule's weekday mask: index 0 uses bit 6,
        // and indexes 1 to 6 use bits 0 to 5.
        int[] weeks = {1 << 6, 1, 1 << 1, 1 << 2, 1 << 3, 1 << 4, 1 << 5,};
        for (int i = 0; i < 7; i++) {
            lists[i] = new ArrayList<>();
        }

        for (Schedule schedule : data) {
            long startDate = 0;
            long endDate = 0;
            // Start and end are read only when the date limit is set, and the later range checks
            // include both end days.
            if (schedule.isbHaveDateLimite()) {
                startDate = schedule.getStartDate().toEpochDay();
                endDate = schedule.getEndDate().toEpochDay();
            }
            // Example: mask 65 (bits 0 and 6) matches day indexes 1 and 0. If the date limit also
            // allows only epoch day time + 1, only day 1 keeps the schedule.
            if (schedule.isbHaveWeekLimite()) {
                for (int i = 0; i < 7; i++) {
                    int flag = schedule.getSpecifiedWeek() & weeks[i];
                    if (flag != 0) {
                        if (schedule.isbHaveDateLimite()) {
                            if (time + i >= startDate && time + i <= endDate) {
                                lists[i].add(schedule);
                            }
                        } else {
                            lists[i].add(schedule);
                        }
                    }
                }
            } else {
                //处理日期限制
                if (schedule.isbHaveDateLimite()) {
                    for (int i = 0; i < 7; i++) {
                        if (time + i >= startDate && time + i <= endDate) {
                            lists[i].add(schedule);
                        }
                    }
                } else {
                    // With neither limit, a schedule is added to all seven days, so the same
                    // object can appear in several day lists.
                    for (int i = 0; i < 7; i++) {
                        lists[i].add(schedule);
                    }
                }
            }
        }

        // Each day's list is sorted by execution time, earliest first. With empty data, all seven
        // lists are returned empty.
        for (int i = 0; i < 7; i++) {
            Collections.sort(lists[i], (o1, o2) -> o1.getExectime().compareTo(o2.getExectime()));
        }

        return lists;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Opens the picker at the date of the given week. Selecting a date moves the pager, with
     * animation, to the week that contains it; out-of-range picks are ignored.
     */
    public void clickCalendar(int week) {
        new CalendarPickerDialog(getContext(), this
                , LocalDate.ofWeek(week), new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar calendar) {
            }

            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                LocalDate calendarDate = LocalDate.of(calendar.getYear(), calendar.getMonth(), calendar.getDay());
                viewPager.setCurrentItem(calendarDate.weekOfEpochYear() + OFFSET,true);
                TLog.e(1);
            }
        });
    }

    /**
     * The fragment pager creates pages on demand. Each page knows only its week number and the
     * dialog, from which it pulls its data.
     */
    public static class MyAdapter extends FragmentPagerAdapter {

        KommandScheduleDialog dialog;
        private final int index = 0;
        KomandSceduleFragment[] fragments = new KomandSceduleFragment[4];
        FragmentManager fm;

        public MyAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            TLog.e(position);
            KomandSceduleFragment fragment = new KomandSceduleFragment();
            // Turns the position back into a week number, the inverse of the week + OFFSET used
            // for setCurrentItem.
            fragment.setWeek(position - OFFSET);
            fragment.dialog = dialog;
            return fragment;
        }


        @Override
        public int getCount() {
            // Positions 0 to 5219 are available, so weeks before the one containing 1 January 2000
            // cannot be reached.
            return 5220;
        }
    }

    /**
     * Draws one week: seven day headers with labels and dates, and the schedule view filled from
     * the dialog's per-week lists. Its week and dialog fields must be set before the view is
     * built, as MyAdapter.getItem does.
     */
    public static class KomandSceduleFragment extends BaseFragment {
        TextView[] weekTitles;
        TextView[] weekDescs;
        KommandScheduleView kommandScheduleView;
        public KommandScheduleDialog dialog;
        private int week;

        public void setWeek(int week) {
            this.week = week;
        }

        @Override
        public int getLayoutId() {
            return com.fendatra.screencontrol.R.layout.fragment_komander_schedule;
        }

        @Override
        public void initListener() {
            ImageButton calendar = mView.findViewById(com.fendatra.screencontrol.R.id.calendar);
            calendar.setOnClickListener(view -> {
                dialog.clickCalendar(week);
            });
        }

        @Override
        public void initView() {
            super.initView();
            kommandScheduleView = mView.findViewById(com.fendatra.screencontrol.R.id.kommander_schedule);
            weekTitles = new TextView[7];
            weekDescs = new TextView[7];

            TextView weekTitle0 = mView.findViewById(com.fendatra.screencontrol.R.id.week_title_0);
            TextView weekTitle1 = mView.findViewById(com.fendatra.screencontrol.R.id.week_title_1);
            TextView weekTitle2 = mView.findViewById(com.fendatra.screencontrol.R.id.week_title_2);
            TextView weekTitle3 = mView.findViewById(com.fendatra.screencontrol.R.id.week_title_3);
            TextView weekTitle4 = mView.findViewById(com.fendatra.screencontrol.R.id.week_title_4);
            TextView weekTitle5 = mView.findViewById(com.fendatra.screencontrol.R.id.week_title_5);
            TextView weekTitle6 = mView.findViewById(com.fendatra.screencontrol.R.id.week_title_6);

            TextView weekDesc0 = mView.findViewById(com.fendatra.screencontrol.R.id.week_desc_0);
            TextView weekDesc1 = mView.findViewById(com.fendatra.screencontrol.R.id.week_desc_1);
            TextView weekDesc2 = mView.findViewById(com.fendatra.screencontrol.R.id.week_desc_2);
            TextView weekDesc3 = mView.findViewById(com.fendatra.screencontrol.R.id.week_desc_3);
            TextView weekDesc4 = mView.findViewById(com.fendatra.screencontrol.R.id.week_desc_4);
            TextView weekDesc5 = mView.findViewById(com.fendatra.screencontrol.R.id.week_desc_5);
            TextView weekDesc6 = mView.findViewById(com.fendatra.screencontrol.R.id.week_desc_6);

            weekTitles[0] = weekTitle0;
            weekTitles[1] = weekTitle1;
            weekTitles[2] = weekTitle2;
            weekTitles[3] = weekTitle3;
            weekTitles[4] = weekTitle4;
            weekTitles[5] = weekTitle5;
            weekTitles[6] = weekTitle6;

            weekDescs[0] = weekDesc0;
            weekDescs[1] = weekDesc1;
            weekDescs[2] = weekDesc2;
            weekDescs[3] = weekDesc3;
            weekDescs[4] = weekDesc4;
            weekDescs[5] = weekDesc5;
            weekDescs[6] = weekDesc6;



            // Starts loading before the headers are filled; the result arrives later on the main
            // thread.
            process();

            String[] shortWeekdays;
            // Both label sources put Sunday at index 0. DateFormatSymbols returns eight entries
            // with an empty first one, which the copy drops.
            if (Locale.CHINA.getLanguage().equals(Locale.getDefault().getLanguage())) {
                shortWeekdays = new String[]{"日", "一", "二", "三", "四", "五", "六"};
            } else {
                shortWeekdays = DateFormatSymbols.getInstance().getShortWeekdays();
                if (shortWeekdays.length == 8) {
                    shortWeekdays = Arrays.copyOfRange(shortWeekdays, 1, 8);
                }
            }

            LocalDate[] localDates = LocalDate.ofWeeks(week);
            TLog.e(week);
            for (int i = 0; i < 7; i++) {
                // The column for today shows the short today string on its highlight background
                // and hides its date line. Every other column shows its weekday label and its
                // month and day.
                if (localDates[i].equals(dialog.now)) {
                    weekTitles[i].setText(R.string.calendar_today_short);
                    weekTitles[i].setTextColor(0xFFFFFFFF);
                    weekTitles[i].setBackgroundResource(R.drawable.calendar_bg_today);
                    weekDescs[i].setVisibility(View.GONE);
                } else {
                    weekTitles[i].setText(shortWeekdays[i]);
                    weekDescs[i].setText(localDates[i].getMonth() + "-" + localDates[i].getDayOfMonth());
                }
            }
        }

        private void process() {
            // The week is computed on an IO thread, because the first request for a week walks the
            // whole schedule list. Errors are only logged.
            Observable.create((ObservableEmitter<List<Schedule>[]> emitter) -> {
                        emitter.onNext(dialog.getSchedulesOfWeek(week));
                        emitter.onComplete();
                    }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> kommandScheduleView.process(result), throwable -> TLog.e(throwable));

        }

    }
}
