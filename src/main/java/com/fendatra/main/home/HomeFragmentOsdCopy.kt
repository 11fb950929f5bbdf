/*
 * Copies the app's stored OSD URI into the given file, then logs whether the file exists, its
 * length, the expected size and the copy result.
 */
package com.fendatra.main.home

import android.util.Log
import com.fendatra.main.AppApplication
import com.fendatra.main.util.FileUtil
import java.io.File

/**
 * 拷贝Osd配置信息图片到本地file
 */
internal suspend fun copyOsdToLocalFile(
    fragment: HomeFragment,
    newFile: File,
    totalSize: Int?
): Int {
    // Either `!!` throws NullPointerException if the app instance or its osdLocalUri is null.
    val result = FileUtil.copyFile(fragment.mContext, AppApplication.getApp()!!.osdLocalUri!!, newFile)
    // Returns Log.e's value, so the caller gets that instead of the copy result; totalSize is only
    // logged.
    return Log.e("osdInfoSetResData", newFile.exists().toString() + "=========" + newFile.length()
        .toInt() + "==============" + totalSize + "=====" + result)
}
