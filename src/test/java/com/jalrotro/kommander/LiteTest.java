/*
 * Tests the lite control screen against a local KommanderServer: the project name and presets
 * load, tapping a preset makes it the one playing on the server and in the grid, and mute
 * round-trips. open() is shared with EditorTest. It saves one server with the given mode, taps it
 * in ConnectFragment and builds whatever activity that tap starts, so the mode alone decides which
 * screen is tested.
 */
package com.jalrotro.kommander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fendatra.main.Session;
import com.jalrotro.kommander.activity.KomanderMainLiteActivity;
import com.jalrotro.kommander.main.ConnectFragment;
import com.jalrotro.kommander.model.KServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import standin.kommander.KommanderServer;

/** The lite screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LiteTest {
    private KommanderServer server;

    @After
    public void stop() throws Exception {
        if (server != null) server.stop();
    }

    /**
     * EventBus.getDefault() outlives a test, and its main-thread poster stays "busy" when a test ends
     * with a post pending on the reset looper, so later posts would never arrive: each test starts a new one.
     */
    @Before
    public void freshEventBus() throws Exception {
        // Nulling this private static field makes the next EventBus.getDefault() create a new bus.
        Field f = EventBus.class.getDeclaredField("defaultInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Starts the stand-in and opens the screen a tap on the saved server (in the given mode) opens. */
    static Activity open(KommanderServer server, int modeType) throws Exception {
        server.start();
        KServer s = new KServer();
        s.setIp("127.0.0.1");
        s.setUsername("admin");
        s.setPassword("123");
        s.setServerName("Saved");
        s.setType(KServer.KOMMANDER);
        s.setModeType(modeType);
        s.setLastLoginTime(new Date());
        List<KServer> list = new ArrayList<>();
        list.add(s);
        // Replaces the saved list so the grid shows exactly this one server.
        KommanderMgr.get().saveServerList(list);
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ConnectFragment()).commitNow();
        RecyclerView grid = a.findViewById(R.id.recycle_view);
        grid.measure(1000, 1000);
        grid.layout(0, 0, 1000, 1000);
        // Cell 1 is the saved server; cell 0 is the one that, with an empty list, opens the login
        // screen.
        grid.getChildAt(1).performClick();
        Session.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        // Builds the class named in the started intent, with that intent, so lite mode yields
        // KomanderMainLiteActivity and default mode KomanderMainActivity.
        Activity main = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        // Runs the tasks the new activity posted while starting.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Measured and laid out on every call, so the children match the adapter after an update.
     */
    static RecyclerView laidOut(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        rv.measure(1000, 1000);
        rv.layout(0, 0, 1000, 1000);
        return rv;
    }

    @Test
    public void projectLoadsPresetPlaysAndMuteComesBack() throws Exception {
        server = new KommanderServer(KommanderServer.load(null), KommanderServer.DEFAULT_PORT);
        Activity a = open(server, KServer.KOMMAND_MODE_LITE);
        assertTrue(a instanceof KomanderMainLiteActivity);
        TextView title = a.findViewById(R.id.project_name);
        Session.await(() -> "Demo project".contentEquals(title.getText()));
        RecyclerView grid = laidOut(a, R.id.recycler_view);
        // The project has two presets, and the first starts out marked as in use.
        assertEquals(2, grid.getChildCount());
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.plan_media_using).getVisibility());

        grid.getChildAt(1).performClick();
        // Both conditions must hold: the server records p-talk as playing, and the grid marks the
        // second preset.
        Session.await(() -> "p-talk".equals(server.getState().project.outPutingPrePlanId)
                && laidOut(a, R.id.recycler_view).getChildAt(1).findViewById(R.id.plan_media_using).getVisibility() == View.VISIBLE);
        // Only one preset is marked at a time; the first one goes INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, laidOut(a, R.id.recycler_view).getChildAt(0).findViewById(R.id.plan_media_using).getVisibility());

        View mute = a.findViewById(R.id.btn_action_mute);
        assertFalse(mute.isSelected());
        mute.performClick();
        Session.await(mute::isSelected);
        // The selected state comes back from the server, whose project now has mute set.
        assertTrue(server.getState().project.mute);
    }
}
