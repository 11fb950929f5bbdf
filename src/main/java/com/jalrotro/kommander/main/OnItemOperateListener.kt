/*
 * Callbacks from MyAdapter cells; positions are adapter positions, and position 0 is the add cell.
 */
package com.jalrotro.kommander.main

import android.view.View

interface OnItemOperateListener {
    fun onClick(position: Int, view: View)
    fun onDelete(position: Int, view: View)
    fun onLongClick(position: Int)
}
