/*
 * Neither callback carries the item or its position.
 */
package com.fendatra.main.home.adapter

/**
 * What ActionHelper reports for a touched list item: a tap or the start of a drag.
 */
interface OnItemActionListener {
    fun onItemClick()

    fun onItemDrag()
}
