/*
 * Tests the editor screen, EditorKommanderFragment, opened in default mode through LiteTest.open
 * against a local KommanderServer. Taps, layer buttons, media picks and the brightness dialog must
 * change both the server's project state and the editor's model. open() first moves w-1's right
 * edge to 2880 so that it overlaps w-2; one tap point then hits both windows and shows which of
 * them lies on top. Each test starts with a new EventBus, and @After stops the server and then
 * waits for the editor's socket to close.
 */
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
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fendatra.main.Session;
import com.jalrotro.kommander.activity.KomanderMainActivity;
import com.jalrotro.kommander.activity.zk.EditorKommanderFragment;
import com.jalrotro.kommander.model.KServer;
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

/** The editor screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    private KommanderServer server;
    private EditorKommanderFragment editor;

    @After
    public void stop() throws Exception {
        if (server != null) server.stop();
        // the editor's socket tells of its close on the event bus: in this test, not the next one
        if (editor != null) Session.await(editor.wsClient::isClosed);
    }

    @Before
    public void freshEventBus() throws Exception {
        // Borrows LiteTest's reset of EventBus.getDefault() by calling it on a throwaway instance.
        new LiteTest().freshEventBus();
    }

    private EditorKommanderFragment open() throws Exception {
        server = new KommanderServer(KommanderServer.load(null), KommanderServer.DEFAULT_PORT);
        KommanderServer.PointRect w1 = server.getState().project.windows.get(0).position;
        w1.rtX = w1.rbX = 2880; // w-1 (from 0) now overlaps w-2 (1920 to 3840)
        Activity a = LiteTest.open(server, KServer.KOMMAND_MODE_DEFAULT);
        assertTrue(a instanceof KomanderMainActivity);
        EditorKommanderFragment f = (EditorKommanderFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.content);
        // mProjectInfo is set only once the project has come in, so the tests wait for it before
        // touching the canvas.
        Session.await(() -> f.mProjectInfo != null);
        // Kept in the field so the @After hook can wait on this editor's socket.
        return editor = f;
    }

    /**
     * A down and an up at the same point 50 ms apart, so the view sees one short tap rather than a
     * drag or a long press.
     */
    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Whether the window at layer index i is w-1, on the server and in the editor. */
    private boolean w1At(EditorKommanderFragment f, int i) {
        // Checks both sides, so a wait on it ends only once the server's restack has also reached
        // the editor's list.
        return "w-1".equals(server.getState().project.windows.get(i).id) && "w-1".equals(f.mProjectInfo.getProgramFiles().get(i).getId());
    }

    /**
     * The windows load onto the canvas; a tap selects the one on top (the last); "top" and "bottom" restack it on the
     * server and on the canvas.
     */
    @Test
    public void windowsShowSelectAndLayerTopAndBottom() throws Exception {
        EditorKommanderFragment f = open();
        KommanderEditFragment canvas = f.mKommanderEditFragment;
        assertEquals("w-1", f.mProjectInfo.getProgramFiles().get(0).getId());
        // the 3840x1080 canvas fills the view's width; at 2400 both windows lie
        float y = canvas.getWidth() * 1080f / 3840 / 2, overlap = canvas.getWidth() * 0.625f;
        tap(canvas, overlap, y);
        // w-2 is last in the list, hence on top, so the tap at the overlap selects it.
        assertEquals("w-2", canvas.getSelect().getId());
        assertEquals("logo.png", f.propertyName.getText().toString());
        Session.await(() -> "w-2".equals(server.getState().project.selectFile));

        // 0.25 of the width is 960 canvas units, left of w-2's start at 1920, so only w-1 is hit
        // and becomes the selection.
        tap(canvas, canvas.getWidth() * 0.25f, y); // w-1 alone
        f.properyMoveTop.performClick();
        // Moving to top puts w-1 last, at index 1 of the two-window list.
        Session.await(() -> w1At(f, 1));
        // w-1 is now on top, so the same overlap tap picks it instead of w-2.
        tap(canvas, overlap, y);
        assertEquals("w-1", canvas.getSelect().getId());
        f.properyMoveBottom.performClick();
        Session.await(() -> w1At(f, 0));
        tap(canvas, overlap, y);
        assertEquals("w-2", canvas.getSelect().getId());

        // Delete acts on the current selection, w-2, after which the canvas no longer finds it.
        f.getView().findViewById(R.id.btn_action_delete).performClick();
        Session.await(() -> server.getState().project.windows.size() == 1);
        assertEquals(null, canvas.select("w-2"));
    }

    /** A double tap on a medium replaces the selected window's medium; a tap on a group opens or closes it at once. */
    @Test
    public void doubleTapOnAMediumReplacesTheSelectedWindows() throws Exception {
        EditorKommanderFragment f = open();
        KommanderEditFragment canvas = f.mKommanderEditFragment;
        // 0.875 of the width is 3360 canvas units, past w-1's right edge at 2880, so only w-2 is
        // hit.
        tap(canvas, canvas.getWidth() * 0.875f, canvas.getWidth() * 1080f / 3840 / 2); // w-2, logo.png
        assertEquals("w-2", canvas.getSelect().getId());
        // Laid out so the tag row has children to tap.
        f.mTagRecyclerView.measure(1000, 100);
        f.mTagRecyclerView.layout(0, 0, 1000, 100);
        View tag = f.mTagRecyclerView.getChildAt(1); // the media library (0: presets)
        tap(f.mTagRecyclerView, tag.getLeft() + tag.getWidth() / 2f, tag.getHeight() / 2f);
        RecyclerView media = f.mRecyclerView;
        media.measure(1000, 1000);
        media.layout(0, 0, 1000, 1000);
        // Two clicks on the same row in a row count as the double tap.
        media.getChildAt(0).performClick(); // intro.mp4
        media.getChildAt(0).performClick();
        // Index 1 is still w-2, since nothing was restacked in this test.
        Session.await(() -> "m-video1".equals(server.getState().project.windows.get(1).media.id)
                && "m-video1".equals(f.mProjectInfo.getProgramFiles().get(1).getMedia().getId()));

        int rows = media.getAdapter().getItemCount();
        // Laid out again so the children match the adapter's current rows.
        media.measure(1000, 1000);
        media.layout(0, 0, 1000, 1000);
        media.getChildAt(4).performClick(); // the group "Clips", open: it closes
        // The count is checked right after the click, so the group closes locally, one row fewer,
        // without waiting on the server.
        assertEquals(rows - 1, media.getAdapter().getItemCount());
    }

    /** More → brightness/contrast: the dialog shows the server's values and sends a change. */
    @Test
    public void brightnessDialogRoundTrip() throws Exception {
        EditorKommanderFragment f = open();
        // Set before the dialog opens, so the value the dialog shows must come from the server.
        server.getState().project.light = -20;
        f.getView().findViewById(R.id.btn_action_more).performClick();
        RecyclerView menu = (RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.measure(600, 600);
        menu.layout(0, 0, 600, 600);
        // Row 3 of the popup menu is brightness/contrast.
        menu.getChildAt(3).performClick();
        Session.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        SeekBar bright = d.findViewById(R.id.seek_bar_bright);
        assertNotNull(bright);
        // With light at -20 the bar reads 80, and one press of the add button must reach the
        // server as -19.
        assertEquals(80, bright.getProgress());
        d.findViewById(R.id.btn_bright_add).performClick();
        // Advances the paused main looper by 400 ms, so that a change posted with a delay is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Session.await(() -> server.getState().project.light == -19);
    }
}
