/*
 * Drives ReportAlarmActivity against a VideoWallServer seeded with 25 alarms, after a login
 * through Session. The tests check that the alarm list pages twenty rows at a time, that the
 * second entry of the type dropdown switches the search to the operation log, and that the date
 * range is checked before a search. setUp must run in this order: time zone, server, alarms,
 * login, then the activity, so the activity's first query already sees all 25 alarms. The helpers
 * cell and pickDate wait with Session.await, because the rows and the picker dialog show up only
 * after the click that causes them.
 */
package com.fendatra.main.reportalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.fendatra.main.AppApplication;
import com.fendatra.main.R;
import com.fendatra.main.Session;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Before;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import standin.videowall.VideoWallServer;

/** The alarm list and the operation log for a date range, a page at a time. */
@RunWith(RobolectricTestRunner.class)
public class ReportAlarmTest {
    private VideoWallServer server;
    private ReportAlarmActivity activity;

    @Before
    public void setUp() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC")); // the stand-in keeps its times in UTC
        server = Session.server();
        // Twenty-five alarms make one full page of 20 and a second page of 5, which is what the
        // first test relies on.
        for (int i = 0; i < 25; i++) server.warn("fan " + i);
        // Waits until the login screen is finishing, so the activity below is built only after the
        // login has gone through.
        Session.await(Session.login("admin", "admin")::isFinishing);
        activity = Robolectric.buildActivity(ReportAlarmActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The app's network service is ended before the server stops, and setUp builds both again
        // for each test.
        AppApplication.Companion.getNetWork().finishService();
        server.stop();
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.rv_reportalarm);
    }

    /**
     * Reads the text of view id in the row at the given adapter position. The scroll comes first
     * because RecyclerView binds holders only for rows on screen. Until that scroll is laid out,
     * findViewHolderForAdapterPosition returns null for the row, hence the wait.
     */
    private String cell(int row, int id) {
        RecyclerView list = list();
        list.scrollToPosition(row);
        Session.await(() -> list.findViewHolderForAdapterPosition(row) != null);
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    /**
     * Opens the date dialog from a field, sets the picker and confirms. DatePicker counts months
     * from zero, so month 2 is passed as 1. The last wait keeps the next pickDate call from
     * finding the old dialog still there.
     */
    private void pickDate(View field, int year, int month, int day) {
        field.performClick();
        Session.await(() -> activity.getSupportFragmentManager().findFragmentByTag("SinglePickerDialogFragment") != null);
        View dialog = activity.getSupportFragmentManager().findFragmentByTag("SinglePickerDialogFragment").getView();
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(year, month - 1, day);
        dialog.findViewById(R.id.tv_sure).performClick();
        Session.await(() -> !DatePickerDialogFragment.Companion.isShowing());
    }

    @Test
    public void alarmsPageByTwentyAndLogShowsOperationNames() {
        // The first page holds 20 of the 25 alarms.
        Session.await(() -> list().getAdapter().getItemCount() == 20);
        assertEquals("Processor", cell(0, R.id.tv_device_type));
        assertEquals("Unknown alarm", cell(0, R.id.tv_warn_desc));
        assertEquals("1", cell(0, R.id.tv_warn_level));
        // getBeginrecord is the offset for the next request: 0 plus one full page of 20.
        assertEquals(20, activity.getBeginrecord()); // a full page: the next one starts at 20
        ((SmartRefreshLayout) activity.findViewById(R.id.refreshLayout)).autoLoadMore();
        // The load-more request starts at offset 20 and appends the last 5 alarms, which gives 25
        // rows.
        Session.await(() -> list().getAdapter().getItemCount() == 25);

        activity.findViewById(R.id.box_warn).performClick();
        RecyclerView types = activity.getRv_dropdown();
        // The dropdown list is measured and laid out by hand at 400 by 400 so that it has child
        // views. Without a layout pass, getChildAt returns null.
        types.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        types.layout(0, 0, 400, 400);
        // Child 1 is the second type in the dropdown. After the search, the operation-log header
        // turning visible shows the list now holds log entries instead of alarms.
        types.getChildAt(1).performClick();
        activity.findViewById(R.id.tv_search).performClick();
        Session.await(() -> activity.findViewById(R.id.ll_opearete_header).getVisibility() == View.VISIBLE);
        assertEquals("admin", cell(0, R.id.tv_user_name));
        assertEquals("Query alarms", cell(0, R.id.tv_operate_name)); // newest first
        assertEquals("Operation succeeded", cell(0, R.id.tv_operate_des));
    }

    @Test
    public void endBeforeStartIsRefusedAndEmptyRangeShowsEmptyView() {
        // The start is picked a month after the end, so the search is refused with a toast, while
        // the end field still shows the picked date.
        pickDate(activity.findViewById(R.id.ll_date_begin), 2020, 2, 1);
        pickDate(activity.findViewById(R.id.ll_date_end), 2020, 1, 1);
        assertEquals("2020-01-01", ((TextView) activity.findViewById(R.id.tv_date_end)).getText().toString());
        activity.findViewById(R.id.tv_search).performClick();
        assertEquals("The end time cannot be before the start time", ShadowToast.getTextOfLatestToast());

        // Moving the end after the start gives a valid range that holds none of the seeded alarms.
        // The empty view then shows and the refresh layout is hidden.
        pickDate(activity.findViewById(R.id.ll_date_end), 2020, 3, 1);
        activity.findViewById(R.id.tv_search).performClick();
        Session.await(() -> activity.findViewById(R.id.empty_container).getVisibility() == View.VISIBLE);
        assertTrue(activity.findViewById(R.id.refreshLayout).getVisibility() == View.GONE);
    }
}
