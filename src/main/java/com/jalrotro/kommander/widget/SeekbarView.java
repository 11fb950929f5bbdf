/*
 * Shows a playback position bar that advances by itself between server updates and sends the
 * user's drag target back to the server. update() stores the client and id, a reported position
 * and the time it arrived. When state is 1, start() begins a loop in which run() re-posts itself
 * every 60 ms and sets the progress to that position plus the elapsed time. stop() cancels the
 * loop. The child views are picked up by id as layout inflation adds them. While the user drags,
 * isFromUser keeps the loop from moving the bar. On release the position is sent, and the flag
 * clears 300 ms after a reply or at once on error.
 */
package com.jalrotro.kommander.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.solon_foot.TLog;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.http.WSClient;
import com.jalrotro.kommander.model.KommanderMsg;

public class SeekbarView extends FrameLayout implements Runnable, SeekBar.OnSeekBarChangeListener {
    SeekBar seekBar;
    TextView seekMax;
    TextView seekPos;
    /**
     * Wall-clock time in ms at which curPos was last set by update(); run() measures elapsed play
     * time from it.
     */
    long time = 0;
    boolean isplay = false;
    /**
     * True from touch start until the seek request finishes; while it is true, run() leaves the
     * bar where the user put it.
     */
    boolean isFromUser = false;
    /**
     * Last position in ms reported through update(); neither the timer nor dragging changes it.
     */
    int curPos = 0;
    private String id;
    private WSClient wsClient;

    public SeekbarView(Context context) {
        super(context);
        init();
    }

    public SeekbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SeekbarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public SeekbarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {

    }

    // Formats milliseconds as hh:mm:ss:mmm
    private static String buildDuration(int duration) {
        StringBuilder durationBuilder = new StringBuilder(14);

        // Example: 3723456 ms gives ms 456, s_total 3723, s 3, m_total 62, m 2 and h 1, so the
        // result is "01:02:03:456". Hours are not capped, so 100 hours or more print three or more
        // digits.
        int ms = (int) (duration % 1000);
        int s_total = (int) (duration / 1000);
        int s = s_total % 60;
        int m_total = s_total / 60;
        int m = m_total % 60;
        int h = m_total / 60;

        if (h == 0) {
            durationBuilder.append('0');
            durationBuilder.append('0');
        } else if (h < 10) {
            durationBuilder.append('0');
            durationBuilder.append(h);
        } else {
            durationBuilder.append(h);
        }
        durationBuilder.append(':');

        if (m == 0) {
            durationBuilder.append('0');
            durationBuilder.append('0');
        } else if (m < 10) {
            durationBuilder.append('0');
            durationBuilder.append(m);
        } else {
            durationBuilder.append(m);
        }
        durationBuilder.append(':');
        if (s == 0) {
            durationBuilder.append('0');
            durationBuilder.append('0');
        } else if (s < 10) {
            durationBuilder.append('0');
            durationBuilder.append(s);
        } else {
            durationBuilder.append(s);
        }
        durationBuilder.append(':');
        if (ms == 0) {
            durationBuilder.append('0');
            durationBuilder.append('0');
            durationBuilder.append('0');
        } else if (ms < 10) {
            durationBuilder.append('0');
            durationBuilder.append('0');
            durationBuilder.append(ms);
        } else if (ms < 100) {
            durationBuilder.append('0');
            durationBuilder.append(ms);
        } else {
            durationBuilder.append(ms);
        }
        return durationBuilder.toString();
    }

    /**
     * A null id hides the bar but still stores the client and id. Otherwise the bar is shown, and
     * its max and label take duration. State 1 starts ticking; any other state freezes the bar at
     * pos.
     */
    public void update(WSClient wsClient, String id, int pos, int duration, int state) {
        this.id = id;
        this.wsClient = wsClient;
        if (id == null) {
            hide();
        } else {
            setVisibility(VISIBLE);
            curPos = pos;
            // Pairing pos with the current time lets run() extrapolate the position without
            // further messages.
            time = System.currentTimeMillis();
            seekBar.setMax(duration);
            seekMax.setText(buildDuration(duration));
            if (state == 1) {
                start();
            } else {
                stop();
            }
        }
    }

    public void stop() {
        isplay = false;
        // View.removeCallbacks also works while the view is not attached, so stop() is safe before
        // attachment.
        removeCallbacks(this);
        // Shows the last reported position and discards any extrapolated progress.
        seekBar.setProgress(curPos);
    }

    @Override
    public void addView(View view, int index, ViewGroup.LayoutParams params) {
        // Layout inflation adds children through this method, so the fields are filled as the XML
        // children with these ids are added. Other children are ignored, and a missing child
        // leaves its field null.
        super.addView(view, index, params);
        switch (view.getId()) {
            case R.id.seek_bar:
                seekBar = (SeekBar) view;
                seekBar.setOnSeekBarChangeListener(this);
                break;
            case R.id.seek_bar_pos:
                seekPos = (TextView) view;
                break;
            case R.id.seek_bar_max:
                seekMax = (TextView) view;
                break;
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isplay = false;
        getHandler().removeCallbacks(this);
    }

    public void start() {
        isplay = true;
        // Runs once right away, so the bar moves without waiting for the first 60 ms.
        run();
    }

    @Override
    public void run() {
        if (isplay) {
            if (!isFromUser) {
                long cur = System.currentTimeMillis() - time;
                // Example: curPos 5000 and 1200 ms since update() give progress 6200; SeekBar
                // clamps any value past max.
                seekBar.setProgress((int) (this.curPos + cur));
            }
            // Removing before posting keeps at most one pending tick, so repeated start() or
            // update() calls do not stack loops.
            removeCallbacks(this);
            postDelayed(this, 60);
        }
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // The position label follows every progress change, whether from ticks or from dragging.
        seekPos.setText(buildDuration(i));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isFromUser = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        TLog.e(seekBar.getProgress());

        // Sends the released position together with id. curPos and time stay unchanged, so once
        // isFromUser clears, the ticks move the bar back to the extrapolated position unless
        // update() has supplied new values.
        wsClient.send(KommanderMsg.seekFile(id, seekBar.getProgress()), Object.class).subscribe(rspOpt -> {
            getHandler().postDelayed(() -> isFromUser = false, 300);
        }, e -> {
            isFromUser = false;
        });

    }

    /**
     * Plain holder for the four values that update() takes.
     */
    public static class SeekBarValue {
        public String id;
        public int pos;
        public int duration;
        public int state;
    }
}
