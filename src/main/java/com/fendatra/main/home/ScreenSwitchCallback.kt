/*
 * The screen-switch callback, built with a status value: success toasts the description that
 * ErrorCodeUtils gives for that status, and failure toasts the server text.
 */
package com.fendatra.main.home

import com.fendatra.main.util.ErrorCodeUtils
import com.fendatra.main.util.ResponseStatusImp
import com.fendatra.main.view.Toast

/**
 * 提示状态描述的接口请求回调
 */
class ScreenSwitchCallback(
    private val fragment: HomeFragment,
    private val status: Long
) : ResponseStatusImp {

    /**
     * An expired login goes to the fragment's re-login handling.
     */
    override fun onHasNotLogin() {
        fragment.handleLoginAgain()
    }

    /**
     * errorCode is ignored, and there is no fallback text.
     */
    override fun onFail(errorCode: Long, errorDes: String?) {
        // 失败时提示错误信息
        Toast.showToast(
            fragment.mContext,
            errorDes
        )
    }

    /**
     * The status text comes from the status value fixed when this callback was built, not from
     * anything in the response.
     */
    override fun onSuccess() {
        // 成功时提示状态描述
        Toast.showToast(
            fragment.mContext,
            ErrorCodeUtils.getInstance().getStatusDes(status)
        )
    }
}
