/*
 * Copies one asset into the app cache directory on a background single-thread executor and reports
 * success or failure through OperatedStateListener, on that worker thread rather than the
 * caller's. Each FileUtils instance keeps its own executor and recreates it if it was shut down,
 * so copies through one instance run one after another.
 */
package com.fendatra.skinlibrary.utils

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 将assets中的文件复制到缓存目录
 *
 */
class FileUtils {

    private var singleThreadPool: ExecutorService? = null

    fun copyAssetAndWrite(context: Context, fileName: String?, listener: OperatedStateListener) {
        if (singleThreadPool != null) {
            if (singleThreadPool!!.isShutdown) {
                singleThreadPool = Executors.newSingleThreadExecutor()
            }
        } else {
            singleThreadPool = Executors.newSingleThreadExecutor()
        }
        singleThreadPool!!.submit {
            try {
                //获取缓存目录 cache
                val cacheDir = context.cacheDir
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs()
                }
                //缓存目录下的目标文件
                val outFile = File(cacheDir, fileName)
                if (!outFile.exists()) {
                    val res = outFile.createNewFile()
                    if (!res) {
                        listener.operatedChange(false)
                        return@submit
                    }
                } else {
                    // A cached file longer than 10 bytes counts as already copied and is reported
                    // as success without opening the asset; a shorter one is copied again.
                    if (outFile.length() > 10) {//表示本地缓存文件已经存在
                        listener.operatedChange(true)
                        return@submit
                    }
                }

                val `is` = context.assets.open(fileName!!)
                // The copy goes to a .tmp file and is then renamed, so outFile only receives
                // content after the whole asset has been written.
                val tmpFile = File(cacheDir, "$fileName.tmp")
                val fos = FileOutputStream(tmpFile)
                val buffer = ByteArray(1024)
                var len = 0
                // Copies in 1024-byte chunks until read returns -1; streams are closed only on
                // success, and an IOException here may leave a partial temporary file.
                while (`is`.read(buffer).also { len = it } != -1) {
                    fos.write(buffer, 0, len)
                }
                fos.flush()

                `is`.close()
                fos.close()
                if (!tmpFile.renameTo(outFile)) {
                    listener.operatedChange(false)
                    return@submit
                }
                listener.operatedChange(true)
            } catch (e: IOException) {
                e.printStackTrace()
                listener.operatedChange(false)
            }
        }

    }

    interface OperatedStateListener {
        fun operatedChange(result: Boolean)
    }

}
