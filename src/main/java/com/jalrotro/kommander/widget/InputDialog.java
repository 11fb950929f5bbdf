/*
 * Shows a text field prefilled with the given text, plus cancel and OK buttons. Cancel dismisses.
 * OK reads the field and passes it to the InputListener but does not dismiss the dialog itself, so
 * closing it, or showing a message through setError, is left to the listener.
 */
package com.jalrotro.kommander.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Dialog with one text field; OK hands the text to the InputListener (empty text only if
 * setCanEmpty(true)); the listener dismisses when it accepts.
 */
public class InputDialog extends Dialog {

    public interface InputListener {
        boolean input(String s);
    }

    private final EditText input;
    private final TextView error;
    private InputListener inputListener;
    private boolean canEmpty;

    public InputDialog(Context context, String text) {
        super(context, com.fendatra.main.R.style.dialog_default);
        setContentView(com.jalrotro.kommander.R.layout.dialog_kommander_input);
        input = findViewById(com.jalrotro.kommander.R.id.input);
        error = findViewById(com.jalrotro.kommander.R.id.input_error);
        input.setText(text);
        findViewById(com.jalrotro.kommander.R.id.btn_negative).setOnClickListener(v -> dismiss());
        // Empty text is ignored unless setCanEmpty(true); the text is not trimmed, so
        // whitespace-only input counts as non-empty.
        findViewById(com.jalrotro.kommander.R.id.btn_positive).setOnClickListener(v -> {
            String s = input.getText().toString();
            if (s.isEmpty() && !canEmpty) return;
            if (inputListener != null) inputListener.input(s);
        });
    }

    @Override
    public void setTitle(int titleId) {
        ((TextView) findViewById(com.jalrotro.kommander.R.id.title)).setText(titleId);
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public EditText editText() {
        return input;
    }

    public void setCanEmpty(boolean canEmpty) {
        this.canEmpty = canEmpty;
    }

    public void setError(String text) {
        error.setText(text);
    }
}
