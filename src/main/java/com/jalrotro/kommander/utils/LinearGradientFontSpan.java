/*
 * A character style that paints text with a vertical linear gradient from startColor to endColor.
 * The gradient spans one line height and repeats beyond it. quickSpan applies a single such span
 * across a whole string.
 */
package com.jalrotro.kommander.utils;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

public class LinearGradientFontSpan extends CharacterStyle implements UpdateAppearance {

    private final int startColor, endColor;

    public static CharSequence quickSpan(String msg, int startColor, int endColor) {
        // A null or empty string is returned unchanged, without a span.
        if (msg == null || msg.length() == 0) return msg;
        SpannableStringBuilder ssb = new SpannableStringBuilder(msg);
        ssb.setSpan(new LinearGradientFontSpan(startColor, endColor), 0, msg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    public LinearGradientFontSpan(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // The gradient height is descent minus ascent. For example, ascent -30 and descent 8 give
        // 38 pixels. REPEAT restarts the colors every 38 pixels beyond that.
        paint.setShader(new LinearGradient(0, 0, 0, paint.descent() - paint.ascent(), startColor, endColor, Shader.TileMode.REPEAT));
    }
}
