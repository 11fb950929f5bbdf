/*
 * Runs the Kommander connect screens against a KommanderServer on this machine at DEFAULT_PORT.
 * The server lists are saved through KommanderMgr before each screen is built. host adds
 * ConnectFragment to a bare FragmentActivity, and grid lays out its RecyclerView so children can
 * be counted and clicked. In these tests child 0 is the add tile, so saved servers start at index
 * 1. Each test changes the server's State to get one answer: a wrong password, a session held by
 * another device, too many connections, a protocol version conflict, or a role that asks before
 * going on. stop closes whichever server a test started.
 */
package com.jalrotro.kommander;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fendatra.main.Session;
import com.jalrotro.kommander.activity.ConnectActivity;
import com.jalrotro.kommander.activity.KomanderLoginActivity;
import com.jalrotro.kommander.activity.KomanderMainLiteActivity;
import com.jalrotro.kommander.main.ConnectFragment;
import com.jalrotro.kommander.model.KServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import standin.kommander.KommanderServer;

/** The saved Kommander servers in ConnectFragment and ConnectActivity, the login by IP and its other answers, Wake-on-LAN. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private KommanderServer server;

    @After
    public void stop() throws Exception {
        // Some tests start no server, so the field can still be null here.
        if (server != null) server.stop();
    }

    /**
     * Loads a State, sets the password the server accepts and the device that holds the session
     * (null for none), then starts it. The server is kept in the field so stop can close it.
     */
    private KommanderServer start(String password, String holder) throws Exception {
        KommanderServer.State state = KommanderServer.load(null);
        state.password = password;
        state.sessionDeviceId = holder;
        server = new KommanderServer(state, KommanderServer.DEFAULT_PORT);
        server.start();
        return server;
    }

    /**
     * Builds a saved Kommander entry in lite mode with user admin and password 123, which
     * start("123", ...) accepts.
     */
    private static KServer saved(String ip) {
        KServer s = new KServer();
        s.setIp(ip);
        s.setUsername("admin");
        s.setPassword("123");
        s.setServerName("Saved " + ip);
        s.setType(KServer.KOMMANDER);
        s.setModeType(KServer.KOMMAND_MODE_LITE);
        s.setLastLoginTime(new Date());
        return s;
    }

    private static FragmentActivity host(List<KServer> list) {
        // The list is saved before the fragment is added, so the grid shows it from the first
        // layout.
        KommanderMgr.get().saveServerList(list);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ConnectFragment()).commitNow();
        // Idling the main looper runs any work the fragment posted before the test looks at the
        // grid.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    private static RecyclerView grid(Activity a) {
        RecyclerView rv = a.findViewById(R.id.recycle_view);
        // Without a layout pass the RecyclerView has no children. The raw 1000 is used as a
        // MeasureSpec; its top two bits are zero, so the mode is UNSPECIFIED and the size is 1000.
        rv.measure(1000, 1000);
        rv.layout(0, 0, 1000, 1000);
        return rv;
    }

    @Test
    public void savedServersShowAndDelete() {
        List<KServer> list = new ArrayList<>();
        list.add(saved("10.0.0.1"));
        list.add(saved("10.0.0.2"));
        FragmentActivity a = host(list);
        RecyclerView rv = grid(a);
        // Two saved servers plus the add tile give 3 children.
        assertEquals(3, rv.getChildCount());
        rv.getChildAt(2).performLongClick();
        grid(a).getChildAt(2).findViewById(R.id.iv_delete).performClick();
        List<KServer> left = KommanderMgr.get().getServerList();
        assertEquals(1, left.size());
        assertEquals("10.0.0.1", left.get(0).getIp());
        assertEquals(2, grid(a).getChildCount());
    }

    /** Add tile → login by IP → server saved → the main screen for its mode (5 → lite by default) opens. */
    @Test
    public void loginByIpSavesAndOpensMain() throws Exception {
        start("123", null);
        FragmentActivity a = host(new ArrayList<>());
        grid(a).getChildAt(0).performClick();
        // The add tile starts KomanderLoginActivity for a result, and its intent is then used to
        // build a real login activity.
        ShadowActivity.IntentForResult forLogin = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(KomanderLoginActivity.class.getName(), forLogin.intent.getComponent().getClassName());
        KomanderLoginActivity login = Robolectric.buildActivity(KomanderLoginActivity.class, forLogin.intent).setup().get();
        ((EditText) login.findViewById(R.id.input_ip)).setText("300.1.1.1");
        assertTrue(!login.findViewById(R.id.btn_login).isEnabled());
        ((EditText) login.findViewById(R.id.input_ip)).setText("127.0.0.1");
        login.findViewById(R.id.btn_login).performClick();
        Session.await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("127.0.0.1", KommanderMgr.get().getServerList().get(0).getIp());
        // The host receives RESULT_OK for the same intent, which is what makes ConnectFragment
        // start the main screen.
        shadowOf(a).receiveResult(forLogin.intent, Activity.RESULT_OK, null);
        assertEquals(KomanderMainLiteActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Tapping a saved server whose password is refused opens the login screen for its IP. */
    @Test
    public void wrongPasswordGoesToLogin() throws Exception {
        // The server expects other, so the saved password 123 is refused. The fragment then falls
        // back to the login screen and passes the IP as the extra ip.
        start("other", null);
        List<KServer> list = new ArrayList<>();
        list.add(saved("127.0.0.1"));
        FragmentActivity a = host(list);
        grid(a).getChildAt(1).performClick();
        // peek does not consume the started intent, so the get below still returns it.
        Session.await(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(KomanderLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("127.0.0.1", next.getStringExtra("ip"));
    }

    /** Another device holds the session: after one retry the app asks, and going on seizes it. */
    @Test
    public void seizeAfterAsking() throws Exception {
        // The session belongs to other-device. The wait checks all three conditions because
        // getLatestDialog is null before any dialog exists, and a dialog can exist before it is
        // shown.
        start("123", "other-device");
        List<KServer> list = new ArrayList<>();
        list.add(saved("127.0.0.1"));
        FragmentActivity a = host(list);
        grid(a).getChildAt(1).performClick();
        Session.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive) != null
                && ShadowDialog.getLatestDialog().isShowing());
        View goOn = ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive);
        goOn.performClick();
        Session.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(KomanderMainLiteActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps the one saved server (127.0.0.1) in a fresh ConnectFragment. */
    private static FragmentActivity tapSaved() {
        List<KServer> list = new ArrayList<>();
        list.add(saved("127.0.0.1"));
        FragmentActivity a = host(list);
        grid(a).getChildAt(1).performClick();
        return a;
    }

    /**
     * Waits for a dialog that is showing and has a positive button, then returns it. The version
     * and role tests use it.
     */
    private static Dialog awaitAlert() {
        Session.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void tooManyConnectionsIsShown() throws Exception {
        // With maxConnections at 0, every login goes over the limit. The toast uses its own view,
        // so the text is read from title_tv.
        start("123", null).getState().maxConnections = 0;
        tapSaved();
        Session.await(() -> ShadowToast.getLatestToast() != null && "超过最大连接数".equals(
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.title_tv)).getText().toString()));
    }

    @Test
    public void versionConflictIsShownAndEndsTheLogin() throws Exception {
        // Protocol version 2.0 makes the alert show message_version_conflict filled with
        // Kommander.
        start("123", null).getState().protocolVersion = "2.0";
        FragmentActivity a = tapSaved();
        Dialog d = awaitAlert();
        assertEquals(a.getString(R.string.message_version_conflict, "Kommander"), text(d, R.id.message));
        d.findViewById(R.id.btn_positive).performClick();
        // After the alert is confirmed and the looper idled, no activity has been started, which
        // shows the login ended there.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** A standby server asks first; switching sends RoleChange {Switch:true} and the login goes on. */
    @Test
    public void standbyServerSwitchesToMaster() throws Exception {
        // Role 4 makes the app ask before it logs in. Confirming leads to the main screen, and the
        // server's role is then awaited until it becomes 0.
        start("123", null).getState().role = 4;
        FragmentActivity a = tapSaved();
        Dialog d = awaitAlert();
        assertEquals("当前服务器工作在【备端】", text(d, R.id.message));
        d.findViewById(R.id.btn_positive).performClick();
        Session.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(KomanderMainLiteActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        Session.await(() -> server.getState().role == 0);
    }

    @Test
    public void connectActivityEditModeSelectAllDelete() {
        List<KServer> list = new ArrayList<>();
        list.add(saved("10.0.0.1"));
        list.add(saved("10.0.0.2"));
        KommanderMgr.get().saveServerList(list);
        // ConnectActivity reads the same list that KommanderMgr just saved.
        ConnectActivity c = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        RecyclerView rv = grid(c);
        View item = rv.getChildAt(1);
        // The touch point is 5 px inside the item's top-left corner, so it lands on the item.
        float x = item.getLeft() + 5, y = item.getTop() + 5;
        long t = SystemClock.uptimeMillis();
        // One second of idled looper time passes between down and up. That is longer than
        // Android's long-press timeout, so the grid sees a long press and shows edit_bar.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(View.VISIBLE, c.findViewById(R.id.edit_bar).getVisibility());
        // In edit mode the grid shows only the two saved servers.
        assertEquals(2, grid(c).getChildCount());
        item = grid(c).getChildAt(0);
        x = item.getLeft() + 5;
        y = item.getTop() + 5;
        t = SystemClock.uptimeMillis();
        // Down and up at the same time make a plain tap. After it, delete stays disabled, and only
        // select all enables it.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(c.findViewById(R.id.btn_delete).isEnabled());
        c.findViewById(R.id.btn_select_all).performClick();
        assertTrue(c.findViewById(R.id.btn_delete).isEnabled());
        c.findViewById(R.id.btn_delete).performClick();
        // Deleting all selected servers empties the saved list and leaves a single child in the
        // grid.
        assertTrue(KommanderMgr.get().getServerList().isEmpty());
        assertEquals(1, grid(c).getChildCount());
    }

    /** The magic packet for the typed MAC goes to the typed IP, UDP port 7. */
    @Test
    public void wakeOnLanSendsMagicPacket() throws Exception {
        FragmentActivity a = host(new ArrayList<>());
        a.findViewById(R.id.btn_wol).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit_aux_address)).setText("127.0.0.1");
        ((EditText) d.findViewById(R.id.edit_device_name)).setText("0123456789ab");
        assertTrue(d.findViewById(R.id.btn_ok).isEnabled());
        // The typed 0123456789ab gives these six bytes, two hex digits each.
        byte[] mac = {0x01, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xAB};
        // A magic packet is 6 bytes of 0xFF followed by 16 copies of the MAC: 6 + 16 × 6 = 102
        // bytes. The loop writes the copies at offsets 6, 12, … 96.
        byte[] expected = new byte[102];
        Arrays.fill(expected, 0, 6, (byte) 0xFF);
        for (int i = 1; i < 17; i++) System.arraycopy(mac, 0, expected, i * 6, 6);
        try (DatagramSocket udp = new DatagramSocket(new InetSocketAddress("127.0.0.1", 7))) {
            udp.setSoTimeout(5000);
            d.findViewById(R.id.btn_ok).performClick();
            DatagramPacket p = new DatagramPacket(new byte[200], 200);
            udp.receive(p);
            assertArrayEquals(expected, Arrays.copyOf(p.getData(), p.getLength()));
        }
    }
}
