/*
 * The app's Application extends this class; issDebug reads the debuggable flag from the installed
 * package's application info.
 */
package com.fendatra.base

import android.app.Application
import android.content.pm.ApplicationInfo

/**
 * Application base of the modules: tells whether this is a debug build.
 */
open class BaseApplication : Application() {

    fun issDebug(): Boolean = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
}
