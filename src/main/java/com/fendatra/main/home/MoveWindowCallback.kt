/*
 * Built for each move request with the moved window and the response object. HomeFragment supplies
 * the context, the current item fragment and its tv_fullscreen view, which the failure handling
 * uses.
 */
package com.fendatra.main.home

import android.widget.TextView
import com.fendatra.main.R
import com.fendatra.main.net.response.MoveWindowResponse
import com.fendatra.main.util.ResponseStatusImp
import com.fendatra.main.view.Toast

/**
 * Reports the outcome of a window move request; on failure it shows the error and hands the failed
 * move back to the visible item fragment.
 */
internal class MoveWindowCallback(private val fragment: HomeFragment, private val window: MoveWindowResponse.WindowData?, private val result: MoveWindowResponse?) : ResponseStatusImp {

    override fun onHasNotLogin() {
        fragment.handleLoginAgain()
    }

    override fun onFail(errorCode: Long, errorDes: String?) {
        // A null or empty description falls back to a generic localized message, so the toast
        // never shows blank text.
        if (errorDes.isNullOrEmpty()) {
            Toast.showToast(fragment.mContext, fragment.mContext.resources.getString(R.string.unknown_error_occurred))
        } else {
            Toast.showToast(fragment.mContext, errorDes)
        }
        // The failed-move handling runs only while an item fragment exists and is visible.
        if (fragment.currentItemFragment!=null && fragment.currentItemFragment!!.isVisible){
            // A fragment whose view is not built yet, or is already destroyed, is skipped.
            if (fragment.currentItemFragment!!.isViewInitialized){
                // The handle comes from the window's item and the oid from the response record; a
                // null window or response passes null.
                HomeResponseHelper.getInstance().handleMoveFailRes(window?.item?.handle,result?.record?.item?.oid,fragment.currentItemFragment!!,fragment.tv_fullscreen)
            }
        }
    }

    /**
     * Nothing is updated on success.
     */
    override fun onSuccess() {

    }
}
