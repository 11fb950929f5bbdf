/*
 * The close-window response callback. It always toasts the failure text. Then, while the current
 * item fragment is visible and its view is built, it hands each window whose status is not
 * SUCCESS_CODE to HomeResponseHelper.handleCloseFailRes so the fragment can react. The window list
 * and the response are fixed at construction, and success does nothing.
 */
package com.fendatra.main.home

import com.fendatra.main.net.response.SimpleResponse
import com.fendatra.main.util.ErrorCodeUtils
import com.fendatra.main.util.ResponseStatusImp
import com.fendatra.main.view.Toast

/**
 * 关闭窗口请求的回调
 */
class CloseWindowCallback(
    private val fragment: HomeFragment,
    private val windowItems: ArrayList<SimpleResponse.ItemData2>?,
    private val result: SimpleResponse?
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
        // Shown even when no item fragment is visible; a null description is passed on unchanged.
        Toast.showToast(
            fragment.mContext,
            errorDes
        )
        // Close failures are handled only while the current item fragment exists and is visible.
        if (fragment.currentItemFragment != null && fragment.currentItemFragment!!.isVisible && fragment.currentItemFragment!!.isViewInitialized) {
            if (windowItems != null && windowItems.isNotEmpty()) {
                // Windows are checked one by one. With statuses SUCCESS_CODE, another code and
                // null, only the last two are handed on.
                for (openWindowData in windowItems) {
                    // A null status counts as not matching, so that window is also handed to
                    // close-failure handling.
                    val status = openWindowData.status
                    // 状态不为该值的窗口交给关闭失败处理
                    if (status == null || status != ErrorCodeUtils.SUCCESS_CODE) {
                        // Each window is passed with its handle and the response oid. A null
                        // result or a missing record gives a null oid.
                        HomeResponseHelper.getInstance()
                            .handleCloseFailRes(openWindowData.handle, result?.record?.item?.oid,
                                fragment.currentItemFragment!!
                            )
                    }
                }
            }
        }
    }

    /**
     * 接口调用成功
     */
    override fun onSuccess() {
        // 无处理
    }

}
