package com.fendatra.main.view

/**
 * Callback run after the dialog is dismissed.
 */
interface OnMdialogDismissListener {
    fun onMyDismiss()
}
