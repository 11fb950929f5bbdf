/*
 * Logs in as admin against a VideoWallServer, then hosts SettringFragment in a minimal
 * SkinActivity, so the settings tab runs without the main screen. Each test taps a row, picks an
 * item in the dialog it opens, and checks both the views and the values saved in MMKV under the
 * keys language and currentskin. tearDown restores the default skin and stops the network service
 * and the server, so the next test starts from the default skin and a new login.
 */
package com.fendatra.main.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.fendatra.common.livedatabus.LiveDatabus;
import com.fendatra.common.storage.MmkvHelper;
import com.fendatra.main.AppApplication;
import com.fendatra.main.R;
import com.fendatra.main.Session;
import com.fendatra.main.SocketService;
import com.fendatra.main.login.LoginActivity;
import com.fendatra.main.util.ErrorCodeUtils;
import com.fendatra.skinlibrary.base.SkinActivity;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import skin.support.SkinCompatManager;
import standin.videowall.VideoWallServer;

/** The settings tab, hosted in a skin-aware activity after a login. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    /** Host standing in for the main screen: SkinActivity applies the saved language and the skin. */
    public static class Host extends SkinActivity {
        /**
         * Only an empty layout is needed, because setUp adds the fragment to android.R.id.content.
         */
        @Override
        public int getLayoutId() {
            return R.layout.layout_empty;
        }
    }

    private VideoWallServer server;
    private ActivityController<Host> host;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        LoginActivity login = Session.login("admin", "admin");
        Session.await(login::isFinishing);
        // setup() takes the host through create, start and resume. commitNow then adds the
        // fragment at once, so its views exist before any test reads them.
        host = Robolectric.buildActivity(Host.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new SettringFragment(), "setting").commitNow();
    }

    @After
    public void tearDown() {
        SkinCompatManager.getInstance().restoreDefaultTheme();
        AppApplication.Companion.getNetWork().finishService();
        server.stop();
    }

    private Fragment fragment() {
        return host.get().getSupportFragmentManager().findFragmentByTag("setting");
    }

    /** Taps a row of the settings tab, then the given item of the dialog that it opens. */
    private void choose(int row, int item) {
        fragment().requireView().findViewById(row).performClick();
        // The dialog opened by the row click is the latest one that ShadowDialog recorded.
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        // Idling the main looper for 500 ms lets posted work run before the next assertion, such
        // as redrawing the screen after a language or skin change.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private String text(int id) {
        return ((TextView) fragment().requireView().findViewById(id)).getText().toString();
    }

    @Test
    public void languageSwitchRecreatesScreenInNewLanguage() {
        // The saved language gives English before the switch. After ll_taiwan is chosen, the key
        // holds taiwan and the fragment's texts come from the new language.
        assertEquals("English", text(R.id.tv_lang));
        choose(R.id.rl_switch_language, R.id.ll_taiwan);
        assertEquals("taiwan", MmkvHelper.Companion.getInstance().getString("language", ""));
        assertEquals("繁體中文", text(R.id.tv_lang));
        assertEquals("登出", text(R.id.tv_login_out));
        // ErrorCodeUtils is checked as well, so status text resolved outside the fragment must
        // also follow the new language.
        assertEquals("使用者名稱或密碼錯誤",
                ErrorCodeUtils.Companion.getInstance().getStatusDes(VideoWallServer.WRONG_PASSWORD));
    }

    @Test
    public void skinSwitchRecoloursSkinnedViewsAndIsKept() {
        // A one-element array lets the lambda store the value, since a local variable captured by
        // a lambda must be effectively final.
        boolean[] told = {false};
        // The host is the lifecycle owner, and setup has already resumed it, so the changeSkinMsg
        // message reaches the observer during the test.
        LiveDatabus.Companion.getInstance().with("changeSkinMsg", Boolean.class)
                .observe(host.get(), v -> told[0] = v);
        choose(R.id.rl_switch_skin, R.id.ll_orange);
        assertEquals("orange", MmkvHelper.Companion.getInstance().getString("currentskin", ""));
        assertTrue(told[0]);
        // The row background is a ColorDrawable whose colour the skin sets. Matching
        // color_panel_orange shows that the view was recoloured in place, without a new fragment.
        ColorDrawable row = (ColorDrawable) fragment().requireView().findViewById(R.id.rl_switch_skin).getBackground();
        assertEquals(host.get().getColor(R.color.color_panel_orange), row.getColor());
        assertEquals(host.get().getString(R.string.skin_orange), text(R.id.tv_skin));

        // Choosing black brings back color_panel, and the key stores default rather than black.
        choose(R.id.rl_switch_skin, R.id.ll_black);
        row = (ColorDrawable) fragment().requireView().findViewById(R.id.rl_switch_skin).getBackground();
        assertEquals(host.get().getColor(R.color.color_panel), row.getColor());
        assertEquals("default", MmkvHelper.Companion.getInstance().getString("currentskin", ""));
    }

    @Test
    public void updateCheckAndAboutShowUserAndVersion() {
        assertEquals("admin", text(R.id.tv_setting_userName));
        // With no newer version, the update check only shows the latest_version toast.
        fragment().requireView().findViewById(R.id.rl_update_version).performClick();
        assertEquals(host.get().getString(R.string.latest_version), ShadowToast.getTextOfLatestToast());

        fragment().requireView().findViewById(R.id.rl_about_waresoft).performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        // The version text is the current_version string followed directly by 1.0.0, with nothing
        // between them.
        assertEquals(host.get().getString(R.string.current_version) + "1.0.0",
                ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        about.findViewById(R.id.ll_container).performClick();
    }

    @Test
    public void logOutReturnsToLogin() {
        // Confirming the logout starts LoginActivity, finishes the host and sets the SocketService
        // getHandExit flag to TRUE.
        choose(R.id.tv_login_out, R.id.tv_sure);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(host.get().isFinishing());
        assertEquals(Boolean.TRUE, SocketService.Companion.getHandExit());
        // The server's log must end up with exactly one COMMAND_USER_LOGOUT item. The XPath count
        // comes back as the string 1, and it is awaited because the request may reach the server
        // after the checks above.
        Session.await(() -> "1".equals(server.xpath("count(log/item[action='COMMAND_USER_LOGOUT'])")));
    }
}
