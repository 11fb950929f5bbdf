/*
 * Downloads an apk from the URL in the starting intent and shows progress in a foreground
 * notification. When done it opens the system installer. onStart checks the extras and calls
 * startDownLoad, which builds the notification and a Handler and then passes the handler and
 * target file to HttpFile.downLoadFile. Messages with the companion codes update the RemoteViews,
 * install the apk, or show a toast. The last two also stop the service.
 */
package com.fendatra.main.updateapp

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.util.Log
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider
import com.fendatra.main.R
import com.fendatra.main.util.FileUtil
import com.fendatra.main.util.HttpFile
import com.fendatra.main.view.Toast
import java.io.File

/**
 * 下载服务
 */
class DownLoadService : Service() {
    private var context: Context? = null
    private var mHandler: Handler? = null
    private var notification: Notification? = null
    private var builder: NotificationCompat.Builder? = null
    private var builder1: Notification.Builder? = null
    private var view: RemoteViews? = null
    private var manager: NotificationManager? = null
    private var localFile: String? = null
    /**
     * Set once a download starts and never cleared, so later start requests to the same instance
     * are ignored.
     */
    private var mIsActive = false

    private val channelId = "channel_3"
    val name = "channel_name_3"

    val id: String
        get() = channelId

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Runs on each startService call. It returns without work if a download is already active, the
     * intent is null, or the URL extra is null or empty. A missing or empty title falls back to a
     * fixed default. Exceptions are printed, not rethrown.
     */
    override fun onStart(intent: Intent?, startId: Int) {
        context = this
        try {
            if (mIsActive){
                return
            }
            if (intent == null){
                return
            }
            val request_url = intent.getStringExtra(REQUEST_URL)
            val request_title = intent.getStringExtra(REQUEST_TITLE)
            if (request_url.isNullOrEmpty()){
                return
            }
            startDownLoad(
                if (request_title.isNullOrEmpty()) "灵犀控制系统" else request_title,
                request_url
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Removes the progress notification and nulls notification. Any message that arrives
     * afterwards hits the null check in handleMessage and is ignored.
     */
    override fun onDestroy() {
        if (manager != null) {
            manager!!.cancel(NOTIFICATION_ID)
            manager = null
        }
        mHandler = null
        notification = null
        super.onDestroy()
    }

    private fun startDownLoad(title: String, url: String) {
        try {
            mIsActive = true
            val dirPath = FileUtil.getFileDir(this, Config.APP_BASE_DIR_NAME).absolutePath
            val apkPath = File(dirPath, Config.APK_NAME)
            // Deletes any earlier apk at the target path so the download writes a fresh file.
            if (apkPath.exists()) {
                apkPath.delete()
            }
            manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val intent = Intent()
            val pIntent = PendingIntent.getActivity(applicationContext, 0, intent, 0)
            // The RemoteViews is created once per instance with an empty 0-of-100 bar. Progress
            // messages later reset its max to the real total.
            if (view == null) {
                view = RemoteViews(application.packageName, R.layout.notify_content)
                view!!.setProgressBar(R.id.notify_progresbar, 100, 0, false)
            }
            // From Android O a notification needs a channel, so one is created and the compat
            // builder targets it. Older versions use the platform builder with setContent. Both
            // paths call startForeground with the same id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannel =
                    NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT)
                notificationChannel.enableLights(true)
                notificationChannel.lightColor = Color.GREEN
                notificationChannel.setShowBadge(true)
                manager!!.createNotificationChannel(notificationChannel)
                builder = NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.stat_sys_download)
                    .setTicker("正在下载")
                    .setWhen(System.currentTimeMillis())
                    .setCustomContentView(view)
                    .setContentIntent(pIntent)
                    .setOnlyAlertOnce(true)
                notification = builder!!.build()
                startForeground(NOTIFICATION_ID, notification)
            } else {
                builder1 = Notification.Builder(applicationContext)
                    .setSmallIcon(R.drawable.stat_sys_download)
                    .setTicker("正在下载")
                    .setWhen(System.currentTimeMillis())
                    .setContent(view)
                    .setContentIntent(pIntent)
                    .setOnlyAlertOnce(true)
                notification = builder1!!.build()
                startForeground(NOTIFICATION_ID, notification)
            }
            // Created here on the main thread, so its messages are handled there.
            mHandler = object : Handler() {
                override fun handleMessage(msg: Message) {
                    try {
                        if (notification == null) {
                            return
                        }
                        when (msg.what) {
                            NET_MSG_GETLENTH -> {
                                val absoluteSize = msg.arg1
                                val totalSize = msg.arg2
                                // Uses integer math: absoluteSize 512 and totalSize 2048 give
                                // 512*100/2048 = 25, shown as 25%. A totalSize of 0 throws in the
                                // division. The catch below prints that error and the notification
                                // stays unchanged.
                                val progress =
                                    title + " (进度:" + absoluteSize * 100 / totalSize + "%) "
                                view!!.setProgressBar(
                                    R.id.notify_progresbar,
                                    totalSize,
                                    absoluteSize,
                                    false
                                )
                                view!!.setTextViewText(R.id.notify_title, progress)
                                manager!!.notify(NOTIFICATION_ID, notification)
                                // Once the received size reaches the total, the progress
                                // notification is removed.
                                if (absoluteSize >= totalSize) {
                                    manager!!.cancel(NOTIFICATION_ID)
                                }
                            }
                            NET_MSG_FINISH -> {
                                // Expects msg.obj to be the downloaded File. The installer is
                                // launched before the service stops itself.
                                installApk(msg.obj as File)
                                stopSelf()
                            }
                            NET_MSG_ERROR -> {
                                Toast.showToast(context!!, "下载失败")
                                stopSelf()
                            }

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            Log.d(LOG_TAG, url)
            HttpFile.downLoadFile(this, mHandler!!, url, apkPath)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Opens the system package installer on the apk. NEW_TASK is required because the activity is
     * started from a Service context.
     */
    private fun installApk(apkFile: File) {
        val intent = Intent()
        /*开启一个新的activity*/
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        /*设置intent的action*/
        intent.action = Intent.ACTION_VIEW
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val uri = FileProvider.getUriForFile(this, "com.fendatra.fileprovider", apkFile)
            /*对目标应用临时授权该Uri所代表的文件*/
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
        }else {
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive")
        }
        startActivity(intent)
    }

    companion object {
        private val LOG_TAG = DownLoadService::class.java.name

        /**
         * Shared by startForeground, notify and cancel, so all three act on the same notification.
         */
        private const val NOTIFICATION_ID = 1

        /**
         * 需要启动安装的Apk的Url
         */
        const val REQUEST_URL = "request_url"

        /**
         * 需要下载的Apk的名称 例如：QQ
         */
        const val REQUEST_TITLE = "request_title"

        /**
         * 网络消息:获得进度
         */
        const val NET_MSG_GETLENTH = 1

        /**
         * 网络消息:完成下载
         */
        const val NET_MSG_FINISH = 2

        /**
         * 网络消息:下载出错
         */
        const val NET_MSG_ERROR = 3
    }
}
