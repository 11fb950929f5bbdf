/*
 * showToast creates the platform toast once, from the application context, and afterwards only
 * sets its text and shows it again. removeToast cancels it and clears the shared instance, so the
 * next showToast builds a new one.
 */
package com.fendatra.main.view

import android.content.Context

/**
 * One shared toast: a new message replaces the one on screen.
 */
class Toast private constructor(context: Context) {
    private val toast = android.widget.Toast.makeText(context.applicationContext, "", android.widget.Toast.LENGTH_SHORT)

    fun removeToast() {
        toast.cancel()
        mToast = null
    }

    companion object {
        private var mToast: Toast? = null

        fun showToast(context: Context, msg: String?) {
            val t = mToast ?: Toast(context).also { mToast = it }
            t.toast.setText(msg)
            t.toast.show()
        }

        fun getToast(): Toast? = mToast
    }
}
