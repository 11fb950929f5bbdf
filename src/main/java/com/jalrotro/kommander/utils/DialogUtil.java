/*
 * Builds two custom AlertDialogs: a one-button notice and a privacy consent prompt with a tappable
 * policy link. Both report button taps to a DialogListener. Each method follows the same steps.
 * First it creates and shows the dialog. Next it sets the window width and a transparent
 * background, and installs its own layout. Finally it finds the views by id and attaches click
 * handlers that call the listener and then dismiss the dialog. DialogListener makes confirm
 * abstract and lets callers override the cancel label and the cancel action.
 */
package com.jalrotro.kommander.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;

import com.fendatra.main.AppApplication;
import com.jalrotro.kommander.R;
import com.fendatra.main.WebViewActivity;

public class DialogUtil {

    /**
     * 标题 内容 单个确定按钮  点击按钮能关闭dialog
     * 需要自己定义标题和内容
     */
    public static void showOnlyConfirmDialog(String title, String content, final Context context, DialogListener listener) {
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Dialog).create();
        // The dialog is shown before its window attributes and content layout are changed. The
        // findViewById calls below follow setContentView, so they search the custom layout.
        dialog.show();
        //修改宽度
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        params.width = TDevice.dpToPixe(context, 280);
        dialog.getWindow().setAttributes(params);
        dialog.setContentView(R.layout.dialog_only_confirm);
        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
        TextView tv_title = dialog.findViewById(R.id.tv_title);
        TextView tv_confirm = dialog.findViewById(R.id.tv_confirm);
        TextView tv_content = dialog.findViewById(R.id.tv_content);
        int padding = TDevice.dpToPixe(context, 13);
        tv_content.setPadding(padding, padding, padding, padding);
        tv_title.setText(title);
        tv_content.setText(content);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // confirm is called with no arguments, so its varargs array is empty.
                listener.confirm();
                dialog.dismiss();
            }
        });
    }

    /**
     * 弹出简洁隐私协议
     * 需要自己定义内容
     */
    public static void showPolicyDialog(final Context context, DialogListener listener) {
        final AlertDialog dialog = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Dialog).create();
        dialog.show();
        //修改宽度

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = TDevice.dpToPixe(context, 450);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_policy);
        dialog.setCanceledOnTouchOutside(false);
        TextView tv_confirm = dialog.findViewById(R.id.tv_confirm);
        TextView tv_cancel = dialog.findViewById(R.id.tv_cancel);
        TextView tv_content = dialog.findViewById(R.id.tv_content);
        int padding = TDevice.dpToPixe(context, 13);
        tv_content.setPadding(padding, padding, padding, padding);
        String string = AppApplication.Companion.getInstance().getString(R.string.message_policy_name);
        // The policy name is wrapped in underline, bold and color HTML before it is inserted into
        // the tip string. After parsing, the underline span marks where the name landed.
        Spanned spanned = HtmlCompat.fromHtml(AppApplication.Companion.getInstance().getString(R.string.message_policy_tip1, "<u><strong><font color='#2687FE'>" + string + "</font></strong></u>"), 0);
        SpannableStringBuilder spannable = new SpannableStringBuilder(spanned);
        UnderlineSpan[] underlineSpans = spannable.getSpans(0, spanned.length(), UnderlineSpan.class);
        // Only the first underline span's range becomes clickable. If the text has no underline,
        // it shows with no link.
        if (underlineSpans != null && underlineSpans.length > 0) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    // Tapping the link starts WebViewActivity from the given context, with the
                    // page address in the "url" extra.
                    intent.putExtra("url", "http://www.vendor.example/News/show/pid/4/cid/12/sid/281.html");
                    context.startActivity(intent);
                }
            };
            spannable.setSpan(clickableSpan, spannable.getSpanStart(underlineSpans[0]), spannable.getSpanEnd(underlineSpans[0]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Without LinkMovementMethod, the ClickableSpan would not receive taps on the text.
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        tv_content.setText(spannable);


        // The cancel label comes from the listener, which defaults to R.string.disagree.
        tv_cancel.setText(listener.getCancelText());
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.confirm();
                dialog.dismiss();
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.cancel();
                dialog.dismiss();
            }
        });

    }

    /**
     * Callback for both dialogs. Only confirm must be implemented, and cancel does nothing unless
     * overridden.
     */
    public static abstract class DialogListener {
        abstract public void confirm(String... msg);

        public CharSequence getCancelText(){
            return AppApplication.Companion.getInstance().getString(R.string.disagree);
        }

        public void cancel(){}


    }
}
