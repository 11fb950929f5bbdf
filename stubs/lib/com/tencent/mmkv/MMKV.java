// Stand-in for MMKV (served 1.2.14 needs its Android native library): key-value store kept in the
// SharedPreferences file "mmkv" of the context given to initialize().
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {
    private static SharedPreferences sDefault;

    private static final MMKV sInstance = new MMKV();

    /** Opens the store; returns the directory the native MMKV would use (the values live in SharedPreferences "mmkv"). */
    public static String initialize(Context context) {
        sDefault = context.getSharedPreferences("mmkv", Context.MODE_PRIVATE);
        return context.getFilesDir().getAbsolutePath() + "/mmkv";
    }

    public static MMKV defaultMMKV() {
        if (sDefault == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        return sInstance;
    }

    /** A null value removes the key. */
    public boolean encode(String key, String value) {
        sDefault.edit().putString(key, value).apply();
        // Always true, and the write is applied asynchronously; MMKV's own encode writes to its
        // mapped file and reports a failure with false.
        return true;
    }

    public boolean encode(String key, boolean value) {
        sDefault.edit().putBoolean(key, value).apply();
        return true;
    }

    public boolean encode(String key, int value) {
        sDefault.edit().putInt(key, value).apply();
        return true;
    }

    public boolean encode(String key, long value) {
        sDefault.edit().putLong(key, value).apply();
        return true;
    }

    public String decodeString(String key, String defaultValue) {
        return sDefault.getString(key, defaultValue);
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        return sDefault.getBoolean(key, defaultValue);
    }

    public int decodeInt(String key, int defaultValue) {
        return sDefault.getInt(key, defaultValue);
    }

    public long decodeLong(String key, long defaultValue) {
        return sDefault.getLong(key, defaultValue);
    }
}
