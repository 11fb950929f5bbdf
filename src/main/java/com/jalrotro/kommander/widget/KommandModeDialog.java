/*
 * Shows a mode picker that cannot be cancelled. Bits of the modes mask passed to the constructor
 * show or hide its three buttons, and the constructor also displays the dialog. Clicking a visible
 * button reports that button's bit to the listener set through setOnSelectListener and then
 * dismisses. The close button dismisses without reporting anything.
 */
package com.jalrotro.kommander.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;

import com.fendatra.main.R;

public class KommandModeDialog extends Dialog {
    View btnKommanderModeDefault;
    View btnKommanderModeZK;

    View btnKommanderModeLite;
    Function<Integer, Void> function;

    protected Context mContext;

    /**
     * Reports the same bit that made the clicked button visible: 1 for default, 2 (1 << 1) for ZK
     * and 4 (1 << 2) for Lite. With no listener set, a click only dismisses. The listener is read
     * at click time, so setting it after the constructor has shown the dialog still works.
     */
    public void modelClick(View view) {
        if (function == null) {
            dismiss();
            return;
        }
        switch (view.getId()) {
            case com.jalrotro.kommander.R.id.kommander_mode_default:
                function.apply(1);
                break;

            case com.jalrotro.kommander.R.id.kommander_mode_lite:
                function.apply(1 << 2);
                break;

            case com.jalrotro.kommander.R.id.kommander_mode_zk:
                function.apply(1 << 1);
                break;
        }
        dismiss();
    }

    public KommandModeDialog(@NonNull Context context, int modes) {
        super(context, R.style.dialog_default);
        setContentView(com.jalrotro.kommander.R.layout.dialog_kommand_modes);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        initView();
        mContext = context;
        // Bit 0 shows default, bit 1 ZK and bit 2 Lite. For example, modes 5 (binary 101) shows
        // default and Lite and hides ZK.
        this.btnKommanderModeDefault.setVisibility((modes & 0x01) == 1 ? View.VISIBLE : View.GONE);
        this.btnKommanderModeZK.setVisibility((modes & (0x01 << 1)) == (0x01 << 1) ? View.VISIBLE : View.GONE);
        this.btnKommanderModeLite.setVisibility((modes & (0x01 << 2)) == (0x01 << 2) ? View.VISIBLE : View.GONE);
        show();
    }

    private void initView() {
        btnKommanderModeDefault = findViewById(com.jalrotro.kommander.R.id.kommander_mode_default);
        btnKommanderModeZK = findViewById(com.jalrotro.kommander.R.id.kommander_mode_zk);
        btnKommanderModeLite = findViewById(com.jalrotro.kommander.R.id.kommander_mode_lite);
        btnKommanderModeZK.setOnClickListener((view) -> modelClick(view));
        btnKommanderModeDefault.setOnClickListener((view) -> modelClick(view));
        btnKommanderModeLite.setOnClickListener((view) -> modelClick(view));
        findViewById(R.id.btn_close).setOnClickListener((view) -> super.dismiss());
    }

    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public KommandModeDialog setOnSelectListener(Function<Integer, Void> f) {
        this.function = f;
        return this;
    }

}
