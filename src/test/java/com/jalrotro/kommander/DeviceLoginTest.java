package com.jalrotro.kommander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fendatra.main.Session;
import com.jalrotro.kommander.activity.KomanderLoginActivity;
import com.jalrotro.kommander.http.KSTcpClient;
import com.jalrotro.kommander.http.TcpClient;
import com.jalrotro.kommander.main.ConnectFragment;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.utils.DataHelper;
import com.jalrotro.kommander.widget.KsModeDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.reactivex.schedulers.Schedulers;

import standin.kommander.KexDevice;
import standin.kommander.KsDevice;
import standin.kommander.Sv16Device;

/** Login by IP when nothing answers on TCP 1702: KS (UDP 1001), KEX (UDP 1702), SV16/SV8P (TCP 18100). */
@RunWith(RobolectricTestRunner.class)
public class DeviceLoginTest {
    /**
     * Each test that starts a device replaces this; the no-op default is what runs after
     * nothingAnswers, which starts none.
     */
    private Runnable stop = () -> { };

    /** The three clients take turns on Schedulers.single(); lets the ones still trying finish before the next test. */
    @After
    public void stop() throws Exception {
        CountDownLatch idle = new CountDownLatch(1);
        // Queued behind whatever the clients already put on the single scheduler, so the latch
        // opens only once those have run; after 20 s the wait gives up without failing the test.
        Schedulers.single().scheduleDirect(idle::countDown);
        idle.await(20, TimeUnit.SECONDS);
        stop.run();
    }

    private static KomanderLoginActivity login() {
        // Emptied first so saved() can insist on exactly one entry, the one this login adds.
        KommanderMgr.get().saveServerList(new ArrayList<>());
        KomanderLoginActivity login = Robolectric.buildActivity(KomanderLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_ip)).setText("127.0.0.1");
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    private static KServer saved(KomanderLoginActivity login) {
        // The screen finishes only once a client got an answer and the server was saved, so this
        // also waits out the network round trip.
        Session.await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(1, KommanderMgr.get().getServerList().size());
        KServer s = KommanderMgr.get().getServerList().get(0);
        assertEquals("127.0.0.1", s.getIp());
        return s;
    }

    /** A KS948 answers the connect frame; the mode dialog offers default and lite; the device is saved; no screen opens for it. */
    @Test
    public void ksProcessorChoosesModeAndIsSaved() throws Exception {
        KsDevice device = new KsDevice(17, 0);
        device.start();
        stop = device::stop;
        // Same emptying as login(); with no saved servers, the grid's first cell is the one that
        // opens the login screen for a result.
        KommanderMgr.get().saveServerList(new ArrayList<>());
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ConnectFragment()).commitNow();
        RecyclerView grid = host.findViewById(R.id.recycle_view);
        // A RecyclerView creates no child views until it is measured and laid out, so
        // getChildAt(0) would return null without these two calls.
        grid.measure(1000, 1000);
        grid.layout(0, 0, 1000, 1000);
        grid.getChildAt(0).performClick();
        ShadowActivity.IntentForResult forLogin = shadowOf(host).getNextStartedActivityForResult();
        // Built from the intent the fragment sent for a result, so the result can later be handed
        // back to the fragment through forLogin.
        KomanderLoginActivity login = Robolectric.buildActivity(KomanderLoginActivity.class, forLogin.intent).setup().get();
        ((EditText) login.findViewById(R.id.input_ip)).setText("127.0.0.1");
        login.findViewById(R.id.btn_login).performClick();

        // The mode dialog shows some time after the click, once the device has answered.
        Session.await(() -> ShadowDialog.getLatestDialog() instanceof KsModeDialog);
        Dialog modes = ShadowDialog.getLatestDialog();
        assertTrue(modes.isShowing() && modes.findViewById(R.id.kommander_mode_default).isShown());
        // Picking lite is what sets KOMMAND_MODE_LITE on the saved server and lets the screen
        // finish.
        modes.findViewById(R.id.kommander_mode_lite).performClick();
        KServer s = saved(login);
        assertEquals("KS948", s.getServerName());
        assertEquals(Integer.valueOf(KServer.KS9000Separ), s.getType());
        assertEquals(Integer.valueOf(KServer.KOMMAND_MODE_LITE), s.getModeType());

        // Cleared so the assertNull below only sees an activity started in reaction to this
        // result.
        shadowOf(host).clearNextStartedActivities();
        // Delivers RESULT_OK to the host as the finished login screen would; for this server type
        // the host opens nothing and shows the error_unknow_device toast instead.
        shadowOf(host).receiveResult(forLogin.intent, Activity.RESULT_OK, null);
        assertNull(shadowOf(host).getNextStartedActivity());
        // The toast uses a custom view, so its text is read from title_tv.
        assertEquals(host.getString(R.string.error_unknow_device), ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.title_tv)).getText().toString());
    }

    /** A KEX answers the connect request with its type, which names it. */
    @Test
    public void kexDeviceAnswers() throws Exception {
        KexDevice device = new KexDevice("KE2");
        device.start();
        stop = device::stop;
        KServer s = saved(login());
        assertEquals("KE2", s.getServerName());
        assertEquals(Integer.valueOf(KServer.KEX), s.getType());
        assertEquals(Integer.valueOf(KServer.KOMMAND_MODE_DEFAULT), s.getModeType());
    }

    /**
     * An SV16 keeps the TCP client; an SV8P gets a KSTcpClient. The two clients that found nothing fail after the
     * success; no error reaches the screen that has already closed with the device saved.
     */
    @Test
    public void svDevicesAnswerTcpConnect() throws Exception {
        Sv16Device sv16 = new Sv16Device(Sv16Device.SV16);
        sv16.start();
        // Exceptions are swallowed because this runs twice: once inside the test and again in the
        // @After hook, after the device has already stopped.
        stop = () -> { try { sv16.stop(); } catch (Exception ignored) { } };
        KomanderLoginActivity login = login();
        KServer s = saved(login);
        // With the device gone, the clients still trying find nothing while the error view is
        // watched.
        stop.run();
        assertEquals("KSV16", s.getServerName());
        assertEquals(Integer.valueOf(KServer.SV16), s.getType());
        assertTrue(DataHelper.get() instanceof TcpClient);
        TextView error = login.findViewById(R.id.input_error);
        // Waits up to 10 s for the error view; a timeout, returning false, is the expected
        // outcome, since the late failures must not reach the closed screen.
        assertFalse(Session.await(error::isShown, 10_000));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(1, KommanderMgr.get().getServerList().size());

        // A second device in the same test; login() empties the list again, so saved() still
        // expects one entry.
        Sv16Device sv8p = new Sv16Device(Sv16Device.SV8P);
        sv8p.start();
        stop = () -> { try { sv8p.stop(); } catch (Exception ignored) { } };
        s = saved(login());
        assertEquals("KSV8Pro", s.getServerName());
        assertEquals(Integer.valueOf(KServer.SV8P), s.getType());
        assertTrue(DataHelper.get() instanceof KSTcpClient);
    }

    /** Nothing answers: all three clients fail, the screen shows the timeout and stays. */
    @Test
    public void nothingAnswers() throws Exception {
        KomanderLoginActivity login = login();
        TextView error = login.findViewById(R.id.input_error);
        // Six seconds gives all three clients time to give up before the error view is polled.
        Thread.sleep(6000);
        Session.await(error::isShown);
        assertEquals(login.getString(R.string.error_connect_timeout), error.getText().toString());
        assertFalse(login.isFinishing());
        assertTrue(KommanderMgr.get().getServerList().isEmpty());
    }
}
