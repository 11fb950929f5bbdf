/*
 * Shows one day's schedules in a list, with previous and next buttons that step the day by one.
 * The constructor shows the dialog, builds the list adapter and requests all schedules over the
 * WebSocket client. When they arrive they are stored and filtered for the current day. Each later
 * step filters the stored list again locally, without another request.
 */
package com.jalrotro.kommander.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendatra.main.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.github.solon_foot.TLog;
import com.google.gson.reflect.TypeToken;
import com.jalrotro.kommander.http.WSClient;
import com.jalrotro.kommander.model.KommanderMsg;
import com.jalrotro.kommander.model.LocalDate;
import com.jalrotro.kommander.model.Schedule;

import java.util.ArrayList;
import java.util.List;

public class KommandScheduleDialog2 extends Dialog {
    RecyclerView recyclerView;
    TextView scheduleDate;
    List<Schedule> schedules;
    LocalDate currentDate = LocalDate.now();

    public KommandScheduleDialog2(@NonNull Context context, WSClient client) {
        super(context, R.style.dialog_default);
        setContentView(com.jalrotro.kommander.R.layout.dialog_kommand_schedule2);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initView();
        show();
        // Each row shows the schedule's description and its execution time, followed by a dash and
        // the end time when one is set. The top line is hidden on the first row and the bottom
        // line on the last, so lines only join neighbouring rows.
        scheduleAdapter = new BaseQuickAdapter<Schedule, BaseViewHolder>(com.jalrotro.kommander.R.layout.item_schedule2) {
            @Override
            protected void convert(BaseViewHolder helper, Schedule item) {
                helper.setText(skin.support.R.id.title, item.desc());
                if (item.getEndTime() != null) {
                    helper.setText(com.jalrotro.kommander.R.id.desc, item.getExectime().toString() + "-" + item.getEndTime());
                } else {
                    helper.setText(com.jalrotro.kommander.R.id.desc, item.getExectime().toString());
                }

                int i = helper.getAdapterPosition();
                helper.setVisible(com.jalrotro.kommander.R.id.top_line, i != 0);
                helper.setVisible(com.jalrotro.kommander.R.id.bottom_line, i != getItemCount() - 1);
            }

        };
        recyclerView.setAdapter(scheduleAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        client.<List<Schedule>>send(KommanderMsg.getSchedules(), new TypeToken<List<Schedule>>() {
        }.getType()).subscribe(result -> {
            this.schedules = result.get();
            loadSchedule();
        }, e->TLog.e(e));
    }

    private void initView() {
        recyclerView = findViewById(com.jalrotro.kommander.R.id.recycler_view);
        scheduleDate = findViewById(com.jalrotro.kommander.R.id.schedule_date);
        ImageButton btnClose = findViewById(R.id.btn_close);
        Button btnPreDate = findViewById(com.jalrotro.kommander.R.id.btn_pre_date);
        Button btnNextDate = findViewById(com.jalrotro.kommander.R.id.btn_next_date);
        btnClose.setOnClickListener((view) -> dismiss());
        btnPreDate.setOnClickListener((view) -> onPreNextclick(view));
        btnNextDate.setOnClickListener((view) -> onPreNextclick(view));
    }

    public void onPreNextclick(View view) {
        // Previous subtracts one epoch day and next adds one; any other view id counts as next.
        currentDate = LocalDate.ofEpochDay(currentDate.toEpochDay() + (view.getId() == com.jalrotro.kommander.R.id.btn_pre_date ? -1 : 1));
        loadSchedule();
    }

    BaseQuickAdapter<Schedule, BaseViewHolder> scheduleAdapter;

    private void loadSchedule() {
        // The date label updates even before the schedules arrive, while the list stays unchanged
        // until then.
        scheduleDate.setText(currentDate.toString(""));
        loadSchedule(currentDate);
    }


    private void loadSchedule(LocalDate date) {
        // Until the downloaded list is stored, nothing is filtered.
        if (schedules == null) return;
        // Same day-to-bit table as the weekly dialog, indexed here by the date's getDayOfWeek
        // value.
        int[] weeks = {1 << 6, 1, 1 << 1, 1 << 2, 1 << 3, 1 << 4, 1 << 5};
        long curTime = date.toEpochDay();
        List<Schedule> filterSchedules = new ArrayList<>();
        for (Schedule schedule : schedules) {
            // A schedule is dropped when the date falls outside its inclusive date range, or when
            // its weekday mask lacks the date's bit; a schedule with neither limit is always kept.
            // The downloaded order is kept, with no sorting.
            if (schedule.isbHaveDateLimite()
                    && (curTime < schedule.getStartDate().toEpochDay() ||
                    curTime > schedule.getEndDate().toEpochDay()))
                continue;
            if (schedule.isbHaveWeekLimite()
                    && (schedule.getSpecifiedWeek() & weeks[date.getDayOfWeek()]) == 0)
                continue;
            filterSchedules.add(schedule);
        }
        scheduleAdapter.setNewInstance(filterSchedules);
    }
}
