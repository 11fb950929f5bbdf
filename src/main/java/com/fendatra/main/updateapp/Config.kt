/*
 * Constants: the package whose version is read, and where the downloaded apk is stored.
 */
package com.fendatra.main.updateapp

object Config {
    /** 应用包名  */
    const val PACKAGE_NAME = "com.fendatra.screencontrol"

    /** 应用根目录文件夹名称  */
    const val APP_BASE_DIR_NAME = "ScreenControl"

    /** Apk输出文件夹名称  */
    const val APK_DIR_NAME = "Apk"

    /** APk文件名  */
    const val APK_NAME = "screencontrol.apk"
}
