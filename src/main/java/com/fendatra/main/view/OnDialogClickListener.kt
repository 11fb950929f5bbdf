/*
 * Callback interface that receives an Int position through onClick; implementers handle the
 * selection.
 */
package com.fendatra.main.view

interface OnDialogClickListener{

    fun onClick(position:Int)
}
