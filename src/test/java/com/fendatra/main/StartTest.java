/*
 * Checks the app's first screens under Robolectric. The splash screen shows the version and, only
 * once its delay has run on the main looper, starts the login screen and finishes itself. The
 * server-settings screen refuses a bad IP and then a bad port, each with a toast. On valid input
 * it closes, saves the IP in ApiConfig and the port in MMKV, and a new instance reads both back.
 */
package com.fendatra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import com.fendatra.common.storage.MmkvHelper;
import com.fendatra.main.config.ApiConfig;
import com.fendatra.main.login.LoginActivity;
import com.fendatra.main.login.SettingIpActivity;
import com.fendatra.main.ui.SplashActivity;
import com.fendatra.main.view.InputBox;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The start: splash, then the login screen; the server settings. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashShowsVersionThenOpensLogin() {
        // setup() takes the activity through create, start and resume, so its views exist and any
        // delayed hand-off has been posted to the paused main looper.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TextView version = splash.findViewById(R.id.tv_version);
        assertEquals("Version: 1.0.0", version.getText().toString());

        // Nothing has been started before the looper moves, which shows the hand-off to login is
        // delayed rather than done during creation.
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
        // Moving the paused main looper on by 1500 ms runs every task due in that window, and the
        // start of the login screen must be among them.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // getNextStartedActivity takes the recorded intent off the queue, whereas the peek above
        // left it in place.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void serverSettingsAreSavedAndReadBack() {
        SettingIpActivity setting = Robolectric.buildActivity(SettingIpActivity.class).setup().get();
        // InputBox wraps an EditText, and getInputView reaches the field the confirm button reads.
        EditText ip = ((InputBox) setting.findViewById(R.id.box_ip)).getInputView();
        EditText port = ((InputBox) setting.findViewById(R.id.box_portp)).getInputView();
        // A fresh screen fills in 21750 as the port.
        assertEquals("21750", port.getText().toString());

        // 300 is above 255, the top of an IPv4 octet, so the IP check must refuse it, show its
        // toast and keep the screen open.
        ip.setText("127.0.0.300");
        setting.findViewById(R.id.btn_sure).performClick();
        assertEquals(setting.getString(R.string.please_input_ip_correct), ShadowToast.getTextOfLatestToast());
        assertTrue(!setting.isFinishing());

        ip.setText("127.0.0.1");
        // Eleven digits exceed both the port range and the int range, so the port check must show
        // its toast instead of saving.
        port.setText("99999999999");
        setting.findViewById(R.id.btn_sure).performClick();
        assertEquals(setting.getString(R.string.please_input_port_correct), ShadowToast.getTextOfLatestToast());
        assertTrue(!setting.isFinishing());

        // With both fields valid, the same click saves and finishes the screen.
        port.setText("21760");
        setting.findViewById(R.id.btn_sure).performClick();
        assertTrue(setting.isFinishing());
        assertEquals("127.0.0.1", ApiConfig.INSTANCE.getTCP_IP());
        // The port is read under the MMKV key "port" as an int, with 0 returned if nothing was
        // saved.
        assertEquals(21760, MmkvHelper.Companion.getInstance().getMmkv().decodeInt("port", 0));

        // A second instance shows the screen fills its fields from the saved values rather than
        // from its defaults.
        SettingIpActivity again = Robolectric.buildActivity(SettingIpActivity.class).setup().get();
        assertEquals("127.0.0.1", ((InputBox) again.findViewById(R.id.box_ip)).getInputView().getText().toString());
        assertEquals("21760", ((InputBox) again.findViewById(R.id.box_portp)).getInputView().getText().toString());
    }
}
