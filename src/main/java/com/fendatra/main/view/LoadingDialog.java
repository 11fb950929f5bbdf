/*
 * Keeps at most one loading dialog in a static field. Each showLoading call first discards an
 * instance whose owning Activity is finishing or destroyed, then reuses any remaining instance or
 * builds a new one, and shows it. closeLoading, or the instance's own close, dismisses the dialog
 * and clears the static field so the next call builds afresh. The constructor taking a delay also
 * posts a message that closes the dialog after that many milliseconds if it is still showing.
 */
package com.fendatra.main.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendatra.main.R;

public class LoadingDialog {

    private static LoadingDialog mLoadingDialog;
    private Dialog mDialog;
    private Context mContext;
    LoadingView mLoadingView;
    private Handler handler;

    public static void showLoading(Context context, LayoutInflater inflater,
                                   String text, long delayTime) {
        dropIfOwnerGone();
        // An existing instance is shown as it is, so the text, inflater and delay of this call are
        // ignored.
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(context, inflater, text, delayTime);
        }
        mLoadingDialog.show();
    }

    public static void showLoading(Context context, LayoutInflater inflater,
                                   String text) {
        dropIfOwnerGone();
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(context, inflater, text);
        }
        mLoadingDialog.show();
    }

    private static void dropIfOwnerGone() {
        if (mLoadingDialog != null && mLoadingDialog.mContext instanceof Activity) {
            Activity owner = (Activity) mLoadingDialog.mContext;
            if (owner.isFinishing() || owner.isDestroyed()) {
                // The dialog is dropped without dismiss; only its pending auto-close message is
                // cancelled.
                mLoadingDialog.restHandler();
                mLoadingDialog = null;
            }
        }
    }

    public static void closeLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.close();
        }
    }

    /**
     * 根据布局填充loadingDialog
     */
    public LoadingDialog(Context context, LayoutInflater inflater, String text) {
        mContext = context;
        View root = inflater.inflate(R.layout.dialog_loading, null);
        LinearLayout mDialogView = root.findViewById(R.id.dialog_view);
        mLoadingView = root.findViewById(R.id.loadview);
        TextView tvlodinginfo = root.findViewById(R.id.loading_text);
        tvlodinginfo.setText(text);
        mDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
        mDialog.setCancelable(false);// 不可以用“返回键”取消
        mDialog.setContentView(mDialogView);// 加载布局
    }

    public LoadingDialog(Context context, LayoutInflater inflater, String text, long delayTime) {
        mContext = context;
        View root = inflater.inflate(R.layout.dialog_loading, null);
        LinearLayout mDialogView = root.findViewById(R.id.dialog_view);
        mLoadingView = root.findViewById(R.id.loadview);
        TextView tvlodinginfo = root.findViewById(R.id.loading_text);
        tvlodinginfo.setText(text);
        mDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
        mDialog.setCancelable(false);// 不可以用“返回键”取消
        mDialog.setContentView(mDialogView);// 加载布局

        Window dialogWindow = mDialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            Log.d("Dialog", "Width: " + layoutParams.width
                    + ", Height: " + layoutParams.height);
        }

        restHandler();
        // A Handler built with no Looper binds to the constructing thread's Looper, so this
        // constructor needs a thread that has one, such as the main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Skips closing when the dialog was already closed.
                if (isShowIng) {
                    close();
                }
            }
        };
        // The delay counts from construction, not from show(); showLoading calls show() right
        // after constructing.
        handler.sendEmptyMessageDelayed(1, delayTime);
    }

    private void restHandler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public void show() {
        mDialog.show();
        mLoadingView.startAnim();
        // Set only after the dialog is shown and animating; the auto-close message checks it.
        isShowIng = true;
    }

    public boolean isShowIng;

    public void close() {
        isShowIng = false;
        // A second call finds mDialog null and only resets the flag.
        if (mDialog != null) {
            mLoadingView.stopAnim();
            mDialog.dismiss();
            mDialog = null;
            // Clears the shared static field regardless of which instance is closing, so the next
            // showLoading builds a fresh dialog.
            mLoadingDialog = null;
            mLoadingView = null;
            restHandler();
        }
    }

}
