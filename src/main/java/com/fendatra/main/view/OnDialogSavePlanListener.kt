/*
 * Callback interface that receives the String name passed to onSave by its caller.
 */
package com.fendatra.main.view

interface OnDialogSavePlanListener {

    fun onSave(name:String)
}
