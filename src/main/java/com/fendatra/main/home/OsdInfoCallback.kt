/*
 * The OSD-info response callback. Success resets the OSD button; then, for a visible item fragment
 * showing the same wall, it fills the OSD preview and shows its picture, either from a file in
 * filesDir or by asking HomeFragment to fetch it. Failure clears the preview on currentScreenView
 * and resets the button with false. The local file name is also saved in MMKV under osdname.
 */
package com.fendatra.main.home

import android.util.Log
import com.fendatra.common.storage.MmkvHelper
import com.fendatra.main.AppApplication
import com.fendatra.main.net.response.OsdInfoResData
import com.fendatra.main.util.FileUtil
import com.fendatra.main.util.ResponseStatusImp
import java.io.File

/**
 * 获取OSD配置信息的接口请求回调
 */
class OsdInfoCallback(
    private val fragment: HomeFragment,
    private val result: OsdInfoResData
) : ResponseStatusImp {

    /**
     * 需要重新登录
     */
    override fun onHasNotLogin() {
        // An expired login is handed to the fragment's re-login handling, and the preview is left
        // as it is.
        fragment.handleLoginAgain()
    }

    /**
     * 接口调用失败
     */
    override fun onFail(errorCode: Long, errorDes: String?) {
        // 清除osd预览
        fragment.currentScreenView.clearOsdView()
        // 重置osd按钮状态
        fragment.resetOsdButton(false)
    }

    /**
     * 接口调用成功
     */
    override fun onSuccess() {
        // The button is reset with true before any check, so it is reset even when the result is
        // ignored below. Failure resets it with false.
        fragment.resetOsdButton(true)
        // Results apply only to a visible item fragment with the same wall id, so a reply for
        // another wall is dropped.
        if (fragment.currentItemFragment != null && fragment.currentItemFragment!!.isVisible) {
            // 判断屏控id和当前选中的屏控id是否一致
            if (!result.record?.wallid.isNullOrEmpty() && result.record?.wallid == fragment.currentItemFragment!!.wallId!!) {
                // name, size and wallId are read before the preview is filled; a missing picture
                // record gives nulls.
                val name = result.record?.osdPicData?.imageResData?.name
                // size is compared with the local file's length in bytes.
                val size = result.record?.osdPicData?.imageResData?.size
                // wallId is passed on to the network fetch.
                val wallId = result.record?.wallid
                // 刷新osd预览
                fragment.currentItemFragment!!.fillOsdViewByDatas(result.record!!)
                // 处理图片展示
                if (!name.isNullOrEmpty()) {
                    // 从路径中取文件名
                    val newName = FileUtil.getFileNameFromPath(name)
                    // Only the bare file name is stored, and it is also used as the local file
                    // name under filesDir.
                    MmkvHelper.getInstance().putString("osdname", newName)
                    // The local copy is reused only when its length equals the reported size. For
                    // example, a 10240-byte file with size 10240 loads locally. A null size always
                    // refetches.
                    val file = File(AppApplication.getInstance().filesDir, newName)
                    // Logs existence, length and expected size at error level on every picture
                    // check.
                    Log.e(
                        "osdInfoResData",
                        file.exists().toString() + "=========" + file.length()
                            .toInt() + "==============" + size
                    )
                    // 本地存在同名且大小一致的图片就加载本地图片，否则走网络获取
                    if (file.exists() && file.length().toInt() == size) {
                        // On a local match no request is made.
                        Log.e("OsdPicData", file.absolutePath + "=====本地存在图片====" + newName)
                        // 加载本地图片
                        fragment.currentItemFragment!!.showOsdImageFromFile(file.absolutePath)
                    } else {
                        // The fetch uses the full name from the response, not the stripped file
                        // name.
                        Log.e("OsdPicData", "=====网络获取图片" + newName + "====" + size)

                        // 从网络获取图片
                        fragment.getOsdPicByteData(name, wallId)
                    }
                }
            }
        }
    }

}
