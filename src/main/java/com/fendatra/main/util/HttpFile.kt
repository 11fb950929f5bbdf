/*
 * Streams an HTTP resource into a local file on a background thread and reports progress,
 * completion or failure to an Android Handler as messages. downLoadFile empties any existing file
 * and then calls download, which appends the response body in 1024-byte reads. While reading,
 * download posts NET_MSG_GETLENTH updates with bytes received and the Content-Length, and its
 * boolean result picks NET_MSG_FINISH or NET_MSG_ERROR. A shared cleanup lambda releases the
 * streams and the connection whatever the outcome.
 */
package com.fendatra.main.util

import android.content.Context
import android.os.Handler
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

open class HttpFile {
    private var mContext: Context? = null
    protected val LOG_TAG = HttpFile::class.java.name

    /**
     * Downloads sUrl into file, reporting progress to handler.
     * Returns true once at least Content-Length bytes were received.
     */
    fun download(sUrl: String?, file: File, handler: Handler): Boolean {
        var input: InputStream? = null
        var output: FileOutputStream? = null
        var connection: HttpURLConnection? = null
        // Runs from the finally block on success and on failure; each resource is null-checked
        // because an exception can leave any of them unset.
        val FINISH = {
            try {
                if (input != null) {
                    input!!.close()
                }
                if (connection != null) {
                    connection!!.disconnect()
                }
                if (output != null) {
                    output!!.close()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        try {
            if (sUrl == null) {
                throw Exception("you have not set request url")
            }
            val url = URL(sUrl)
            connection = url.openConnection() as HttpURLConnection
            // Opened in append mode, so bytes land after any existing content; downLoadFile
            // deletes and recreates the file before calling this.
            output = FileOutputStream(file, true)
            connection!!.connect()
            // A missing or non-numeric Content-Length throws here, and the method then returns
            // false.
            val contentLength: Int = connection!!.getHeaderField("Content-Length").toInt()
            input = connection!!.inputStream
            val data = ByteArray(BUFFERSIZE)
            var total = 0
            var count = 0
            // The progress interval is about one fiftieth of the body: for 100000 bytes, blocksize
            // is 2000, so with 1024-byte reads a message goes out every second read (pos 2048 >
            // 2000).
            val blocksize = if (contentLength > 0) contentLength / 50 else 0
            var pos = 0
            while (input!!.read(data).also({ count = it }) != -1) {
                output.write(data, 0, count)
                total += count
                pos += count
                if (pos > blocksize || total == contentLength) {
                    // arg1 is the byte count so far and arg2 the expected total; when total
                    // reaches exactly the length, a message is sent even if the interval has not
                    // been reached.
                    handler.sendMessage(handler.obtainMessage(NET_MSG_GETLENTH, total, contentLength))
                    pos = 0
                }
            }
            output.flush()
            return total >= contentLength
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            FINISH()
        }
        // Reached only after an exception was caught, so any failure shows up only as a false
        // result.
        return false
    }

    companion object {


        private const val BUFFERSIZE = 1024

        /**
         * 文件已经下载的长度
         */
        const val NET_MSG_GETLENTH = 1

        /**
         * 文件下载完成
         */
        const val NET_MSG_FINISH = 2

        /**
         * 文件传送出错
         */
        const val NET_MSG_ERROR = 3

        fun downLoadFile(context: Context, handler: Handler, url: String?, file: File) {
            val thread: Thread = object : Thread() {
                override fun run() {
                    try {
                        if (file.exists()) {
                            file.delete()
                            file.createNewFile()
                        }
                        val httpFile = HttpFile()
                        val isFinish = httpFile.download(url, file, handler)
                        // NET_MSG_FINISH carries the File as obj, and NET_MSG_ERROR carries the
                        // url string.
                        if (isFinish) {
                            file.renameTo(file)
                            handler.sendMessage(handler.obtainMessage(NET_MSG_FINISH, file))
                        } else {
                            handler.sendMessage(handler.obtainMessage(NET_MSG_ERROR, url))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            thread.start()
        }
    }
}
