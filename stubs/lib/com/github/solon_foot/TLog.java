// Stand-in for solon-foot Tlog (not served): logs its arguments, joined by spaces, to android.util.Log
// under the tag "TLog"; a Throwable gives its stack trace, a byte[] its bytes in hex.
package com.github.solon_foot;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class TLog {
    private static final String TAG = "TLog";

    public static void e(Object... args) {
        Log.e(TAG, join(args));
    }

    public static void d(Object... args) {
        Log.d(TAG, join(args));
    }

    public static void i(Object... args) {
        Log.i(TAG, join(args));
    }

    private static String join(Object[] args) {
        if (args == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            if (arg instanceof Throwable) {
                // Not Log.getStackTraceString, which hides UnknownHostException.
                StringWriter trace = new StringWriter();
                ((Throwable) arg).printStackTrace(new PrintWriter(trace));
                sb.append(trace);
            } else if (arg instanceof byte[]) {
                byte[] bytes = (byte[]) arg;
                for (int i = 0; i < bytes.length; i++) {
                    sb.append(i == 0 ? "" : ", ").append(String.format("%02x", bytes[i] & 0xff));
                }
            } else {
                sb.append(arg);
            }
        }
        return sb.toString();
    }
}
