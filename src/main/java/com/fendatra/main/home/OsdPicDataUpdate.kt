/*
 * Sends the OSD picture to the manager: a local picture is recorded on the application and sent as
 * its Base64 data, otherwise a request with zero, an empty string and the full file name is sent.
 */
package com.fendatra.main.home

import com.fendatra.main.AppApplication
import com.fendatra.main.util.FileUtil

/**
 * 更新OSd的图片数据
 */
fun updateOsdPicData(manager: OsdManager) {
    val osdUri = manager.localPicUri
    if (osdUri != null) {
        AppApplication.getInstance().osdLocalUri=manager.localPicUri
        val pair = FileUtil.getFileBase64(manager.mContext, manager.localPicUri!!)
        manager.requestSetOsdPicData(pair!!.first, pair.second, manager.localPicName)
    } else {
        manager.requestSetOsdPicData(0, "", manager.fileFullName)
    }
}
