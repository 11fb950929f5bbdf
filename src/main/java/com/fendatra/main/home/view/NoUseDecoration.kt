package com.fendatra.main.home.view

import androidx.recyclerview.widget.RecyclerView

/**
 * A decoration that adds no space; it holds decoration index 0 so a later layout switch can swap it.
 */
class NoUseDecoration : RecyclerView.ItemDecoration()
