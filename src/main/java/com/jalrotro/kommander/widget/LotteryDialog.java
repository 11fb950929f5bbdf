/*
 * Shows a full-screen, non-cancellable dialog whose one action button asks the server, through the
 * WSClient, for a lottery state, then redraws the dialog from the reply. The same redraw runs when
 * a KommanderAction named "KommanderMsg_UpdateLotteryState" arrives on the EventBus, which the
 * dialog joins only once show() has been called. Both paths pass an integer state to
 * updateLottery. That method writes the state into the shared ProjectInfo and sets the button's
 * enabled flag and image.
 */
package com.jalrotro.kommander.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fendatra.main.R;
import com.jalrotro.kommander.http.WSClient;
import com.jalrotro.kommander.model.KommanderAction;
import com.jalrotro.kommander.model.KommanderMsg;
import com.jalrotro.kommander.model.ProjectInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class LotteryDialog extends Dialog {
    View btnLottery;
    ImageView lotteryImage;
    public WSClient wsClient;
    /**
     * Shared with the caller, which can read the latest lottery state from this object after the
     * dialog closes.
     */
    private final ProjectInfo mProjectInfo;

    public LotteryDialog(Context context, WSClient wsClient, ProjectInfo projectInfo) {
        super(context, R.style.dialog_default);
        // Must come before intView, because findViewById only finds views once the content view is
        // set.
        setContentView(com.jalrotro.kommander.R.layout.dialog_lottery);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        this.wsClient = wsClient;
        intView();
        this.mProjectInfo = projectInfo;
        // Widening the window to MATCH_PARENT in both directions makes the dialog cover the screen
        // instead of wrapping its layout.
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    private void intView() {
        lotteryImage = findViewById(com.fendatra.base.R.id.image);
        btnLottery = findViewById(com.jalrotro.kommander.R.id.btn_lottery);
        // With back-press and outside touches disabled, this button is the only way to close the
        // dialog.
        findViewById(R.id.btn_close).setOnClickListener(v -> dismiss());
        btnLottery.setOnClickListener((v) -> {
            onLotteryClick(v);
        });
    }

    @Override
    public void show() {
        super.show();
        // The guard lets show() run again on the same instance, because EventBus throws when an
        // already registered subscriber registers again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * States 0 and 2 enable the button, and 1, 3, 4 and 5 disable it and show
     * icon_img_dischoujiang. Any other value leaves the views as they are but is still stored. For
     * example, state 2 enables the button and shows icon_img_stopchoujiang.
     */
    private void updateLottery(int state) {
        mProjectInfo.setLotteryState(state);

        switch (state) {
            case 1:
                btnLottery.setEnabled(false);
                lotteryImage.setImageResource(com.jalrotro.kommander.R.drawable.icon_img_dischoujiang);
                break;
            case 2:
                btnLottery.setEnabled(true);
                lotteryImage.setImageResource(com.jalrotro.kommander.R.drawable.icon_img_stopchoujiang);
                break;
            case 4:
            case 5:
                btnLottery.setEnabled(false);
                lotteryImage.setImageResource(com.jalrotro.kommander.R.drawable.icon_img_dischoujiang);
                break;
            case 0:
                btnLottery.setEnabled(true);
                lotteryImage.setImageResource(com.jalrotro.kommander.R.drawable.icon_img_choujiang);
                break;
            case 3:
                btnLottery.setEnabled(false);
                lotteryImage.setImageResource(com.jalrotro.kommander.R.drawable.icon_img_dischoujiang);
                break;
        }

        mProjectInfo.setLotteryState(state);
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so updateLottery can touch views
     * whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKommanderAction(KommanderAction kommanderAction) {
        if (kommanderAction.action.equals("KommanderMsg_UpdateLotteryState")) {
            // optInt gives 0 when "state" is missing or not numeric, which takes the case 0 branch
            // and enables the button.
            int state = kommanderAction.data.optInt("state");
            mProjectInfo.setLotteryState(state);
            updateLottery(state);
        }
    }

    /**
     * The button stays disabled during the round trip, so repeated taps cannot send overlapping
     * requests. Success and error both re-enable it. On success updateLottery then runs after the
     * re-enable, so a state such as 1 turns the button off again.
     */
    public void onLotteryClick(View view) {
        view.setEnabled(false);
        wsClient.send(KommanderMsg.actionLotteryState(), Object.class).subscribe((o) -> {
            view.setEnabled(true);
            updateLottery(((JSONObject) o.get()).optInt("state"));
        }, (throwable) -> {
            view.setEnabled(true);
        });
    }
}
