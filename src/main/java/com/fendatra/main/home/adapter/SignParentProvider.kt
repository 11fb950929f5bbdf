/*
 * Binds a group header row of the signal-source tree. The arrow icon shows whether the group is
 * expanded, and the title shows the group name. Clicks go to the OnDragListener set by
 * bindDragHelperAndListener, along with the adapter and the row position. The provider itself does
 * not toggle expansion.
 */
package com.fendatra.main.home.adapter

import android.widget.ImageView
import android.widget.TextView
import com.fendatra.main.R
import com.fendatra.main.home.bean.SignParentNode
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 信号源父节点
 */
class SignParentProvider : BaseNodeProvider() {
    private var listener: SignCharAdapter.OnDragListener? = null
    private var actionHelper: ActionHelper? = null
    override val layoutId: Int get() {
        return R.layout.item_sign_parent
    }

    override val itemViewType: Int get() {
        // View type 1 keeps header rows apart from child rows (2) and search rows (3) on the node
        // adapter.
        return 1
    }

    fun bindDragHelperAndListener(
        listener: SignCharAdapter.OnDragListener,
        actionHelper: ActionHelper?
    ) {
        this.listener = listener
        this.actionHelper = actionHelper
    }

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        try {
            val itemView = helper.itemView
            val entity: SignParentNode = item as SignParentNode
            // An expanded group shows the shrink icon and a collapsed group shows the unfold icon.
            if (entity.isExpanded) {
                helper.getView<ImageView>(R.id.iv_sign_unfold)
                    .setBackgroundResource(R.drawable.icon_shrink)
            } else {
                helper.getView<ImageView>(R.id.iv_sign_unfold)
                    .setBackgroundResource(R.drawable.icon_unfold)
            }
            helper.getView<TextView>(R.id.tv_group_name).text = entity.title
            // The listener reads layoutPosition when the click happens, so it reports the row's
            // current position even if items have shifted since binding.
            itemView.setOnClickListener {
                listener?.onItemClick(getAdapter() as BaseNodeAdapter?, itemView, helper.layoutPosition)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
