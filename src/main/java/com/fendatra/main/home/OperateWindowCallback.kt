/*
 * A generic window-operation callback: only failures are shown, and the error code is not used.
 */
package com.fendatra.main.home

import com.fendatra.main.R
import com.fendatra.main.util.ResponseStatusImp
import com.fendatra.main.view.Toast

/**
 * 失败时提示错误信息的接口回调
 */
class OperateWindowCallback(
    private val fragment: HomeFragment
) : ResponseStatusImp {

    /**
     * An expired login is handed to the fragment's re-login handling.
     */
    override fun onHasNotLogin() {
        fragment.handleLoginAgain()
    }

    /**
     * Success needs no action, because this callback only reports failures.
     */
    override fun onSuccess() {
    }

    /**
     * The toast text depends only on errorDes.
     */
    override fun onFail(errorCode: Long, errorDes: String?) {
        // A null or empty description shows the generic unknown-error text instead of a blank
        // toast.
        if (errorDes.isNullOrEmpty()) {
            Toast.showToast(
                fragment.mContext,
                fragment.mContext.resources.getString(R.string.unknown_error_occurred)
            )
        } else {
            Toast.showToast(
                fragment.mContext,
                errorDes
            )
        }
    }
}
