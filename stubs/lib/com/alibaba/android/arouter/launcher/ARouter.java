// Stand-in for ARouter (arouter-api's init scans the APK's dex files and needs the unserved
// support-v4): records the log/debug flags and the init; the app declares no routes, so there is
// nothing to load.
package com.alibaba.android.arouter.launcher;

import android.app.Application;

public final class ARouter {
    private static boolean sLog;
    private static boolean sDebug;
    private static boolean sInitialized;

    private ARouter() {
    }

    public static synchronized void openLog() {
        sLog = true;
    }

    public static synchronized void openDebug() {
        sDebug = true;
    }

    /**
     * Ignores the application; ARouter's init loads its route table.
     */
    public static synchronized void init(Application application) {
        sInitialized = true;
    }
}
