/*
 * Reads the version code and name of the package named in Config.PACKAGE_NAME through
 * PackageManager. This package may differ from the running app's own package. If the package is
 * not installed, the code is reported as -1 and the name as empty instead of throwing.
 */
package com.fendatra.main.updateapp

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

object LocalAppInfoManager {
    private val LOG_TAG = LocalAppInfoManager::class.java.name

    fun getLocalAppInfo(context: Context): AppInfo {
        val info = AppInfo()
        try {
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo(Config.PACKAGE_NAME, 0)
            // longVersionCode exists from Android P. Earlier versions only have the int
            // versionCode, which is widened to Long here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                info.VerCode = packageInfo.longVersionCode
            } else {
                info.VerCode = packageInfo.versionCode.toLong()
            }
            info.VerName = packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            // VerName keeps its default empty string in this case.
            info.VerCode = -1
        }
        return info
    }

    fun getVerCode(context: Context): Long {
        return try {
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo(Config.PACKAGE_NAME, 0)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                packageInfo.longVersionCode
            }else {
                packageInfo.versionCode.toLong()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            -1
        }
    }

    fun getVerName(context: Context): String {
        return try {
            val packageManager = context.packageManager
            val packageInfo = packageManager.getPackageInfo(Config.PACKAGE_NAME, 0)
            packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Always returns 0; nothing is looked up.
     */
    fun getNewVerCode(): Long {
        return 0
    }
}
