/*
 * Called when the update dialog's confirm button is tapped.
 */
package com.fendatra.main.updateapp

interface IMyUpdateDialogOK {
    /**
     * 消息提示
     */
    fun onMyUpdateDialogOK()
}
