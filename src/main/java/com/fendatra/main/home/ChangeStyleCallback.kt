/*
 * A response callback for a HomeFragment style request: it toasts the failure text and ignores the
 * error code.
 */
package com.fendatra.main.home

import com.fendatra.main.util.ResponseStatusImp
import com.fendatra.main.view.Toast

/**
 * On failure, only the server's description is shown; success needs no action.
 */
internal class ChangeStyleCallback(private val fragment: HomeFragment) : ResponseStatusImp {

    /**
     * An expired login is handled by the fragment's re-login path.
     */
    override fun onHasNotLogin() {
        fragment.handleLoginAgain()
    }

    override fun onFail(errorCode: Long, errorDes: String?) {
        Toast.showToast(fragment.mContext, errorDes)
    }

    override fun onSuccess() {

    }
}
