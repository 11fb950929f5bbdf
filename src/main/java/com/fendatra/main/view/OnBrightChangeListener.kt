/*
 * Callback interface that receives one Int through onValueChange; implementers define its meaning.
 */
package com.fendatra.main.view

interface OnBrightChangeListener{

    fun onValueChange(value:Int)
}
