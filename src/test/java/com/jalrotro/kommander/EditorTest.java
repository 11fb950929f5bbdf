package com.jalrotro.kommander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fendatra.main.Session;
import com.jalrotro.kommander.activity.KomanderMainActivity;
import com.jalrotro.kommander.activity.zk.EditorKommanderFragment;
import com.jalrotro.kommander.widget.KommanderEditFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.kommander.KommanderServer;

/** Issue 15: the editor screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    private KommanderServer server;

    @After
    public void stop() throws Exception {
        if (server != null) server.stop();
    }

    @Before
    public void freshEventBus() throws Exception {
        new LiteTest().freshEventBus();
    }

    private EditorKommanderFragment open() throws Exception {
        server = new KommanderServer(KommanderServer.load(null), KommanderServer.DEFAULT_PORT);
        Activity a = LiteTest.open(server, 1);
        assertTrue(a instanceof KomanderMainActivity);
        EditorKommanderFragment f = (EditorKommanderFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.content);
        Session.await(() -> f.mProjectInfo != null);
        return f;
    }

    private static void tap(KommanderEditFragment canvas, float x, float y) {
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The windows load onto the canvas; a tap selects the right one, "top" raises it on the server and on the canvas. */
    @Test
    public void windowsShowSelectAndLayerTop() throws Exception {
        EditorKommanderFragment f = open();
        KommanderEditFragment canvas = f.mKommanderEditFragment;
        assertEquals("w-1", f.mProjectInfo.getProgramFiles().get(0).getId());
        // the 3840x1080 canvas fills the view's width: its right half is window w-2
        tap(canvas, canvas.getWidth() * 0.75f, canvas.getWidth() * 1080f / 3840 / 2);
        assertEquals("w-2", canvas.getSelect().getId());
        assertEquals("logo.png", f.propertyName.getText().toString());
        Session.await(() -> "w-2".equals(server.getState().project.selectFile));

        f.properyMoveTop.performClick();
        Session.await(() -> "w-2".equals(server.getState().project.windows.get(0).id)
                && "w-2".equals(f.mProjectInfo.getProgramFiles().get(0).getId()));

        f.getView().findViewById(R.id.btn_action_delete).performClick();
        Session.await(() -> server.getState().project.windows.size() == 1);
        assertEquals(null, canvas.select("w-2"));
    }

    /** More → brightness/contrast: the dialog shows the server's values and sends a change. */
    @Test
    public void brightnessDialogRoundTrip() throws Exception {
        EditorKommanderFragment f = open();
        server.getState().project.light = -20;
        f.getView().findViewById(R.id.btn_action_more).performClick();
        RecyclerView menu = (RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.measure(600, 600);
        menu.layout(0, 0, 600, 600);
        menu.getChildAt(3).performClick();
        Session.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        SeekBar bright = d.findViewById(R.id.seek_bar_bright);
        assertNotNull(bright);
        assertEquals(80, bright.getProgress());
        d.findViewById(R.id.btn_bright_add).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Session.await(() -> server.getState().project.light == -19);
    }
}
