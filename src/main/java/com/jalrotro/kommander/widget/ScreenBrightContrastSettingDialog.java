/*
 * Edits a remote screen's brightness and contrast with two seek bars spanning 0–200, shown as -100
 * to 100. It fetches the current values first and calls show() only when they arrive, so a failed
 * fetch never displays the dialog. Every change, from a drag or from the +/- buttons, goes through
 * a Handler that sends at most one request per setting every 300 ms. A shared flag keeps only one
 * request in flight at a time.
 */
package com.jalrotro.kommander.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fendatra.main.R;
import com.github.solon_foot.TLog;
import com.jalrotro.kommander.http.WSClient;
import com.jalrotro.kommander.model.KommanderMsg;

import org.json.JSONObject;

public class ScreenBrightContrastSettingDialog extends Dialog {
    View btnClose;
    TextView info;
    TextView info2;
    SeekBar mSeekBar;
    SeekBar mSeekBar2;

    boolean isSending = false;

    /**
     * what 1 is brightness and what 2 is contrast. While a request is in flight the message is
     * scheduled again 300 ms later, unless one is already queued. The value is read from the seek
     * bar at send time, so the latest position wins. For example, progress 150 sends 50.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isSending) {
                if (!hasMessages(msg.what)) {
                    sendEmptyMessageDelayed(msg.what, 300);
                }
                return;
            }

            // One flag serves both settings, so a pending brightness request also delays a
            // contrast send.
            isSending = true;

            KommanderMsg kommanderMsg;
            if (msg.what == 1) {
                kommanderMsg = KommanderMsg.setScreenLight(mSeekBar.getProgress() - 100);
            } else {
                kommanderMsg = KommanderMsg.setScreenContrast(mSeekBar2.getProgress() - 100);
            }

            wsClient.send(kommanderMsg, Object.class).subscribe((o) -> {
                // Cleared on success and on error alike, so later messages do not keep
                // rescheduling forever.
                isSending = false;
            }, (throwable) -> {
                isSending = false;
            });
        }
    };
    WSClient wsClient;
    protected Context mContext;

    public ScreenBrightContrastSettingDialog(Context context, WSClient client) {
        super(context, R.style.dialog_default);
        setContentView(com.jalrotro.kommander.R.layout.dialog_setting_bright_contrast);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initView();
        this.wsClient = client;
        mContext = context;

        // A max of 200 with the offset of 100 maps progress 0–200 to -100–100.
        mSeekBar.setMax(200);
        mSeekBar2.setMax(200);

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                info.setText(String.valueOf(progress - 100));

                // Only one message per setting is queued, so the stream of progress events during
                // a drag collapses into one send about 300 ms after the first change.
                if (!mHandler.hasMessages(1)) {
                    mHandler.sendEmptyMessageDelayed(1, 300);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mSeekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                info2.setText(String.valueOf(progress - 100));

                if (!mHandler.hasMessages(2)) {
                    mHandler.sendEmptyMessageDelayed(2, 300);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Dismissal drops queued sends. A request already in flight still completes and clears
        // isSending.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mHandler.removeMessages(1);
                mHandler.removeMessages(2);
            }
        });

        btnClose.setOnClickListener((v) -> dismiss());

        // Setting progress here fires the listeners above, which update the labels and queue sends
        // of the values just received. For example, light -20 becomes progress 80 with the label
        // "-20".
        client.send(KommanderMsg.getScreenContrastLight(), JSONObject.class).subscribe((result) -> {
            TLog.e(result.get());
            mSeekBar.setProgress(((JSONObject) result.get()).getInt("light") + 100);
            mSeekBar2.setProgress(((JSONObject) result.get()).getInt("contrast") + 100);
            show();
        }, e -> TLog.e(e));

    }

    private void initView() {
        btnClose = findViewById(R.id.btn_close);
        mSeekBar = findViewById(com.jalrotro.kommander.R.id.seek_bar_bright);
        mSeekBar2 = findViewById(com.jalrotro.kommander.R.id.seek_bar_contrast);

        info = findViewById(com.jalrotro.kommander.R.id.desc_bright);
        info2 = findViewById(com.jalrotro.kommander.R.id.desc_contrast);

        View btnBrightAdd = findViewById(com.jalrotro.kommander.R.id.btn_bright_add);
        View btnBrightSub = findViewById(com.jalrotro.kommander.R.id.btn_bright_sub);
        View btnContrastAdd = findViewById(com.jalrotro.kommander.R.id.btn_contrast_add);
        View btnContrastSub = findViewById(com.jalrotro.kommander.R.id.btn_contrast_sub);

        btnBrightAdd.setOnClickListener(v -> add());
        btnBrightSub.setOnClickListener(v -> sub());

        btnContrastAdd.setOnClickListener(v -> addContrast());
        btnContrastSub.setOnClickListener(v -> subContrast());
    }

    void add() {
        // SeekBar keeps progress within 0..max, so + at 200 or - at 0 changes nothing and queues
        // no send.
        mSeekBar.setProgress(mSeekBar.getProgress() + 1);
    }

    void sub() {
        mSeekBar.setProgress(mSeekBar.getProgress() - 1);
    }

    void addContrast(){
        mSeekBar2.setProgress(mSeekBar2.getProgress() + 1);
    }

    void subContrast(){
        mSeekBar2.setProgress(mSeekBar2.getProgress() - 1);
    }
}
