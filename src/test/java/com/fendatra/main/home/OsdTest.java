/*
 * Logs in, hosts HomeFragment in a themed FragmentActivity, and waits until the current wall
 * page's ScreeFrameLayout has built its OSD text view. Tests check that the wall's OSD text and
 * picture from the server appear on the preview. They also drive OsdActivity, built from the
 * intent the home page's OSD button records, to change text, alignment, colour, opacity and
 * pictures. Each change is read back from the server with XPath queries under OSD, and the tests
 * wait for the preview to follow. One test rebuilds the whole setup from a copy of the server data
 * passed through the videowall.data system property.
 */
package com.fendatra.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import com.fendatra.main.AppApplication;
import com.fendatra.main.R;
import com.fendatra.main.Session;
import com.fendatra.main.home.view.OsdDragScaleView;
import com.fendatra.main.home.view.ScreeFrameLayout;
import com.fendatra.main.login.LoginActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.videowall.VideoWallServer;

/** The wall's OSD text and picture on the home page's wall preview, and the OSD panel, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OsdTest {
    /**
     * XPath prefix for the first wall's osd element; callers append a text/… or image/… path.
     */
    private static final String OSD = "//item[@oid='RT_WALL.1']/osd/";
    private VideoWallServer server;
    private FragmentActivity activity;
    private HomeFragment home;

    @Before
    public void setUp() throws Exception {
        server = Session.server();
        LoginActivity login = Session.login("admin", "admin");
        Session.await(login::isFinishing);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        home = new HomeFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        Session.await(() -> wall() != null && wall().getOsdTextView() != null);
    }

    @After
    public void tearDown() {
        AppApplication.Companion.getNetWork().finishService();
        server.stop();
    }

    private ScreeFrameLayout wall() {
        HomeItemFragment item = home.getCurrentItemFragment();
        // Returns null while the page fragment or its view is not ready, so await conditions can
        // call it repeatedly without throwing.
        return item != null && item.isViewInitialized() ? (ScreeFrameLayout) item.getMview() : null;
    }

    private OsdActivity openPanel() {
        Session.await(() -> false, 1000); // a tap within a second of the last one (another test's) is refused
        home.requireView().findViewById(R.id.tv_osd).performClick();
        // Under Robolectric the click only records the intent; the panel is built from that
        // intent, so it gets the same extras the home page put in.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(OsdActivity.class, intent).setup().get();
    }

    @Test
    public void theWallsOsdTextAndPictureShowOnThePreview() {
        OsdDragScaleView text = wall().getOsdTextView();
        assertEquals("Welcome", text.getOsdTextView().getText().toString());
        assertEquals(1, text.getOsdTextView().getAlign());
        assertEquals(0xFFFFFFFF, text.getOsdTextView().getCurrentTextColor());
        HomeItemFragment item = home.getCurrentItemFragment();
        // The server places the text at top 1900 in wall pixels; the preview margin is that value
        // times the page's vertical scale, rounded to the nearest integer.
        assertEquals((int) Math.rint(1900 * item.getScaleH()), ((FrameLayout.LayoutParams) text.getLayoutParams()).topMargin);
        // the picture is fetched by name, kept under that name and shown
        OsdDragScaleView pic = wall().getOsdPicView();
        assertNotNull(pic);
        File kept = new File(AppApplication.Companion.getInstance().getFilesDir(), "logo.png");
        // Waits for the file's full length, not just its existence, so the download is complete
        // before the drawable is checked.
        Session.await(() -> kept.length() == 77 && pic.getOsdPicView().getDrawable() != null);
    }

    @Test
    public void thePanelSetsTheOsdText() {
        OsdActivity panel = openPanel();
        OsdManager osd = panel.osdManager;
        assertEquals("Welcome", osd.et_ost_text.getText().toString());
        osd.et_ost_text.setText("Hello wall");
        osd.iv_align_right.performClick();
        osd.et_opacity_percent.setText("80");
        // colour: the picker's left edge is hue 180 at full saturation (cyan)
        osd.iv_choose_text_color.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View picker = popup.getContentView().findViewById(R.id.cv_color);
        // The picker has no size until it is laid out; at 200 × 200, the point (0, 100) is its
        // left edge at mid-height.
        picker.layout(0, 0, 200, 200);
        long t = SystemClock.uptimeMillis();
        // Only ACTION_UP is dispatched, and that alone is enough here for the picker to choose the
        // colour under the finger.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 100, 0));
        popup.getContentView().findViewById(R.id.tv_use_color).performClick();
        osd.btn_start_osd_text.performClick();

        Session.await(() -> "Hello wall".equals(server.xpath(OSD + "text/text")));
        // Right alignment reaches the server as 2; the preview's first state, checked in the test
        // above, was 1.
        assertEquals("2", server.xpath(OSD + "text/align"));
        // Alpha carries the 80 typed as the opacity percent, and r g b of 0 255 255 is the cyan
        // picked at the picker's left edge.
        assertEquals("80 0 255 255", server.xpath("concat(" + OSD + "text/font_color/a,' '," + OSD + "text/font_color/r,' ',"
                + OSD + "text/font_color/g,' '," + OSD + "text/font_color/b)"));
        Session.await(() -> "Hello wall".equals(wall().getOsdTextView().getOsdTextView().getText().toString()));
        assertEquals(2, wall().getOsdTextView().getOsdTextView().getAlign());
    }

    @Test
    public void theTextsFontIsFoundByItsIdInTheDevicesList() throws Exception {
        // Stops the server that @Before started, so the setUp call below can start another one on
        // the edited data.
        tearDown(); // again, with a device that lacks font 0, so the ids start at 1
        Path data = Files.createTempFile("videowall", ".xml");
        // A copy of the data file without the font whose id is 0, so the device's font list no
        // longer starts at id 0.
        Files.writeString(data, Files.readString(Path.of("stubs/server/standin/videowall/videowall.xml"))
                .replace("<item><id>0</id><name>优设好身体</name></item>", ""));
        System.setProperty("videowall.data", data.toString());
        try {
            setUp();
        } finally {
            // Cleared in finally so that later tests in the same JVM read the unedited data file,
            // even if setUp throws.
            System.clearProperty("videowall.data");
        }
        OsdManager osd = openPanel().osdManager;
        // If the font were chosen by list position, index 3 would point to a different entry once
        // id 0 is removed; the expected name shows that it is looked up by id.
        Session.await(() -> "思源黑体CN-Regular".equals(osd.typeFaceTxt.getText().toString())); // the record's font_index is 3
    }

    /** Chooses a new PNG of w x h in the panel's picture page. */
    private static File choosePicture(OsdActivity panel, int w, int h) throws Exception {
        File png = new File(panel.getCacheDir(), "mine.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A blank ARGB bitmap saved as PNG; the server's recorded size is later compared with
            // this file's length.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        panel.osdManager.tv_choose_pic.performClick();
        // The picker request is captured, not run; receiveResult then returns RESULT_OK for that
        // request with the file's path in a string list under select_result.
        Intent pick = shadowOf(panel).getNextStartedActivityForResult().intent;
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(png.getPath());
        shadowOf(panel).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", chosen));
        return png;
    }

    @Test
    public void thePanelUploadsAPicture() throws Exception {
        OsdActivity panel = openPanel();
        File png = choosePicture(panel, 32, 18);
        panel.osdManager.et_pic_opacity.setText("60");
        panel.osdManager.btn_start_osd_pic.performClick();

        // The name changes from the existing logo path only once the server has stored the upload.
        Session.await(() -> !"/data/OSDImage/logo.png".equals(server.xpath(OSD + "image/imageResData/name")));
        String name = server.xpath(OSD + "image/imageResData/name");
        assertEquals(String.valueOf(png.length()), server.xpath(OSD + "image/imageResData/size"));
        assertEquals("60", server.xpath(OSD + "image/imageResData/opacity"));
        // The upload is stored as base64 in an osdimage element keyed by its uri; the decoded
        // length equal to the file length shows every byte arrived.
        byte[] stored = Base64.getDecoder().decode(server.xpath("//osdimage[@uri='" + name + "']"));
        assertEquals(png.length(), stored.length);
        // the preview shows it, and the picked file is kept under the server's name
        File kept = new File(AppApplication.Companion.getInstance().getFilesDir(), new File(name).getName());
        Session.await(() -> kept.length() == png.length());
        // The 60 percent opacity shows on the preview as alpha 0.6.
        assertEquals(0.6f, wall().getOsdPicView().getOsdPicView().getAlpha(), 0.001f);
    }

    @Test
    public void aWallWithNoPictureGetsItsFirst() throws Exception {
        ((ViewPager) home.requireView().findViewById(R.id.cv_content)).setCurrentItem(1); // the side wall
        // Waits for isResumed as well, so getCurrentItemFragment and wall() refer to the second
        // wall's page.
        Session.await(() -> "RT_WALL.2".equals(home.getCurrentItemFragment().getWallId()) && home.getCurrentItemFragment().isResumed());
        OsdActivity panel = openPanel();
        OsdManager osd = panel.osdManager;
        choosePicture(panel, 48, 24);
        osd.et_pic_location_x.setText("100");
        osd.et_pic_location_y.setText("200");
        osd.et_pic_width.setText("960");
        osd.et_pic_height.setText("480");
        osd.et_pic_opacity.setText("60");
        osd.cb_start_osd_pic.setChecked(true); // shown
        osd.btn_start_osd_pic.performClick();

        String image = "//item[@oid='RT_WALL.2']/osd/image/";
        Session.await(() -> !server.xpath(image + "imageResData/name").isEmpty());
        // Position, size and opacity reach the server exactly as typed, one value per field.
        assertEquals("100 200 960 480 60", server.xpath("concat(" + image + "left,' '," + image + "top,' '," + image + "width,' ',"
                + image + "height,' '," + image + "imageResData/opacity)"));
        // The preview creates a picture view where none existed before.
        Session.await(() -> wall().getOsdPicView() != null);
    }

    @Test
    public void draggingTheOsdTextSendsItsNewPlace() {
        OsdDragScaleView text = wall().getOsdTextView();
        HomeItemFragment item = home.getCurrentItemFragment();
        // The touch starts at the view's centre and moves 30 px left and 40 px up.
        int x = text.getWidth() / 2, y = text.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        text.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x - 30, y - 40, 0));
        text.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x - 30, y - 40, 0));
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) text.getLayoutParams();
        assertTrue(place.topMargin < (int) Math.rint(1900 * item.getScaleH()));
        // The server's top is the new preview margin divided by the vertical scale and rounded,
        // the inverse of the conversion checked in the first test; width is converted the same way
        // with the horizontal scale.
        String top = String.valueOf((int) Math.rint(place.topMargin / item.getScaleH()));
        Session.await(() -> top.equals(server.xpath(OSD + "text/top")));
        assertEquals(String.valueOf((int) Math.rint(place.width / item.getScaleW())), server.xpath(OSD + "text/width"));
    }
}
