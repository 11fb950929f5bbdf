/*
 * Builds a message dialog from a layout that holds a message view and two buttons. The setters
 * fill these in and return this for chaining. A button is made visible by its setter, and a click
 * calls the listener with this dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE, then dismisses.
 */
package com.jalrotro.kommander.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

/**
 * Message dialog with up to two buttons; a button dismisses the dialog after its listener runs.
 */
public class AlertDialog extends Dialog {
    private final TextView message;
    private final TextView btnPositive;
    private final TextView btnNegative;

    public AlertDialog(Context context) {
        super(context, com.fendatra.main.R.style.dialog_default);
        setContentView(com.jalrotro.kommander.R.layout.dialog_kommander_alert);
        message = findViewById(com.jalrotro.kommander.R.id.message);
        btnPositive = findViewById(com.jalrotro.kommander.R.id.btn_positive);
        btnNegative = findViewById(com.jalrotro.kommander.R.id.btn_negative);
    }

    public AlertDialog setMessage(int resId) {
        // The resource overloads resolve the string from the dialog's context and pass it to the
        // String versions.
        return setMessage(getContext().getString(resId));
    }

    public AlertDialog setMessage(String text) {
        message.setText(text);
        return this;
    }

    public AlertDialog setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        return setPositiveButton(getContext().getString(resId), listener);
    }

    public AlertDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        setButton(btnPositive, text, listener, DialogInterface.BUTTON_POSITIVE);
        return this;
    }

    public AlertDialog setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
        return setNegativeButton(getContext().getString(resId), listener);
    }

    public AlertDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        setButton(btnNegative, text, listener, DialogInterface.BUTTON_NEGATIVE);
        return this;
    }

    public AlertDialog setCloseable(boolean closeable) {
        // Maps to Dialog.setCancelable: false stops back presses and outside taps from cancelling
        // the dialog.
        setCancelable(closeable);
        return this;
    }

    private void setButton(TextView button, String text, DialogInterface.OnClickListener listener, int which) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        // The listener runs before dismiss, so it still sees the dialog showing; with a null
        // listener the click only dismisses. Calling a setter again replaces the earlier click
        // handler.
        button.setOnClickListener(v -> {
            if (listener != null) listener.onClick(this, which);
            dismiss();
        });
    }
}
