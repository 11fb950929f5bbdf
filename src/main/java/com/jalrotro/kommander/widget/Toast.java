/*
 * Static helpers that show a toast with a custom layout, text, an optional icon and a gravity.
 * Each overload resolves string resources through the application instance and ends in
 * show(String, int, int, int). That method drops null or empty text and the same text repeated
 * within 2 seconds, inflates view_komander_toast and records the last text and time. The record is
 * static, so it is shared by all callers.
 */
package com.jalrotro.kommander.widget;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendatra.main.AppApplication;
import com.jalrotro.kommander.R;

/**
 * <pre>
 *     desc  : toast提示组件
 * </pre>
 */

public class Toast {

    /**
     * 显示提示信息，默认为Toast.LENGTH_SHORT的时长
     *
     * @param strId
     */
    public static void show(int strId) {
        // Icon 0 means no icon.
        show(strId, android.widget.Toast.LENGTH_SHORT, 0);
    }

    /**
     * 显示提示信息，默认为Toast.LENGTH_SHORT的时长
     *
     * @param o
     */
    public static void show(Object o) {
        // null shows nothing; any other object is shown through toString().
        if (o == null)
            return;
        show(o.toString());
    }

    /**
     * 显示提示信息，默认为Toast.LENGTH_SHORT的时长
     *
     * @param str
     */
    public static void show(String str) {
        show(str, android.widget.Toast.LENGTH_SHORT, 0, Gravity.BOTTOM);
    }

    /**
     * 显示提示信息，默认为Toast.LENGTH_SHORT的时长
     *
     * @param strId
     */
    public static void show(int strId, int icon) {
        show(strId, android.widget.Toast.LENGTH_SHORT, icon);
    }

    /**
     * 显示提示信息，默认为Toast.LENGTH_SHORT的时长
     *
     * @param str
     */
    public static void show(String str, int icon) {
        show(str, android.widget.Toast.LENGTH_SHORT, icon, Gravity.BOTTOM);
    }

    /**
     * 显示提示信息，Toast.LENGTH_SHORT的时长
     *
     * @param strId
     */
    public static void showShort(int strId) {
        show(strId, android.widget.Toast.LENGTH_SHORT, 0);
    }

    /**
     * 显示提示信息，默认为Toast.LENGTH_SHORT的时长
     *
     * @param str
     */
    public static void showShort(String str) {
        show(str, android.widget.Toast.LENGTH_SHORT, 0, Gravity.BOTTOM);
    }

    /**
     * 显示提示信息,支持格式化，Toast.LENGTH_SHORT的时长
     *
     * @param strId
     * @param args
     */
    public static void showShort(int strId, Object... args) {
        // args are formatted into the resource string by getString(int, Object...).
        show(strId, android.widget.Toast.LENGTH_SHORT, 0, Gravity.BOTTOM, args);
    }

    /**
     * 显示提示信息
     *
     * @param strId
     * @param duration Toast.LENGTH_LONG 或 Toast.LENGTH_SHORT
     */
    public static void show(int strId, int duration, int icon) {
        show(strId, duration, icon, Gravity.BOTTOM);
    }

    /**
     * 显示提示信息
     *
     * @param strId
     * @param duration Toast.LENGTH_LONG 或 Toast.LENGTH_SHORT
     */
    public static void show(int strId, int duration, int icon, int gravity) {
        String str = AppApplication.Companion.getInstance().getString(strId);
        show(str, duration, icon, gravity);
    }

    /**
     * 显示提示信息,支持格式化
     *
     * @param strId
     * @param duration
     * @param args
     */
    public static void show(int strId, int duration, int icon, int gravity, Object... args) {
        String str = AppApplication.Companion.getInstance().getString(strId, args);
        show(str, duration, icon, gravity);
    }

    /**
     * 显示提示信息
     *
     * @param str
     * @param duration Toast.LENGTH_LONG 或 Toast.LENGTH_SHORT
     */
    public static void show(String str, int duration, int icon, int gravity) {

        // Null or empty text shows nothing and leaves the repeat record unchanged.
        if (str == null || str.equalsIgnoreCase("")) {
            return;
        }

        long mill = System.currentTimeMillis();

        /* 阻止用户显示过多重复的提示 */
        if (str.equalsIgnoreCase(lastToast)
                && Math.abs(mill - lastToastTime) <= 2000) {
            return;
        }

        View view = LayoutInflater.from(AppApplication.Companion.getInstance()).inflate(
                R.layout.view_komander_toast, null);
        ((TextView) view.findViewById(R.id.title_tv)).setText(str);
        // With icon 0 the icon view keeps its layout visibility.
        if (icon != 0) {
            ((ImageView) view.findViewById(R.id.icon_iv)).setImageResource(icon);
            view.findViewById(R.id.icon_iv).setVisibility(View.VISIBLE);
        }
        android.widget.Toast toast = new android.widget.Toast(
                AppApplication.Companion.getInstance());
        toast.setView(view);

        // CENTER drops the y offset; other gravities keep the toast's default vertical offset.
        if (gravity == Gravity.CENTER) {
            toast.setGravity(gravity, 0, 0);
        } else {
            toast.setGravity(gravity, 0, toast.getYOffset());
        }
        toast.setDuration(duration);
        toast.show();

        // Recorded only after a toast is shown, so suppressed and empty calls do not extend the 2
        // s window.
        lastToast = str;
        lastToastTime = System.currentTimeMillis();
    }

    private static String lastToast = "";

    private static long lastToastTime = 0;
}
