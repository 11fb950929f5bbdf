/*
 * Resolves an app storage folder and moves file contents between content URIs, Base64 text and
 * disk. getFileDir builds on getBaseDir, which builds on getAppDir, and each level creates its
 * folder when absent. The suspend helpers run on Dispatchers.IO. All of them except
 * readFromFileAsync catch exceptions and report failure as false.
 */
package com.fendatra.main.util

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.util.Base64
import android.util.Log
import android.util.Pair
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object FileUtil {

    private const val TAG: String = "FileUtil"
    /**
     * Uses the app-specific Downloads folder when external storage is mounted, and otherwise the
     * internal cache directory. The File is returned whatever mkdirs reports.
     */
    private fun getAppDir(context: Context): File {
        val parent = if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.absolutePath
        } else {
            context.cacheDir.absolutePath
        }
        val appDir = File(parent!!)

        if (!appDir.exists()) {
            appDir.mkdirs()
        }
        return appDir
    }
    private fun getBaseDir(context: Context): File {
        val appDir = getAppDir(context)
        // Every folder from getFileDir sits under this fixed ScreenControl subfolder.
        val appBaseDirFile = File(appDir, "ScreenControl")

        if (!appBaseDirFile.exists()) {
            appBaseDirFile.mkdirs()
        }
        return appBaseDirFile
    }
    /**
     * mkdirs also makes missing parents, so "logs" gives <appDir>/ScreenControl/logs and "a/b"
     * gives both levels.
     */
    fun getFileDir(context: Context, fileDirName: String): File {
        val baseDir = getBaseDir(context)
        val file = File(baseDir, fileDirName)

        if (!file.exists()) {
            file.mkdirs()
        }
        return file
    }


    /**
     * Returns true only for an existing regular file, so directories and missing paths give false;
     * the result of delete itself is not used.
     */
    fun deleteFile(file: File): Boolean {
        try {
            if (file.isFile && file.exists()) {
                file.delete()
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Reads the whole content into memory. For example, 3 bytes give the pair 3 and a 4-character
     * string. Returns null on IOException.
     */
    fun getFileBase64(context: Context, uri: Uri): Pair<Int, String>? {
        try {
            val inputStream = context.contentResolver.openInputStream(uri)
            val bytes = getBytesFromInputStream(inputStream)

            return Pair(bytes.size, Base64.encodeToString(bytes, Base64.NO_WRAP))
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }


    @Throws(IOException::class)
    private fun getBytesFromInputStream(`is`: InputStream?): ByteArray {
        val byteBuffer = ByteArrayOutputStream()
        val bufferSize = 1024
        val buffer = ByteArray(bufferSize)

        var len: Int
        while ((`is`!!.read(buffer).also { len = it }) != -1) {
            byteBuffer.write(buffer, 0, len)
        }

        return byteBuffer.toByteArray()
    }


    /**
     * data must be Base64 text; the decoded bytes replace any existing content of file.
     */
    suspend fun writeToFileAsync(file: File, data: String): Boolean = withContext(Dispatchers.IO) {
        try {
            val decodedData = Base64.decode(data, Base64.NO_WRAP)
            Log.e("writeToFileAsync", "================" + decodedData.size)

            FileOutputStream(file).use { outputStream ->
                outputStream.write(decodedData)
            }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
    /**
     * The file receives the Base64 text, not the raw bytes. A null stream writes nothing yet still
     * returns true.
     */
    suspend fun convertImageToBase64AndWriteToFile(context: Context, oriUri: Uri, target: File
    ): Boolean = withContext(Dispatchers.IO){
        try {

            val bytes = context.contentResolver.openInputStream(oriUri)?.readBytes()
            bytes?.let {
                val base64String = Base64.encodeToString(it, Base64.NO_WRAP)
                val fileOutputStream = FileOutputStream(target)
                fileOutputStream.write(base64String.toByteArray())
                fileOutputStream.close()
            }


            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    suspend fun copyFile(context: Context, oriUri: Uri, target: File): Boolean = withContext(Dispatchers.IO) {
        try {

            val inputStream = context.contentResolver.openInputStream(oriUri)

            inputStream?.use { input ->
                val buffer = ByteArray(800 * 1024)
                val outputStream = FileOutputStream(target)

                outputStream.use { output ->
                    var bytesRead: Int
                    while (input.read(buffer).also { bytesRead = it } != -1) {
                        output.write(buffer, 0, bytesRead)
                    }
                }
            }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    // suspend函数读取文件
    suspend fun readFromFileAsync(file: File): ByteArray = withContext(Dispatchers.IO) {
        // A missing file throws to the caller, since nothing is caught here.
        val inputStream = file.inputStream()
        inputStream.use { it.readBytes() }
    }

    /**
     * Returns the last path segment, e.g. "/a/b/c.png" gives "c.png".
     */
    fun getFileNameFromPath(filePath: String): String {
        val file = File(filePath)
        return file.getName()
    }
}
