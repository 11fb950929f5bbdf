/*
 * Cancel-button callback of the update dialog; MyUpdateDialog always passes false.
 */
package com.fendatra.main.updateapp

interface IMyUpdateDialogCancel {
    /**
     * 消息提示
     * @param isCancelled true 为取消
     */
    fun onMyUpdateDialogCancel(isCancelled: Boolean)
}
