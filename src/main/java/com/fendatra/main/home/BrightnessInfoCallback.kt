/*
 * Holds the response object that the request fills. On success it reads the value at
 * record.item.option.item and passes it to the current item fragment's brightness dialog. Any
 * missing level gives null, and when there is no item fragment no dialog is shown. An expired
 * login goes to re-login, and a failure shows the server text or a built-in brightness message.
 */
package com.fendatra.main.home

import com.fendatra.main.R
import com.fendatra.main.net.response.BrightnessInfoResData
import com.fendatra.main.util.ResponseStatusImp
import com.fendatra.main.view.Toast

/**
 * 获取当前亮度的接口请求回调
 */
class BrightnessInfoCallback(
    private val fragment: HomeFragment,
    private val result: BrightnessInfoResData
) : ResponseStatusImp {

    /**
     * 需要重新登录
     */
    override fun onHasNotLogin() {
        // Login expiry is passed to the fragment's re-login handling instead of being shown as an
        // error.
        fragment.handleLoginAgain()
    }

    /**
     * 接口调用失败
     */
    override fun onFail(errorCode: Long, errorDes: String?) {
        // A null or empty description falls back to the built-in brightness failure text, so the
        // toast is never blank.
        if (errorDes.isNullOrEmpty()) {
            Toast.showToast(
                fragment.mContext,
                fragment.mContext.resources.getString(R.string.failed_brightness)
            )
        } else {
            Toast.showToast(
                fragment.mContext,
                errorDes
            )
        }
    }

    /**
     * 接口调用成功
     */
    override fun onSuccess() {
        // 获取亮度
        val brightness = result.record?.item?.option?.item?.value
        // 显示亮度对话框
        fragment.currentItemFragment?.showBrightnessDialog(brightness)
    }

}
