/*
 * Binds one selectable signal-source row inside a grouped tree list. It sizes the row by the
 * screen's horizontal scale and shows the row's title, selection state and type dot. Touches go
 * through an ActionHelper supplied by bindDragHelperAndListener; until that call the rows render
 * but ignore touches. A click clears selection across every group's children and any top-level
 * child, so only one row stays selected. A drag is passed to the shared OnDragListener with the
 * adapter and the row position.
 */
package com.fendatra.main.home.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.fendatra.main.R
import com.fendatra.main.home.bean.SignChildNode
import com.fendatra.main.home.bean.SignParentNode
import com.fendatra.main.screenmatch.UIUtils
import com.fendatra.main.util.SignUtil
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 信号源子节点
 */
class SignChildProvider(context: Context) : BaseNodeProvider() {

    private var listener: SignCharAdapter.OnDragListener? = null
    private var actionHelper: ActionHelper? = null
    /**
     * Horizontal scale factor read once at construction. The 162 and 30 below are design sizes
     * multiplied by it; for example, 1.5 gives 243 by 45 pixels after truncation.
     */
    var scaleValue: Double
    override val layoutId: Int get() {
        return R.layout.item_sign_child
    }

    override val itemViewType: Int get() {
        return 2
    }

    init {
        val uiUtils = UIUtils.getInstance(context)!!
        scaleValue = uiUtils.horizontalScaleValue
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
            val vwSignBorder = helper.getView<View>(R.id.vw_sign_border)
            val tvSignName = helper.getView<TextView>(R.id.tv_sign_name)
            val params = itemView.layoutParams
            params.width = (162 * scaleValue).toInt()
            params.height = (30 * scaleValue).toInt()
            itemView.layoutParams = params
            val childNode: SignChildNode = item as SignChildNode
            // A null isSelect throws here, and the catch below only logs it, so the row keeps
            // whatever values were set before the failure.
            vwSignBorder.isSelected = childNode.isSelect!!
            tvSignName.isSelected = childNode.isSelect!!
            tvSignName.text = childNode.title
            val sign =
                helper.getView<View>(R.id.vw_sign_dot)
            sign.setBackgroundResource(SignUtil.getTypeDotByName(childNode.output))
            actionHelper?.handleTouchEvent(
                itemView,
                object : OnItemActionListener {
                    override fun onItemClick() {
                        // Clicking a row that is already selected does nothing; otherwise the
                        // whole list is cleared and then this node is marked.
                        if (!childNode.isSelect!!) {
                            for (node in getAdapter()!!.data) {
                                if (node is SignParentNode) {
                                    val nodes: List<BaseNode> = node.childNode
                                    for (childNode in nodes) {
                                        (childNode as SignChildNode).isSelect = false
                                    }
                                } else {
                                    (node as SignChildNode).isSelect = false
                                }
                                // This childNode is the clicked node, not the inner loop variable,
                                // so it is cleared on each pass and set back to true right after
                                // the loop.
                                childNode.isSelect = false
                            }
                            childNode.isSelect = true
                            // A full refresh is used because rows in other groups may have changed
                            // selection too.
                            getAdapter()?.notifyDataSetChanged()
                        }
                    }

                    override fun onItemDrag() {
                        listener?.onItemDrag(getAdapter() as BaseNodeAdapter?, itemView, helper.layoutPosition)
                    }

                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
