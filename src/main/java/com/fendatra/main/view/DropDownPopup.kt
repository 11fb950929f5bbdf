/*
 * Popup window that closes on touches outside it and calls an optional listener after every
 * dismiss.
 */
package com.fendatra.main.view

import android.view.View
import android.widget.PopupWindow

class DropDownPopup(view: View, width: Int, height: Int, focusable: Boolean) : PopupWindow(view, width, height, focusable) {

    var listener: MyDismissListener? = null

    init {
        isOutsideTouchable = true
    }


    override fun dismiss() {
        super.dismiss()

        // Runs after the superclass dismiss, so the popup is already closed when the listener is
        // called.
        listener?.onDismiss()
    }

    /**
     * This is a separate overload from PopupWindow's own setOnDismissListener, which takes a
     * different listener type.
     */
    fun setOnDismissListener(listener: MyDismissListener) {
        this.listener = listener
    }

    interface MyDismissListener{
        fun onDismiss()
    }
}
