/*
 * Splits item taps for the adapter library's OnItemClickListener into single and double clicks. A
 * first tap records its position, keeps weak references to the view and adapter, and posts a
 * delayed message to a main-thread handler. A second tap at the still-pending position becomes
 * onItemDoubleClick. Otherwise, when the double-tap timeout passes, the handler reports
 * onItemClick2. The handler and the click callback share lastClickPosition and the two weak
 * references.
 */
package com.jalrotro.kommander.adapter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewConfiguration;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.lang.ref.WeakReference;

public abstract class OnItemDoubleClickListener implements com.chad.library.adapter.base.listener.OnItemClickListener {
    private static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();
    private static final int DOUBLE_CLICK_MESSAGE = 1;
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (lastClickPosition != -1) {
                // If the view or adapter has been garbage-collected, the single click is dropped
                // and lastClickPosition keeps its value.
                if (viewWeakReference != null && adapterWeakReference != null && viewWeakReference.get() != null && adapterWeakReference.get() != null) {
                    onItemClick2(adapterWeakReference.get(), viewWeakReference.get(), lastClickPosition);
                    lastClickPosition = -1;
                }
            }
        }
    };

    WeakReference<View> viewWeakReference;
    WeakReference<BaseQuickAdapter> adapterWeakReference;

    public abstract void onItemDoubleClick(BaseQuickAdapter<?, ?> adapter, View view, int position);

    public abstract void onItemClick2(BaseQuickAdapter<?, ?> adapter, View view, int position);

    /**
     * -1 means no first tap is waiting, and any other value is the position of the pending tap.
     */
    int lastClickPosition = -1;

    // 判断是否需要双击
    public boolean needDoubleClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        return true;
    }


    @Override
    public final void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Cancelling first lets each new tap end or restart the wait, so a stale single-click
        // message cannot fire after a double click.
        handler.removeMessages(DOUBLE_CLICK_MESSAGE);
        if (!needDoubleClick(adapter, view, position)) {
            lastClickPosition = -1;
            onItemClick2(adapter, view, position);
        } else {
            // 第1次点击
            if (position != lastClickPosition) {
                lastClickPosition = position;
                viewWeakReference = new WeakReference<>(view);
                adapterWeakReference = new WeakReference<>(adapter);
                handler.sendEmptyMessageDelayed(DOUBLE_CLICK_MESSAGE, DOUBLE_TAP_TIMEOUT);

            } else {// 第2次点击
                onItemDoubleClick(adapter, view, position);
                lastClickPosition = -1;

            }
        }
    }
}
