/*
 * Defines a runtime exception for communication failures that carries an integer code and an
 * optional JSON payload, plus static helpers that turn any throwable into text for the user. The
 * message text comes from errorMsg when a constructor set it. Otherwise toString picks a localized
 * string by code, and getMessage delegates to it. The JSON constructor lets the reply override the
 * code and chooses text by action name. process unwraps RxJava CompositeException so callers can
 * pick the most relevant cause before calling valueOf.
 */
package com.jalrotro.kommander.model;

import android.text.TextUtils;

import com.fendatra.main.AppApplication;
import com.github.solon_foot.TLog;
import com.jalrotro.kommander.R;

import io.reactivex.exceptions.CompositeException;

import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

/**
 * 通信错误
 */
public class KommanderError extends RuntimeException {

    /**
     * Positive codes are matched against authentication replies, while the negative codes below
     * describe local connection states.
     */
    public static final int CODE_PASSWORD_ERROR = 1;
    public static final int CODE_LOGIN_ANOTHER = 2;
    public static final int CODE_LOGIN_CHANGE_ROEL = 3;


    public static final int CODE_CLOSED = -1;
    public static final int CODE_TIMEOUT = -2;
    public static final int CODE_CONNECT_TIMEOUT = -3;
    public static final int CODE_CANCEL = -4;
    public static final int CODE_ALERT_ERROR = -6;

    public int code;
    public JSONObject data;

    /**
     * errorMsg stays null here, so the text always comes from the code in toString.
     */
    public KommanderError(int code) {
        this.code = code;
    }

    public KommanderError(String text) {
        super(text);
        this.code = 0;
        this.errorMsg = text;
    }

    public KommanderError(int index, String text) {
        super(text);
        this.code = index;
        this.errorMsg = text;
    }

    public KommanderError(int code, String action, JSONObject json) {
        if (json != null)
            code = json.optInt("error", code);
        this.code = code;
        this.data = json;

        if (json != null) {
            switch (action) {
                case "KommanderMsg_DisconnectWebSocket":
                    this.errorMsg = AppApplication.Companion.getInstance().getString(R.string.info_device_connected_s, data.optString("deviceid"));
                    break;
                case "KommanderMsg_Authentication":
                    // Code 3 gets the username text but is rewritten to CODE_PASSWORD_ERROR, so a
                    // reply {"error":3} ends with code 1.
                    if (code == CODE_LOGIN_CHANGE_ROEL) {
                        this.errorMsg = AppApplication.Companion.getInstance().getString(R.string.error_username_error);
                        this.code = CODE_PASSWORD_ERROR;
                    } else if (code == CODE_PASSWORD_ERROR) {
                        this.errorMsg = AppApplication.Companion.getInstance().getString(R.string.error_password_error);
                    } else if (code == CODE_LOGIN_ANOTHER) {
                        this.errorMsg = AppApplication.Companion.getInstance().getString(R.string.info_device_connected_s, data.optString("deviceid"));
                    } else if (code == 4) {
                        this.errorMsg = "超过最大连接数";
                    }
                    break;
                default:
                    String errorMsg = data.optString("msg");
                    // optString returns an empty string for a missing key, so when neither key is
                    // present errorMsg becomes "" rather than null and the message is blank.
                    if (TextUtils.isEmpty(errorMsg)) errorMsg = data.optString("errorMsg");
                    this.errorMsg = errorMsg;
            }
        }
    }

    /**
     * Null means "derive from code"; an empty string is returned as is.
     */
    private String errorMsg = null;

    @Override
    public String getMessage() {
        return this.toString();
    }

    @Override
    public String toString() {
        if (errorMsg != null) return errorMsg;
        switch (code) {
            case CODE_CLOSED:
                return AppApplication.Companion.getInstance().getString(R.string.error_connect_closed);
            case CODE_CONNECT_TIMEOUT:
            case CODE_TIMEOUT:
                return AppApplication.Companion.getInstance().getString(R.string.error_connect_timeout);
            case CODE_CANCEL:
                // A cancelled call yields an empty message rather than an error text.
                return "";
            default:
                return AppApplication.Companion.getInstance().getString(R.string.error_unknow) ;
        }
    }

    public static String valueOf(Throwable t) {
        if (t instanceof TimeoutException) {
            return AppApplication.Companion.getInstance().getString(R.string.error_connect_timeout);
        } else if (t instanceof KommanderError) {
            return t.toString();
        } else {
            // Unrecognized throwables are logged and still shown to the user as a timeout.
            TLog.e(t);
            return AppApplication.Companion.getInstance().getString(R.string.error_connect_timeout);
        }
    }

    public static Throwable process(Throwable t) {
        if (t instanceof CompositeException) {
            CompositeException compositeException = (CompositeException) t;
            // Falls back to the last wrapped exception when none matches
            for (Throwable e : compositeException.getExceptions()) {
                t = e;
                // Skips connect-timeout errors (-3) so a more specific cause wins, e.g. [connect
                // timeout, password error] returns the password error.
                if (e instanceof KommanderError && ((KommanderError) e).code != -3) {
                    return e;
                }
            }
            return t;
        } else {
            return t;
        }

    }
}
