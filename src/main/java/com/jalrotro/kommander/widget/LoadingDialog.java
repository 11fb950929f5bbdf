/*
 * Centred loading dialog built from the loading style and layout; taps outside it do not close it.
 */
package com.jalrotro.kommander.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.jalrotro.kommander.R;

public class LoadingDialog extends Dialog {
    private View view;
    public LoadingDialog(Context context) {
        super(context, R.style.dialog_loading);
        setContentView(R.layout.dialog_komander_loading);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.gravity = Gravity.CENTER;
        // Passing the edited attributes back makes the centre gravity take effect on the window.
        onWindowAttributesChanged(attributes);
        setCanceledOnTouchOutside(false);
    }

}
