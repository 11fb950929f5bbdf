/*
 * Non-cancellable dialog that shows itself as soon as it is constructed and offers two mode
 * buttons plus a close button. A chosen mode is passed as a number to the callback from
 * setOnSelectListener, which returns the dialog so the call can be chained after the constructor.
 */
package com.jalrotro.kommander.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.arch.core.util.Function;

import com.fendatra.main.R;

public class KsModeDialog extends Dialog {


    Function<Integer, Void> function;
    protected Context mContext;


    public KsModeDialog(Context context) {
        super(context, R.style.dialog_default);
        setContentView(com.jalrotro.kommander.R.layout.dialog_ks_modes);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        mContext = context;
        initView();
        show();
    }

    private void initView() {
        View close = findViewById(R.id.btn_close);
        View defaultMode = findViewById(com.jalrotro.kommander.R.id.kommander_mode_default);
        View s = findViewById(com.jalrotro.kommander.R.id.kommander_mode_lite);
        close.setOnClickListener(v -> dismiss());
        defaultMode.setOnClickListener(this::onModelclick);
        s.setOnClickListener(this::onModelclick);
    }

    /**
     * Passes 1 for the default button and 4 for the lite button. With no callback set it only
     * dismisses, and it dismisses after every click.
     */
    public void onModelclick(View v) {
        if (function == null) {
            dismiss();
            return;
        }
        switch (v.getId()) {
            case com.jalrotro.kommander.R.id.kommander_mode_default:
                function.apply(1);
                break;
            case com.jalrotro.kommander.R.id.kommander_mode_lite:
                function.apply(4);
                break;
        }
        dismiss();
    }

    public KsModeDialog setOnSelectListener(Function<Integer, Void> function) {
        this.function = function;
        return this;
    }


}
