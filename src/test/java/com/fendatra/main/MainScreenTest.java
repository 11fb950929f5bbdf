/*
 * Checks MainActivity after a real admin login against a VideoWallServer. The tab bar drives the
 * ViewPager and log out returns to LoginActivity. Warnings and events pushed by the server replace
 * the warning banner text until it is confirmed. A lost connection or a deleted account each raise
 * a dialog that ends the session. Every test starts from Session.server and Session.loginAsAdmin,
 * and teardown closes the last dialog shown before stopping the network service and the server.
 */
package com.fendatra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.fendatra.common.storage.MmkvHelper;
import com.fendatra.main.login.LoginActivity;
import com.jalrotro.kommander.main.MainActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import standin.videowall.VideoWallServer;

/** The main screen: tabs, log out, pushed warnings and a deleted account. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private VideoWallServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        main = (MainActivity) Session.loginAsAdmin();
    }

    @After
    public void tearDown() {
        // Dismisses whichever dialog the test left open.
        if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss();
        AppApplication.Companion.getNetWork().finishService();
        server.stop();
    }

    @Test
    public void tabsSwitchPagesAndLogoutReturnsToLogin() {
        ViewPager pages = main.findViewById(R.id.cv_content);
        main.findViewById(R.id.item_power).performClick();
        // The power tab is ViewPager index 2 and the settings tab is index 4.
        assertEquals(2, pages.getCurrentItem());
        main.findViewById(R.id.item_settting).performClick();
        assertEquals(4, pages.getCurrentItem());
        assertTrue(main.findViewById(R.id.item_settting).isSelected());

        main.findViewById(R.id.iv_loginout).performClick();
        Dialog sure = ShadowDialog.getLatestDialog();
        // tv_sure in the confirmation dialog performs the log out.
        sure.findViewById(R.id.tv_sure).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void pushedWarningSlidesInAndIsDismissed() {
        // Pushed from the server side; the text reaches the banner only after the main looper
        // handles the network message.
        server.warn("Fan failure on processor 2");
        TextView des = main.findViewById(R.id.tv_warn_des);
        Session.await(() -> "Fan failure on processor 2".equals(des.getText().toString()));
        assertEquals(main.getString(R.string.device_warn), ((TextView) main.findViewById(R.id.tv_warn_title)).getText());
        // isShowWainAnim must be true once a warning is shown, and must stay true when a later
        // event replaces the text.
        assertTrue(main.isShowWainAnim());
        server.event("Input 3 connected");
        Session.await(() -> "Input 3 connected".equals(des.getText().toString()));
        assertTrue(main.isShowWainAnim());
        main.findViewById(R.id.btn_warn_sure).performClick();
        // Confirming with btn_warn_sure makes it false.
        assertTrue(!main.isShowWainAnim());
    }

    @Test
    public void droppedConnectionShowsTheExitDialog() {
        // Stopping the server drops the app's connection; teardown stops it a second time.
        server.stop();
        Session.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The exit dialog's description is the exit_app_des string.
        assertEquals(main.getString(R.string.exit_app_des),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_exit_des)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        Session.await(main::isFinishing);
    }

    @Test
    public void deletedAccountAsksToLogInAgain() throws Exception {
        // Deleting the logged-in user on the server makes the app show the user_delete dialog.
        server.deleteUser("admin");
        Session.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.user_delete),
                ((TextView) again.findViewById(R.id.tv_dialog_des)).getText().toString());
        again.findViewById(R.id.tv_sure).performClick();
        // peekNextStartedActivity leaves the intent in place, so ProgramRun.next can consume it
        // below.
        Session.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity next = ProgramRun.next(main);
        assertEquals(LoginActivity.class, next.getClass());
        // Confirming clears the stored last account, so it reads back as null.
        assertEquals(null, MmkvHelper.Companion.getInstance().getLastAccount("lastaccount"));
    }
}
