/*
 * Functional interface with one method that takes no arguments, so a Kotlin lambda can implement
 * it.
 */
package com.fendatra.main.view

fun interface OnMdialogDismissListener {
    fun onMyDismiss()
}
