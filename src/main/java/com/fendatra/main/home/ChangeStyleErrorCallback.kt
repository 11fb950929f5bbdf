/*
 * A response callback for a HomeFragment request that only reports: re-login when the login has
 * expired, a toast of the server text on failure, and nothing on success.
 */
package com.fendatra.main.home

import com.fendatra.main.util.ResponseStatusImp
import com.fendatra.main.view.Toast

/**
 * 失败时提示错误信息的接口请求回调
 */
class ChangeStyleErrorCallback(
    private val fragment: HomeFragment
) : ResponseStatusImp {

    /**
     * 需要重新登录
     */
    override fun onHasNotLogin() {
        fragment.handleLoginAgain()
    }

    /**
     * 接口调用失败
     */
    override fun onFail(errorCode: Long, errorDes: String?) {
        // The server description is shown as given. There is no fallback text when it is null or
        // empty.
        Toast.showToast(
            fragment.mContext,
            errorDes
        )
    }

    /**
     * 接口调用成功
     */
    override fun onSuccess() {
        // 无处理
    }

}
