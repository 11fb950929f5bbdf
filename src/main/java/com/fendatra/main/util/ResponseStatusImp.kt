/*
 * Callback for success, coded failure, or a not-logged-in state.
 */
package com.fendatra.main.util

interface ResponseStatusImp {
    fun onSuccess()
    fun onFail(errorCode: Long, errorDes: String?)
    fun onHasNotLogin()
}
