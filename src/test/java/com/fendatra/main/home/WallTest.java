/*
 * Runs on a fixed landscape display of 1024 × 768 dp. It rebuilds the UIUtils singleton and
 * NewDragScaleView's screen size for that display, logs in, and hosts HomeFragment until the first
 * wall shows one window, four signal rows and one plan row. Tests move signals, windows and plans
 * with the helpers below (touch, swipe, drop, dragSignal, click and dialog), then check both the
 * views and the server's wall record through XPath under W1 and rect. tearDown closes dialogs and
 * runs pending main-looper work before stopping the server.
 */
package com.fendatra.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.fendatra.main.AppApplication;
import com.fendatra.main.R;
import com.fendatra.main.Session;
import com.fendatra.main.config.ViewSize;
import com.fendatra.main.screenmatch.UIUtils;
import com.fendatra.main.home.adapter.PlanPicAdapter;
import com.fendatra.main.home.adapter.SignPicAdapter;
import com.fendatra.main.home.view.ScreeFrameLayout;
import com.fendatra.main.login.LoginActivity;
import com.fendatra.main.view.LoadingDialog;
import java.time.Duration;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import standin.videowall.VideoWallServer;

/** The home page's current wall: windows, screen power, brightness, PTZ, echo pictures and plans. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class WallTest {
    static final String W1 = "item[@oid='RT_WALL.1']/window/item";
    private VideoWallServer server;
    private HomeFragment home;

    @Before
    public void setUp() throws Exception {
        // the app reads the display once per process; this test's display is another size
        java.lang.reflect.Field ui = UIUtils.class.getDeclaredField("instance");
        // Clearing the private static field makes the next getInstance measure this test's
        // display; the two NewDragScaleView statics are then recomputed from it.
        ui.setAccessible(true);
        ui.set(null, null);
        UIUtils sizes = UIUtils.Companion.getInstance(AppApplication.Companion.getInstance());
        NewDragScaleView.screenWidth = sizes.getWidth(ViewSize.INSTANCE.getScreenInitW());
        NewDragScaleView.screenHeight = sizes.getHeight(ViewSize.INSTANCE.getScreenInitH());
        server = Session.server();
        LoginActivity login = Session.login("admin", "admin");
        Session.await(login::isFinishing);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        home = new HomeFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        // The counts come from the server's data (one window, four signal rows, one plan row), and
        // the tests index into them by position.
        Session.await(() -> home.getCurrentItemFragment() != null && home.getCurrentItemFragment().isViewInitialized()
                && windows().size() == 1 && list(R.id.rv_sign_pic).getChildCount() == 4 && list(R.id.rv_plan_pic).getChildCount() == 1);
    }

    @After
    public void tearDown() {
        // Closes any dialog a test left open, such as the brightness dialog.
        if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss();
        LoadingDialog.closeLoading();
        AppApplication.Companion.getNetWork().finishService();
        shadowOf(Looper.getMainLooper()).idle(); // dismiss and disconnect callbacks: dialogs forgotten
        server.stop();
    }

    ScreeFrameLayout wall() {
        return (ScreeFrameLayout) home.getCurrentItemFragment().getMview();
    }

    List<NewDragScaleView> windows() {
        return wall().getSignViews();
    }

    RecyclerView list(int id) {
        return home.requireView().findViewById(id);
    }

    void click(int id) {
        home.requireView().findViewById(id).performClick();
    }

    /** Taps a button of the dialog on screen. */
    static void dialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** The window's place on the wall at the server: "left top width height". */
    String rect(String handle) {
        String r = W1 + "[@handle='" + handle + "']/wndrect/";
        // concat gives one string, so a whole rectangle fits in one assertEquals; for example,
        // "1920 0 1920 1080" is the top-right cell of a 3840 × 2160 wall.
        return server.xpath("concat(" + r + "left,' '," + r + "top,' '," + r + "width,' '," + r + "height)");
    }

    static void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        // Recycled after dispatch because MotionEvent objects come from a shared pool.
        e.recycle();
    }

    /** A finger pressed on the view, moved by (dx, dy) and lifted. */
    static void swipe(View v, float x, float y, float dx, float dy) {
        // The MOVE between DOWN and UP makes the gesture a drag; with dx = dy = 0 the same call
        // acts as a tap, which the tests use to select.
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(v, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    /** What the OS sends the view under a drag that ends at (x, y). */
    static void drop(View v, float x, float y) {
        // The events come in the order the OS sends them, since a view that never saw DRAG_STARTED
        // is not given the drop.
        for (int a : new int[] {DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            v.dispatchDragEvent(DragEvent.obtain(a, x, y, 0, 0, 0, null, null, null, null, null, false));
        }
    }

    /** Drags row {@code row} of the signal pictures onto the wall at (x, y). */
    void dragSignal(int row, float x, float y) {
        // An 80 px sideways swipe on the row starts the drag from the list; the drop on the wall
        // completes it.
        swipe(list(R.id.rv_sign_pic).getChildAt(row), 5, 5, 80, 0);
        drop(wall(), x, y);
    }

    @Test
    public void windowsOpenReplaceMoveFitFullScreenCloseAndClear() {
        // the wall's grid and its windows agree: window 1 covers the top left of the four cells
        FrameLayout.LayoutParams cell = (FrameLayout.LayoutParams) windows().get(0).getLayoutParams();
        // The wall is exactly twice a cell in each direction, so it is a 2 × 2 grid.
        assertEquals(wall().getWidth() + " " + wall().getHeight(), 2 * cell.width + " " + 2 * cell.height);
        dragSignal(2, 603, 100); // "Camera gate" to the empty top right cell
        Session.await(() -> windows().size() == 2);
        assertEquals("RT_SIGNAL.3", windows().get(1).getSignalId());
        // The four cells of the 3840 × 2160 wall are 1920 × 1080 each, so the top-right cell
        // starts at left 1920.
        assertEquals("1920 0 1920 1080", rect(windows().get(1).getHandleId()));

        NewDragScaleView one = windows().get(0);
        dragSignal(3, 100, 100); // "Camera lobby" onto window 1
        Session.await(() -> "RT_SIGNAL.4".equals(one.getSignalId()));
        assertEquals("Camera lobby", one.getMSignName());
        assertEquals("RT_SIGNAL.4", server.xpath(W1 + "[@handle='1']/spathroad/item/src/@oid"));

        swipe(one, 200, 100, 100, 0); // 100 px to the right
        // 100 preview pixels became 479 wall pixels, a scale of about 4.79 wall pixels per preview
        // pixel.
        Session.await(() -> one.getWindowBean().getWndrect().getLeft() == 479);
        assertEquals("479 0 1920 1080", rect("1"));
        one.performClick();
        one.performClick(); // double tap: fit to the cells it touches
        // At left 479 the window spans 479 to 2399, crossing both columns but only the top row, so
        // fitting gives 0 0 3840 1080.
        Session.await(() -> rect("1").equals("0 0 3840 1080") && one.getWindowBean().getWndrect().getLeft() == 0);

        click(R.id.tv_fullscreen);
        Session.await(() -> rect("1").equals("0 0 3840 2160") && one.getWindowBean().getWndrect().getHeight() == 2160);
        assertTrue(home.requireView().findViewById(R.id.tv_fullscreen).isSelected());

        // flung off the left edge: closed
        touch(one, MotionEvent.ACTION_DOWN, 400, 100);
        touch(one, MotionEvent.ACTION_MOVE, 100, 100);
        Session.await(() -> one.getLeft() == -300);
        touch(one, MotionEvent.ACTION_MOVE, 0, 100);
        touch(one, MotionEvent.ACTION_UP, 0, 100);
        Session.await(() -> windows().size() == 1);
        // Only the window closed here is gone; the Camera gate window opened earlier remains.
        assertEquals("1", server.xpath("count(" + W1 + ")"));

        click(R.id.tv_clear);
        // Clearing asks for confirmation first, so nothing is removed until tv_sure is tapped.
        dialog(R.id.tv_sure);
        Session.await(() -> windows().isEmpty());
        assertEquals("0", server.xpath("count(" + W1 + ")"));
    }

    /** Side wall: 1 row of 3 cells, 5760 x 1080, 802 px wide, so its cells are not whole pixels. */
    @Test
    public void aDropOnTheLastCellAndItsFitStayOnTheWall() {
        ((androidx.viewpager.widget.ViewPager) home.requireView().findViewById(R.id.cv_content)).setCurrentItem(1);
        Session.await(() -> "RT_WALL.2".equals(home.getCurrentItemFragment().getWallId()) && home.getCurrentItemFragment().isResumed());
        dragSignal(0, 700, 100); // "PC 1" to the right cell: 535 px from the left, 267 px wide
        Session.await(() -> windows().size() == 1);
        String r = "item[@oid='RT_WALL.2']/window/item/wndrect/";
        String rect = "concat(" + r + "left,' '," + r + "top,' '," + r + "width,' '," + r + "height)";
        // With 5760 px drawn 802 px wide, 535 × 5760 / 802 ≈ 3842.4 gives left 3842, and 267 ×
        // 5760 / 802 ≈ 1917.6 gives width 1918; 3842 + 1918 = 5760, so the window ends on the
        // wall's edge.
        assertEquals("3842 0 1918 1080", server.xpath(rect));
        NewDragScaleView one = windows().get(0);
        swipe(one, 100, 100, 0, 0);
        swipe(one, 100, 100, 0, 0); // double tap: fit to the last cell, 534 px from the left
        // The fitted left of 534 × 5760 / 802 ≈ 3835.2 gives 3835, so the window ends at 3835 +
        // 1918 = 5753, still inside the wall.
        Session.await(() -> "3835 0 1918 1080".equals(server.xpath(rect)));
    }

    @Test
    public void refusedMovePutsTheWindowBack() {
        NewDragScaleView one = windows().get(0);
        touch(one, MotionEvent.ACTION_DOWN, 200, 100);
        touch(one, MotionEvent.ACTION_MOVE, 150, 100); // half off the wall: the server refuses
        // A 50 px move to the left shows at once as left −50, before any reply from the server.
        Session.await(() -> one.getLeft() == -50);
        touch(one, MotionEvent.ACTION_UP, 150, 100);
        // After the refusal the view returns to margin 0 and the server's rectangle is unchanged.
        Session.await(() -> ((FrameLayout.LayoutParams) one.getLayoutParams()).leftMargin == 0);
        assertEquals("0 0 1920 1080", rect("1"));
        assertEquals(1, windows().size());
    }

    @Test
    public void selectingBringsToTopAndLocksOneOrAll() {
        dragSignal(2, 603, 100);
        Session.await(() -> windows().size() == 2);
        NewDragScaleView one = windows().get(0), two = windows().get(1);
        swipe(one, 100, 100, 0, 0);
        // The tap raises window one above window two, both in the view order and on the server,
        // where it becomes the last item.
        Session.await(() -> wall().indexOfChild(one) > wall().indexOfChild(two));
        assertEquals("1", server.xpath(W1 + "[last()]/@handle"));

        TextView lock = home.requireView().findViewById(R.id.tv_lock);
        lock.performClick(); // the selected window
        Session.await(one::getIsLock);
        assertEquals("321", server.xpath(W1 + "[@handle='1']/style"));
        assertEquals(home.getString(R.string.unlock), lock.getText().toString());
        assertFalse(two.getIsLock());

        swipe(one, 100, 100, 0, 0); // tap again: deselected
        assertEquals(home.getString(R.string.lock), lock.getText().toString());
        // With no window selected, the button locks every window, but only after confirmation.
        lock.performClick(); // none selected: all, after asking
        dialog(R.id.tv_sure);
        Session.await(() -> one.getIsLock() && two.getIsLock());
        assertEquals(home.getString(R.string.unlock), lock.getText().toString());
        lock.performClick();
        dialog(R.id.tv_sure);
        Session.await(() -> !one.getIsLock() && !two.getIsLock());
        assertEquals("161", server.xpath(W1 + "[@handle='1']/style"));
    }

    @Test
    public void screensTurnOffAndOn() {
        // Status of the DVS port that feeds wall 1; off sets it to 0 and on sets it back to 1.
        String port = "item[@oid='RT_DVS.1']/inportoutput/item[devid='RT_WALL.1']/status";
        click(R.id.tv_off);
        dialog(R.id.tv_sure);
        Session.await(() -> "0".equals(server.xpath(port)));
        click(R.id.tv_on);
        dialog(R.id.tv_sure);
        Session.await(() -> "1".equals(server.xpath(port)));
    }

    @Test
    public void brightnessIsReadAndSetOnWallsThatAllowIt() {
        click(R.id.tv_brightness);
        // The dialog appears only after the brightness has been read, so the test waits for the
        // seek bar itself.
        Session.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.seekbar_brightness) != null);
        SeekBar bar = ShadowDialog.getLatestDialog().findViewById(R.id.seekbar_brightness);
        assertEquals(80, bar.getProgress());
        Session.await(() -> bar.getWidth() > 0);
        // A tap 30 percent along the track sets progress to 30, which must then reach the wall's
        // brightness attribute on the server.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.3f;
        touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
        Session.await(() -> String.valueOf(bar.getProgress()).equals(server.xpath("item[@oid='RT_WALL.1']/@brightness")));
        assertEquals(30, bar.getProgress());
        ShadowDialog.getLatestDialog().dismiss();

        ((androidx.viewpager.widget.ViewPager) home.requireView().findViewById(R.id.cv_content)).setCurrentItem(1);
        Session.await(() -> "RT_WALL.2".equals(home.getCurrentItemFragment().getWallId()) && home.getCurrentItemFragment().isResumed());
        // The second wall does not allow brightness, so its button cannot be clicked.
        assertFalse(home.requireView().findViewById(R.id.tv_brightness).isClickable());
    }

    @Test
    public void ptzCameraIsControlledOnAPtzSignal() {
        dragSignal(2, 603, 100); // "Camera gate" has PTZ
        Session.await(() -> windows().size() == 2);
        // The tap selects the camera window so that tv_camera acts on it.
        swipe(windows().get(1), 100, 100, 0, 0);
        click(R.id.tv_camera);
        View camera = home.requireView().findViewById(R.id.cv_camera);
        assertEquals(View.VISIBLE, camera.getVisibility());
        camera.findViewById(R.id.iv_add).performClick();
        // Advances the main looper 300 ms so the stop command that follows a tap is sent; the log
        // should then hold two PTZ commands with the given status.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the stop after a tap
        Session.await(() -> "2".equals(server.xpath("count(log/item[action='COMMAND_PTZCONTROL'][status='281479271677952'])")));
    }

    @Test
    public void ptzOpensOnAWindowWhoseSignalWasReplacedByAPtzCamera() {
        NewDragScaleView one = windows().get(0); // an HDMI signal
        dragSignal(2, 100, 100); // "Camera gate" onto it
        // The window keeps its view and handle; only its signal changes, to the PTZ camera.
        Session.await(() -> "RT_SIGNAL.3".equals(one.getSignalId()));
        swipe(one, 100, 100, 0, 0);
        click(R.id.tv_camera);
        assertEquals(View.VISIBLE, home.requireView().findViewById(R.id.cv_camera).getVisibility());
    }

    @Test
    public void echoPicturesOnWindowsListAndPreviewAndTheEchoSwitch() {
        NewDragScaleView one = windows().get(0);
        SignPicAdapter signs = (SignPicAdapter) list(R.id.rv_sign_pic).getAdapter();
        // Echo pictures arrive for both the window and the first signal row before anything else
        // is checked.
        Session.await(() -> one.getContentRes().getDrawable() != null && signs.getData().get(0).getPicData() != null);

        click(R.id.iv_sign_char); // groups: open the default group and drag "PC 1" to the preview
        RecyclerView groups = list(R.id.rv_sign_char);
        Session.await(() -> groups.getChildCount() == 2);
        swipe(groups.getChildAt(0), 5, 5, 0, 0);
        // Tapping the default group expands the list from 2 to 4 rows; row 1 is then PC 1, which
        // is dragged onto the preview.
        Session.await(() -> groups.getChildCount() == 4);
        swipe(groups.getChildAt(1), 5, 5, 80, 0);
        drop(home.requireView().findViewById(R.id.ll_previewing), 10, 10);
        ImageView preview = home.requireView().findViewById(R.id.iv_previewing_content);
        assertEquals("PC 1", ((TextView) home.requireView().findViewById(R.id.tv_previewing_name)).getText().toString());
        Object empty = preview.getDrawable();
        // Compared by identity: the preview's drawable is replaced once PC 1's echo picture
        // arrives.
        Session.await(() -> preview.getDrawable() != empty);

        click(R.id.switch_tog); // echo off: windows keep the default picture
        Session.await(() -> false, 300);
        Object shown = one.getContentRes().getDrawable();
        // Clearing the row's picture and waiting for a new one shows that pictures still arrive,
        // while the window keeps the same drawable object.
        signs.getData().get(0).setPicData(null);
        Session.await(() -> signs.getData().get(0).getPicData() != null);
        assertSame(shown, one.getContentRes().getDrawable());
    }

    @Test
    public void plansShowApplyByDragOrTapAndFollowTheServer() throws Exception {
        RecyclerView rows = list(R.id.rv_plan_pic);
        PlanPicAdapter plans = (PlanPicAdapter) rows.getAdapter();
        ImageView thumb = rows.getChildAt(0).findViewById(R.id.iv_pic_image);
        // A width of 16 tells the plan's own picture apart from any placeholder.
        Session.await(() -> thumb.getDrawable() != null && thumb.getDrawable().getIntrinsicWidth() == 16); // the plan's own picture

        swipe(rows.getChildAt(0), 5, 5, 0, 60); // dragged onto the wall
        drop(wall(), 300, 300);
        // Dropping the plan applies it: the wall then has two windows, the second showing
        // RT_SIGNAL.2.
        Session.await(() -> windows().size() == 2 && "RT_SIGNAL.2".equals(windows().get(1).getSignalId()));
        String handle = windows().get(0).getHandleId();
        swipe(rows.getChildAt(0), 5, 5, 0, 0); // tapped, after asking
        dialog(R.id.tv_sure);
        // Applying the plan again replaces the windows, so the first window's handle changes.
        Session.await(() -> windows().size() == 2 && !handle.equals(windows().get(0).getHandleId()));

        server.putResource("<item type='RT_MODE' oid='RT_MODE.1' name='Two screens'><wallid>RT_WALL.1</wallid></item>");
        // A rename on the server reaches the plan list without any UI action; deleting the plan
        // empties the list and shows the bottom tip.
        Session.await(() -> "Two screens".equals(plans.getData().get(0).getName()));
        server.deleteResource("RT_MODE.1");
        Session.await(() -> plans.getData().isEmpty());
        assertEquals(View.VISIBLE, home.requireView().findViewById(R.id.tv_bottom_tips).getVisibility());
    }

    @Test
    public void theWallIsSavedAsAPlanUnderANonEmptyName() {
        PlanPicAdapter plans = (PlanPicAdapter) list(R.id.rv_plan_pic).getAdapter();
        click(R.id.tv_save);
        Dialog save = ShadowDialog.getLatestDialog();
        save.findViewById(R.id.tv_save).performClick();
        // An empty name is refused and the dialog stays open.
        assertTrue(save.isShowing());
        ((EditText) save.findViewById(R.id.et_plan_name)).setText(" Evening ");
        save.findViewById(R.id.tv_save).performClick();
        assertFalse(save.isShowing());
        Session.await(() -> plans.getData().size() == 2);
        // The padded name is saved trimmed, and the new plan is listed first, ahead of the
        // existing one.
        assertEquals("Evening", plans.getData().get(0).getName());
        String plan = "item[@type='RT_MODE'][@name='Evening']";
        // The saved plan records the wall id and its single window, which shows RT_SIGNAL.1.
        assertEquals("RT_WALL.1 1 RT_SIGNAL.1", server.xpath("concat(" + plan + "/wallid,' ',count(" + plan
                + "/window/item),' '," + plan + "/window/item/spathroad/item/src/@oid)"));
        assertTrue(server.xpath(plan + "/extra/item/second/item/@second").startsWith("/9j/")); // JPEG
    }
}
