/*
 * Shared test setup. server starts a VideoWallServer and points the app's stored server address at
 * it. login fills in and submits LoginActivity. await pumps the main looper while other threads
 * deliver network replies. server must run before login, and loginAsAdmin chains login, await and
 * ProgramRun.next to return the screen that opens.
 */
package com.fendatra.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import com.fendatra.common.livedatabus.LiveDatabus;
import com.fendatra.common.storage.MmkvHelper;
import com.fendatra.main.login.LoginActivity;
import com.fendatra.main.view.InputBox;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import standin.videowall.VideoWallServer;

/** Test helper: the stand-in video-wall server on loopback, and a login through LoginActivity. */
public final class Session {
    private Session() {}

    /**
     * Starts the stand-in on free ports and points the app's server settings at it. The app's event
     * bus outlives a test, with the observers of that test's screens: a new test starts with it empty.
     */
    public static VideoWallServer server() throws Exception {
        // Reflection empties the private bus map of the LiveDatabus singleton, dropping observers
        // registered by earlier tests' activities.
        Field bus = LiveDatabus.class.getDeclaredField("bus");
        bus.setAccessible(true);
        ((Map<?, ?>) bus.get(LiveDatabus.Companion.getInstance())).clear();
        VideoWallServer server = new VideoWallServer();
        // Port 0 lets the system choose a free port; port() reports the one actually bound.
        server.start(0);
        // Stored in MMKV under the keys ip and port, where the app reads its server address.
        MmkvHelper.Companion.getInstance().getMmkv().encode("ip", "127.0.0.1");
        MmkvHelper.Companion.getInstance().getMmkv().encode("port", server.port());
        return server;
    }

    /** Types the account and password on a new login screen and taps log in. */
    public static LoginActivity login(String account, String password) {
        // setup takes the activity through create, start and resume, so its views exist.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((InputBox) login.findViewById(R.id.box_account)).getInputView().setText(account);
        ((InputBox) login.findViewById(R.id.box_password)).getInputView().setText(password);
        // Returns right after the click; the login reply arrives later, so callers wait with
        // await.
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void await(BooleanSupplier condition) {
        if (!await(condition, 10_000)) throw new AssertionError("timed out");
    }

    /** Runs the main looper until the condition holds or the time (ms) is up; tells which. */
    public static boolean await(BooleanSupplier condition, long millis) {
        // The condition is checked before the deadline, so one that already holds returns true
        // even with 0 ms.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            // Runs tasks posted to the main looper, including those posted from network threads.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The real 10 ms pause lets other threads make progress; waiting 1500 ms on a
                // condition that never holds loops about 150 times.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return true;
    }

    /** Logs in as admin and returns the screen that the login opened. */
    public static Activity loginAsAdmin() throws ClassNotFoundException {
        LoginActivity login = login("admin", "admin");
        // Returns once LoginActivity finishes after a successful reply; a failed login instead
        // times out after 10 s.
        await(login::isFinishing);
        return ProgramRun.next(login);
    }
}
