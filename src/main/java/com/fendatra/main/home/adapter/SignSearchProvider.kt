/*
 * Binds one row of signal-source search results. The row has the same scaled size, border, title
 * and type dot as a child row in the grouped list. Touches work only after
 * bindDragHelperAndListener has supplied an ActionHelper. A click assumes every node in the
 * adapter is a SignSearchNode, clears them all and selects the tapped one. A drag passes the
 * adapter, the row view and its position to the listener.
 */
package com.fendatra.main.home.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.fendatra.main.R
import com.fendatra.main.home.bean.SignSearchNode
import com.fendatra.main.screenmatch.UIUtils
import com.fendatra.main.util.SignUtil
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 信号源搜索
 */
class SignSearchProvider(context: Context) : BaseNodeProvider() {

    private var listener: SignCharAdapter.OnDragListener? = null
    private var actionHelper: ActionHelper? = null
    var scaleValue: Double
    override val layoutId: Int get() {
        return R.layout.item_sign_search
    }

    override val itemViewType: Int get() {
        // View type 3, distinct from the parent (1) and child (2) providers.
        return 3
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
            val params = itemView.layoutParams
            params.width = (162 * scaleValue).toInt()
            // 162 by 30 design units times scaleValue; for example, 2.0 gives 324 by 60 pixels.
            params.height = (30 * scaleValue).toInt()
            itemView.layoutParams = params
            val smSearchNode: SignSearchNode = item as SignSearchNode
            // Unlike the click handler, this line requires isSelect to be non-null; a null value
            // is caught and logged below.
            vwSignBorder.isSelected = smSearchNode.isSelect!!
            val tvSignTitle = helper.getView<TextView>(R.id.tv_sign_name)
            tvSignTitle.text = smSearchNode.title
            val signDotBg =
                helper.getView<View>(R.id.vw_sign_dot)
            signDotBg.setBackgroundResource(SignUtil.getTypeDotByName(smSearchNode.output))
            actionHelper?.handleTouchEvent(
                itemView,
                object : OnItemActionListener {
                    override fun onItemClick() {
                        // After this cast, item is smart-cast, so the lines below use it as a
                        // SignSearchNode directly.
                        if ((item as SignSearchNode).isSelect != null && item.isSelect!!) return
                        for (node in getAdapter()!!.data) {
                            (node as SignSearchNode).isSelect = false
                        }
                        item.isSelect = true
                        // A full refresh redraws the row that lost its selection as well as the
                        // tapped one.
                        getAdapter()?.notifyDataSetChanged()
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
