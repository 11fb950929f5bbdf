/*
 * Drives the login screen under Robolectric against a VideoWallServer that each test gets from
 * Session.server() in setUp and stops in tearDown. Each test logs in through Session.login and
 * polls with Session.await, because the login reply arrives asynchronously. A good login finishes
 * the activity, starts the main screen and stores the account in MMKV. A wrong password keeps the
 * screen open and toasts the server's error text, and the saved-account drop-down picks and
 * deletes stored entries. The last test first points the app's "port" setting at a socket that
 * cuts its reply short, then at the server, and expects that next login to complete.
 */
package com.fendatra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.fendatra.common.bean.AccountBean;
import com.fendatra.common.storage.MmkvHelper;
import com.fendatra.main.login.LoginActivity;
import com.fendatra.main.util.ErrorCodeUtils;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.fendatra.main.view.InputBox;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import org.robolectric.Robolectric;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import standin.videowall.VideoWallServer;

/** Logging in to the video-wall server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private VideoWallServer server;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
    }

    @After
    public void tearDown() {
        // Ends the app's network service before the server stops, so no connection from this test
        // is still open when the next test logs in.
        AppApplication.Companion.getNetWork().finishService();
        server.stop();
    }

    @Test
    public void loginOpensMainScreenAndSavesAccount() {
        LoginActivity login = Session.login("admin", "admin");
        // isFinishing becomes true only once the server's reply has been handled, so the
        // assertions below must wait for it.
        Session.await(login::isFinishing);
        assertEquals("com.jalrotro.kommander.main.MainActivity",
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        List<AccountBean> saved = MmkvHelper.Companion.getInstance().getInfoList("accountList");
        assertEquals("admin", saved.get(0).getAccount());
        assertEquals("RT_USER.admin", MmkvHelper.Companion.getInstance().getLastAccount("lastaccount").getOid());
    }

    @Test
    public void savedAccountsArePickedAndDeletedFromTheDropDown() {
        // Both accounts are stored before the activity is built, so its drop-down is filled from
        // MMKV when the activity is created.
        MmkvHelper.Companion.getInstance().saveInfo("accountList", new AccountBean("operator", "123456", null));
        MmkvHelper.Companion.getInstance().saveInfo("accountList", new AccountBean("admin", "admin", null));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        InputBox account = login.findViewById(R.id.box_account);
        RecyclerView list = login.findViewById(R.id.rv_account);
        account.getMostRightImg().performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        // A RecyclerView has no child views until it is measured and laid out; without this,
        // getChildAt(0) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 400, 400);
        list.getChildAt(0).findViewById(R.id.ib_delete).performClick();
        // The deleted row held admin, since operator is the entry that remains.
        assertEquals(1, MmkvHelper.Companion.getInstance().getInfoList("accountList").size());
        // The list changed with the delete, so it is laid out again before row 0 is read; row 0 is
        // now operator.
        list.measure(0, 0);
        list.layout(0, 0, 400, 400);
        list.getChildAt(0).findViewById(R.id.ll_container).performClick();
        assertEquals("operator", account.getInputView().getText().toString());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void wrongPasswordShowsErrorAndStays() {
        LoginActivity login = Session.login("admin", "wrong");
        String expected = ErrorCodeUtils.Companion.getInstance().getStatusDes(VideoWallServer.WRONG_PASSWORD);
        Session.await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertEquals(0, MmkvHelper.Companion.getInstance().getInfoList("accountList").size());
    }

    @Test
    public void aReplyCutOffByADropDoesNotHoldUpTheNextLogin() throws Exception {
        // Port 0 lets the system pick a free port; the backlog of 1 and the loopback address are
        // enough for the single connection the app makes.
        try (ServerSocket dropping = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            MmkvHelper.Companion.getInstance().getMmkv().encode("port", dropping.getLocalPort());
            Thread half = new Thread(() -> {
                try (Socket s = dropping.accept()) {
                    s.getInputStream().read(new byte[4096]); // the login request
                    byte[] part = new byte[50]; // a 36-byte header for a 100-byte body, then the connection drops
                    part[32] = 100;
                    s.getOutputStream().write(part);
                } catch (IOException ignored) {
                }
            });
            half.start();
            Session.login("admin", "admin");
            // The thread ends only after it has written the partial reply and closed the socket.
            Session.await(() -> !half.isAlive());
            Session.await(() -> false, 500); // the drop reaches the app
        }
        // With the header declaring 100 body bytes and only 50 − 36 = 14 sent, 86 bytes never
        // came; this login must complete regardless.
        MmkvHelper.Companion.getInstance().getMmkv().encode("port", server.port());
        LoginActivity login = Session.login("admin", "admin");
        Session.await(login::isFinishing);
    }
}
