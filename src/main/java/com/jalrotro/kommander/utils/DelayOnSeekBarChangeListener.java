/*
 * Throttles seek bar changes into calls to the subclass's getObservable. A progress change
 * schedules message 1 after 300 ms unless one is already pending. The handler subscribes only when
 * no earlier subscription is still running, and otherwise reschedules itself for another 300 ms.
 */
package com.jalrotro.kommander.utils;

import android.os.Handler;
import android.os.Message;
import android.widget.SeekBar;

import io.reactivex.Observable;

/**
 * 延迟发送消息
 */
public abstract class DelayOnSeekBarChangeListener<T> implements SeekBar.OnSeekBarChangeListener {

    /**
     * Set when a subscription starts and cleared by its first item, an error, or completion.
     */
    boolean isSending = false;

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (isSending) {
                        if (!hasMessages(1))
                            sendEmptyMessageDelayed(1, 300);
                    } else {
                        isSending = true;
                        // The first emitted item already clears isSending, so a new request can
                        // start before the observable completes.
                        getObservable().subscribe(t -> isSending = false, e -> isSending = false, () -> isSending = false);
                    }
                    break;
            }
        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Any number of changes within the same 300 ms window collapse into one message.
        if (!mHandler.hasMessages(1)) {
            mHandler.sendEmptyMessageDelayed(1, 300);
        }
    }

    public abstract Observable<T> getObservable();

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
