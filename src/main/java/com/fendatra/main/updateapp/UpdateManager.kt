/*
 * Asks the user to update and, on confirm, starts DownLoadService with the apk URL. The dialog is
 * shown with empty name, size and notes. Both the cancel path and the downUpdateFile path end by
 * calling OnFail on the listener.
 */
package com.fendatra.main.updateapp

import android.content.Context
import android.content.Intent

class UpdateManager(context: Context, apkUrl: String, listener: OnUpdateListener) {

    private var mContext: Context? = context
    private var mOnUpdateListener: OnUpdateListener? = listener
    private var mApkUrl: String = apkUrl
    fun doNewVersionUpdate() {
        val dialog = MyUpdateDialog(mContext!!)
        dialog.setonUpdateOKListener(object : IMyUpdateDialogOK{
            override fun onMyUpdateDialogOK() {
                downUpdateFile()
            }
        })
        dialog.setonUpdateCancelListener(object : IMyUpdateDialogCancel{
            override fun onMyUpdateDialogCancel(isCancelled: Boolean) {
                updateFail()
            }
        })
        dialog.show("", "", "")
    }

   private fun downUpdateFile() {

        try {
            val intent = Intent(mContext, DownLoadService::class.java)
            // Only the URL extra is set, so the service uses its default title.
            intent.putExtra(DownLoadService.REQUEST_URL, mApkUrl)
            mContext!!.startService(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        //下载失败
        updateFail()
    }

    private fun updateFail() {
        if (mOnUpdateListener != null) {
            mOnUpdateListener!!.OnFail()
        }
    }
}
