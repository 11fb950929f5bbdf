/*
 * Tree list adapter that shows parent, child and search nodes, each through its own provider
 * registered at construction. getItemType maps a node's class to 1, 2 or 3, and BaseNodeAdapter
 * uses that number to pick the provider; any other node gets -1. setOnDragListener hands the same
 * listener and one shared ActionHelper to all three providers.
 */
package com.fendatra.main.home.adapter

import android.content.Context
import android.view.View
import com.fendatra.main.home.bean.SignChildNode
import com.fendatra.main.home.bean.SignParentNode
import com.fendatra.main.home.bean.SignSearchNode
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode

class SignCharAdapter(context: Context) : BaseNodeAdapter() {

    var signParentProvider: SignParentProvider = SignParentProvider()
    private var signChildProvider: SignChildProvider = SignChildProvider(context)
    private var signSearchProvider: SignSearchProvider = SignSearchProvider(context)
    private var adapter: SignCharAdapter? = null

    /**
     * Created once for each adapter and shared by all rows, so a DOWN on any row resets the drag
     * state for every row.
     */
    private var actionHelper = ActionHelper(context)

    interface OnDragListener {
        fun onItemClick(adapter: BaseNodeAdapter?, view: View, position: Int)

        fun onItemDrag(adapter: BaseNodeAdapter?, view: View, position: Int)
    }

    init {
        addNodeProvider(signParentProvider)
        addNodeProvider(signChildProvider)
        addNodeProvider(signSearchProvider)

        adapter = this

    }

    fun setOnDragListener(listener: OnDragListener) {
        signChildProvider.bindDragHelperAndListener(listener,actionHelper)
        signSearchProvider.bindDragHelperAndListener(listener,actionHelper)
        signParentProvider.bindDragHelperAndListener(listener,actionHelper)
    }

    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        return when (data[position]) {
            is SignParentNode -> 1
            is SignChildNode -> 2
            is SignSearchNode -> 3
            else -> -1
        }
    }

    companion object {
        val EXPAND_COLLAPSE_PAYLOAD = 110
    }
}
