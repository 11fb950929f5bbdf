/*
 * Walks the app as a user would: splash, then login as admin, then each main tab, saving a PNG of
 * the window after every step. The main looper's clock is advanced by hand between screens. next
 * brings up whatever activity the previous one started, and the other tests reuse it.
 */
package com.fendatra.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.fendatra.main.login.LoginActivity;
import com.fendatra.main.ui.SplashActivity;
import com.fendatra.main.view.InputBox;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import standin.videowall.VideoWallServer;

/**
 * Starts the program as a person would (README: "Start the program"): SplashActivity under
 * Robolectric, the clock run on to the next screen, and a PNG of each screen under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class ProgramRun {
    /**
     * Created by run; the relative path resolves against the test's working directory.
     */
    private final File dir = new File("target/screens");
    /**
     * Counts saved screens so file names are numbered in order.
     */
    private int shot;

    @Test
    public void run() throws Exception {
        dir.mkdirs();
        VideoWallServer server = Session.server();
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            save(splash);
            // Advances the paused looper clock by 1.5 s so delayed tasks posted by the splash
            // screen run and it starts the login screen.
            ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
            LoginActivity login = (LoginActivity) next(splash);
            save(login);
            ((InputBox) login.findViewById(R.id.box_account)).getInputView().setText("admin");
            ((InputBox) login.findViewById(R.id.box_password)).getInputView().setText("admin");
            login.findViewById(R.id.btn_login).performClick();
            Session.await(login::isFinishing);
            Activity main = next(login);
            // Tab view ids in bar order; each one is clicked, given time and then captured.
            for (int tab : new int[] {R.id.item_control, R.id.item_manage, R.id.item_power, R.id.item_central, R.id.item_settting}) {
                main.findViewById(tab).performClick();
                // The condition never holds, so this always spends 1.5 s of real time pumping the
                // looper while the network replies for the new tab arrive; the false result is
                // ignored.
                Session.await(() -> false, 1500);
                // Then moves the looper clock 1 s so delayed UI work finishes before the shot.
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                save(main);
            }
        } finally {
            AppApplication.Companion.getNetWork().finishService();
            server.stop();
        }
    }

    /** The activity that the given one started, brought up. */
    static Activity next(Activity from) throws ClassNotFoundException {
        // getNextStartedActivity consumes the intent, so each started activity can be brought up
        // only once; it returns null if nothing was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> cls =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The intent is passed on so the new activity sees its extras; setup runs create, start
        // and resume.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    void save(Activity activity) throws Exception {
        // Runs pending main-thread work first so the window is laid out before drawing.
        ShadowLooper.idleMainLooper();
        String name = activity.getClass().getSimpleName();
        View root = activity.getWindow().getDecorView();
        // The decor view must already have a nonzero size, because createBitmap rejects zero
        // dimensions.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Gives names such as 01-SplashActivity.png, then 02-LoginActivity.png.
        File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
