/*
 * Routes a sign-group request's outcome to HomeFragment. A not-logged-in status triggers re-login.
 * Success hands the response object captured at construction to the fragment. Failure shows the
 * error description as a toast.
 */
package com.fendatra.main.home

import com.fendatra.main.net.response.SignGroupResData
import com.fendatra.main.util.ResponseStatusImp
import com.fendatra.main.view.Toast

/**
 * 获取手势分组数据的接口回调
 */
class SignGroupCallback(
    private val fragment: HomeFragment,
    private val signGroupResData: SignGroupResData
) : ResponseStatusImp {

    /**
     * 需要重新登录
     */
    override fun onHasNotLogin() {
        // signGroupResData is not used on this path; only onSuccess passes it on.
        fragment.handleLoginAgain()
    }

    /**
     * 接口调用成功
     */
    override fun onSuccess() {
        // 处理手势分组数据
        fragment.handleSignGroupDataResult(signGroupResData)
    }

    /**
     * 接口调用失败
     */
    override fun onFail(errorCode: Long, errorDes: String?) {
        // 提示错误信息
        Toast.showToast(
            fragment.mContext,
            errorDes
        )
    }
}
