/*
 * Text field that checks its contents as a dotted IPv4 address. After every edit it tells the
 * IpChanged callback whether the text is invalid. setNextEditText moves focus to another field on
 * the keyboard's next action.
 */
package com.jalrotro.kommander.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * Text field for an IPv4 address (four dot-separated numbers 0..255); getIp() gives null while
 * the text is not one.
 */
public class IpInputEditText extends EditText {

    public interface IpChanged {
        void onChanged(boolean invalid);
    }

    private IpChanged ipChanged;

    public IpInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, setIp included, so the callback sees the new text;
                // nothing is reported until setIpChanged is called.
                if (ipChanged != null) ipChanged.onChanged(getIp() == null);
            }
        });
    }

    public String getIp() {
        String ip = getText().toString().trim();
        // With limit -1, "1.2.3.4." splits into five parts and is rejected; the default split
        // would drop the trailing empty part and accept it.
        String[] parts = ip.split("\\.", -1);
        if (parts.length != 4) return null;
        for (String part : parts) {
            // At most three digits keeps parseInt from overflowing; leading zeros pass, so "010"
            // reads as 10, while "256" fails the range check.
            if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) return null;
        }
        return ip;
    }

    public void setIp(String ip) {
        setText(ip);
    }

    public void setHintIp(String ip) {
        setHint(ip);
    }

    public boolean isEmpty() {
        return getText().length() == 0;
    }

    public void setIpChanged(IpChanged ipChanged) {
        this.ipChanged = ipChanged;
    }

    public void setNextEditText(EditText next) {
        setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // Only IME_ACTION_NEXT is consumed; any other action returns false so the default handling
        // goes on.
        setOnEditorActionListener((v, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_NEXT) return false;
            next.requestFocus();
            return true;
        });
    }
}
