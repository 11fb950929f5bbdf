/*
 * Non-cancellable dialog for picking one of 32 user modes from a six-column grid and sending the
 * choice over WSClient. On opening it asks for the current mode and pre-selects it unless the user
 * has already tapped one. OK sends the selection, and the dialog closes only when that request
 * succeeds.
 */
package com.jalrotro.kommander.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendatra.main.AppApplication;
import com.fendatra.main.R;
import com.jalrotro.kommander.adapter.BaseQuickAdapter;
import com.jalrotro.kommander.adapter.OnItemChildClickListener;
import com.jalrotro.kommander.adapter.QuickAdapter;
import com.jalrotro.kommander.adapter.VHolder;
import com.jalrotro.kommander.http.WSClient;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.model.KommanderMsg;

import org.json.JSONObject;

import skin.support.R.id;

public class LiandongDialog extends Dialog {


    TextView mTitle;
    TextView btnOk;
    RecyclerView mRecyclerView;
    /**
     * Zero-based grid position of the chosen mode, where -1 means nothing is chosen yet; the mode
     * number sent and received is this plus one.
     */
    private int currentSelect = -1;

    public WSClient wsClient;

    public LiandongDialog(Context context, WSClient wsClient) {
        super(context, R.style.dialog_default);
        setContentView(com.jalrotro.kommander.R.layout.dialog_liandong);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initView();
        setCanceledOnTouchOutside(false);
        // The OK handler set up in initView uses wsClient, which is assigned here before any click
        // can reach it.
        this.wsClient = wsClient;
        mRecyclerView.setLayoutManager(new GridLayoutManager(context, 6));

        QuickAdapter adapter = new QuickAdapter<String>(com.jalrotro.kommander.R.layout.item_liandong) {
            @Override
            protected void convert(VHolder holder, String item) {
                int position = holder.getAdapterPosition();
                TextView text = holder.getView(com.jalrotro.kommander.R.id.text);
                text.setText(AppApplication.Companion.getInstance().getString(com.jalrotro.kommander.R.string.ks_user_mode_d, position + 1));
                // The selected state is read from currentSelect at bind time, so changing the
                // selection needs the affected items rebound.
                text.setSelected(currentSelect == position);
                holder.addOnClickListener(com.jalrotro.kommander.R.id.text);
            }

            @Override
            public int getItemCount() {
                return 32;
            }
        };
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(final BaseQuickAdapter adapter, View view, final int position) {
                // Rebinds the old and the new position so that only the newly tapped item shows as
                // selected; the empty payload asks for a partial rebind.
                btnOk.setEnabled(true);
                adapter.notifyItemChanged(currentSelect, "");
                currentSelect = position;
                adapter.notifyItemChanged(currentSelect, "");
            }
        });

        wsClient.send(KommanderMsg.getUserMode(), Object.class).subscribe(i -> {
            JSONObject jsonObject = (JSONObject) i.get();
            if (currentSelect < 0) {
                // userMode 3 selects position 2; a missing key yields currentSelect + 1 - 1, so
                // the selection stays -1. Failures of this query are ignored.
                adapter.notifyItemChanged(currentSelect = jsonObject.optInt("userMode", currentSelect + 1) - 1);
            }
        }, throwable -> {
        });

    }

    private void initView() {
        mTitle = findViewById(id.title);
        mRecyclerView = findViewById(com.jalrotro.kommander.R.id.recycle_view);
        btnOk = findViewById(R.id.btn_ok);

        View close = findViewById(R.id.btn_close);
        btnOk.setOnClickListener(v -> liandong());
        close.setOnClickListener(v -> dismiss());
    }

    void liandong() {
        // The button stays disabled while the request is pending, so repeated taps cannot send
        // again, and both outcomes re-enable it. A failure shows the error from
        // KommanderError.valueOf and keeps the dialog open.
        btnOk.setEnabled(false);
        wsClient.send(KommanderMsg.updateUserMode(currentSelect + 1), Object.class).subscribe(i -> {
            dismiss();
            btnOk.setEnabled(true);
        }, throwable -> {
            btnOk.setEnabled(true);
            Toast.show(KommanderError.valueOf(throwable));
        });

    }


}
