/*
 * Update result callback with failure and success hooks, used by UpdateManager.
 */
package com.fendatra.main.updateapp

interface OnUpdateListener {
    fun OnFail()
    fun OnSuccess()
}
