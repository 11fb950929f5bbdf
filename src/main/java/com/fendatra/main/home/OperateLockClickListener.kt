/*
 * When the user confirms the dialog, sends one window-option request for each NewDragScaleView
 * among the first count children of the current screen view whose lock state differs from isLock.
 */
package com.fendatra.main.home

import com.fendatra.main.view.MyDialog
import com.fendatra.main.view.OnDialogClickListener

internal class OperateLockClickListener(private val count: Int, private val fragment: HomeFragment, private val isLock: Boolean, private val operateType: String, private val style: Int) : OnDialogClickListener {

    override fun onClick(position: Int) {
        if (position == MyDialog.CHESE_OK) {
            // Indices past the child count yield null from getChildAt, which the type check then
            // skips.
            for (i in 0 until count) {
                val view = fragment.currentScreenView.getChildAt(i)
                if (view is NewDragScaleView) {
                    val lock = view.isLock
                    // Example: isLock true requests only for windows now unlocked, and false only
                    // for locked ones.
                    if (isLock) {
                        if (!lock) {
                            fragment.currentItemFragment?.requestSetWindowOptions(view.handleId, operateType, style.toLong())
                        }
                    } else {
                        if (lock) {
                            fragment.currentItemFragment?.requestSetWindowOptions(view.handleId, operateType, style.toLong())
                        }
                    }
                }
            }
        }
    }
}
