/*
 * Logs in as admin, adds CentralControlFragment to a plain FragmentActivity, and waits until the
 * first room's name, "Control room", appears, which shows the server's resources have loaded.
 * Tests act on the light, air-conditioner and curtain sub-fragments and read the results from the
 * server with XPath. They also change resources on the server with putResource and deleteResource,
 * to check that pushed changes reach the fragment. The list and row helpers poll, because
 * sub-fragment views and RecyclerView rows appear only after asynchronous loading.
 */
package com.fendatra.main.centralcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.fendatra.main.AppApplication;
import com.fendatra.main.R;
import com.fendatra.main.Session;
import com.fendatra.main.view.IndicatorSeekBar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.videowall.VideoWallServer;

/** The central-control tab: hosts, lights, air conditioners and curtains against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CentralControlTest {
    private VideoWallServer server;
    private CentralControlFragment fragment;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        // The fragment is added only after the login activity has finished, that is, after the
        // server has accepted the login.
        Session.await(Session.login("admin", "admin")::isFinishing);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new CentralControlFragment();
        // commitNow attaches the fragment synchronously, so getControlTxt exists by the time the
        // await below polls it.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Session.await(() -> "Control room".equals(fragment.getControlTxt().getText().toString()));
    }

    @After
    public void tearDown() {
        AppApplication.Companion.getNetWork().finishService();
        server.stop();
    }

    private static RecyclerView list(Fragment page) {
        // A sub-fragment's view exists only once its menu tab has been shown, so the helper waits
        // for it before searching for rv_content.
        Session.await(() -> page.getView() != null);
        return page.getView().findViewById(R.id.rv_content);
    }

    private static View row(RecyclerView list, int position) {
        // getChildAt returns null until that position has been bound; for example, row(list, 1)
        // waits until at least 2 rows exist.
        Session.await(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    @Test
    public void commandsChangeStateAndPushesShowIt() throws Exception {
        RecyclerView lights = list(fragment.getLightFragment());
        SeekBar ceiling = row(lights, 0).findViewById(R.id.seekbar_light);
        // The ceiling light starts at full brightness from the server data, so the drop to 0 below
        // comes from the off button.
        assertEquals(100, ceiling.getProgress());
        row(lights, 0).findViewById(R.id.tv_off).performClick();
        Session.await(() -> ((SeekBar) row(lights, 0).findViewById(R.id.seekbar_light)).getProgress() == 0);
        assertEquals("0", server.xpath("item[@oid='RT_CREATOR.1']/light/item[@oid='L1']/value"));

        fragment.getMenu_air().performClick();
        RecyclerView airs = list(fragment.getAirFragment());
        row(airs, 0).findViewById(R.id.iv_air_add).performClick();
        // Waits on both the bar and the server value, so the command's round trip and the
        // refreshed row are each checked.
        Session.await(() -> ((IndicatorSeekBar) row(airs, 0).findViewById(R.id.seekbar_air)).getProgressValue() == 25
                && "25".equals(server.xpath("item[@oid='RT_CREATOR.1']/AC/item/value")));

        // Adding a room on the server raises the fragment's room count to 2 with no UI action;
        // deleting the room on screen then moves the selection to Hall.
        server.putResource("<item type='RT_CREATOR' oid='RT_CREATOR.2' name='Hall'><light/></item>");
        Session.await(() -> fragment.getControlList().size() == 2);
        server.deleteResource("RT_CREATOR.1");
        Session.await(() -> "Hall".equals(fragment.getControlTxt().getText().toString()));
        // Hall was added with an empty light element, so its light page shows the empty notice.
        assertEquals(View.VISIBLE, fragment.getLightFragment().getView().findViewById(R.id.tv_empty).getVisibility());
    }

    @Test
    public void theTemperatureBarShowsAndDraggingItSetsTheTemperature() {
        fragment.getMenu_air().performClick();
        IndicatorSeekBar bar = row(list(fragment.getAirFragment()), 0).findViewById(R.id.seekbar_air);
        Session.await(() -> bar.getWidth() > 0);
        assertTrue(bar.getHeight() >= bar.dp2px(50)); // its scale is drawn centred on a 50 dp thumb
        // The x coordinate is the midpoint of the track inside the padding; over a 16 to 30 range
        // this gives 16 + (30 − 16) × 0.5 = 23.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.5f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        Session.await(() -> "23".equals(server.xpath("item[@oid='RT_CREATOR.1']/AC/item/value"))); // half of 16 to 30
    }

    @Test
    public void temperatureStopsAtTheLimit() throws Exception {
        // Replaces room 1 with an air conditioner that is already at its cooling maximum of 30, so
        // the plus button has nowhere to go.
        server.putResource("<item type='RT_CREATOR' oid='RT_CREATOR.1' name='Control room'><AC><item oid='A1' channel='1' name='AC'>"
                + "<tmode>0</tmode><value>30</value><min>16</min><max>30</max><minHeat>18</minHeat><maxHeat>32</maxHeat>"
                + "<heatEnable>true</heatEnable></item></AC></item>");
        fragment.getMenu_air().performClick();
        RecyclerView airs = list(fragment.getAirFragment());
        Session.await(() -> ((IndicatorSeekBar) row(airs, 0).findViewById(R.id.seekbar_air)).getProgressValue() == 30);
        row(airs, 0).findViewById(R.id.iv_air_add).performClick();
        // The toast is checked without waiting, so the limit is enforced on the click itself and
        // does not depend on a server reply.
        assertEquals("The temperature is at its maximum", ShadowToast.getTextOfLatestToast());
        // The server still holds 30, so no change was applied.
        assertEquals("30", server.xpath("item[@oid='RT_CREATOR.1']/AC/item/value"));
    }

    @Test
    public void oneKeyCurtainButtonsAskForWhatTheyDo() throws Exception {
        server.putResource("<item type='RT_CREATOR' oid='RT_CREATOR.1' name='Control room'><curtain>"
                + "<item oid='C1' channel='1' name='East'/><item oid='C2' channel='2' name='West'/></curtain></item>");
        fragment.requireView().findViewById(R.id.menu_curtain).performClick();
        // Waits until both curtain rows are bound before the page-wide open and close buttons are
        // used.
        row(list(fragment.getCurtainFragment()), 1);
        View page = fragment.getCurtainFragment().getView();
        page.findViewById(R.id.tv_on).performClick();
        assertEquals("Open all curtains?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_des)).getText().toString());
        // Cancelling sends no curtain command and closes the dialog before the second button is
        // tried.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancle).performClick();
        page.findViewById(R.id.tv_off).performClick();
        assertEquals("Close all curtains?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_des)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancle).performClick(); // the dialog is shared, so none is left open
    }
}
