/*
 * Shows signal sources as scaled picture tiles with a name, a type tag, an offline label and a
 * selection border. Each tile's touches go through an ActionHelper created by this adapter. A
 * click makes that item the only selected one, and a drag reports this adapter, the tile view and
 * its position to the listener. Images come from each item's picData through Glide. The first bind
 * of each item sends a requestEcho start call for its oid.
 */
package com.fendatra.main.home.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fendatra.main.AppApplication
import com.fendatra.main.R
import com.fendatra.main.net.response.SignCommonResData.ItemBean2
import com.fendatra.main.screenmatch.UIUtils
import com.fendatra.main.util.SignUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class SignPicAdapter(
    context: Context,
    resId: Int,
    data: MutableList<ItemBean2>?
) :
    BaseQuickAdapter<ItemBean2, BaseViewHolder>(resId, data) {
    private var mContext: Context
    private var listener: OnDragListener? = null
    /**
     * Horizontal scale factor; tiles are 162 by 94 design units, so 1.5 gives 243 by 141 pixels.
     */
    private var scaleValue: Double
    private var actionHelper: ActionHelper?
    private var adapter: SignPicAdapter? = null
    fun setOnDragListener(listener: OnDragListener) {
        this.listener = listener
    }

    protected override fun convert(helper: BaseViewHolder, item: ItemBean2) {
        val itemView = helper.itemView
        val vwSignBorder = helper.getView<View>(R.id.vw_sign_border)
        val ivSignContent = helper.getView<ImageView>(R.id.iv_sign_content)
        val tvSignNull = helper.getView<TextView>(R.id.tv_sign_null)
        itemView.tag = helper.adapterPosition
        val params = itemView.layoutParams
        params.width = (162 * scaleValue).toInt()
        params.height = (94 * scaleValue).toInt()
        itemView.layoutParams = params
        actionHelper!!.handleTouchEvent(itemView, object : OnItemActionListener {
            override fun onItemClick() {
                // A null or false isSelected lets the click through; an item that is already
                // selected returns early.
                if (item.isSelected != null && item.isSelected!!) return
                for (itemBean2 in data) {
                    itemBean2.isSelected = false
                }
                item.isSelected = true
                // Every tile is redrawn so that the old selection's border is cleared.
                notifyDataSetChanged()
            }

            override fun onItemDrag() {
                if (listener != null) {
                    listener!!.onItemDrag(adapter!!, itemView, helper.layoutPosition)
                }
            }
        })
        val signDotBg =
            helper.getView<ImageView>(R.id.iv_sign_tag)
        signDotBg.setImageResource(SignUtil.getTypeTagByName(item.output))
        val tvSignTitle = helper.getView<TextView>(R.id.tv_sign_name)
        tvSignTitle.text = item.name
        // online must be set, because a null value throws here with no catch. Offline items show
        // the empty-signal label.
        val online: Boolean = item.online!!
        if (online) {
            tvSignNull.visibility = View.GONE
        } else {
            tvSignNull.visibility = View.VISIBLE
        }
        var isSelect = false
        if (item.isSelected != null) {
            isSelect = item.isSelected!!
        }
        vwSignBorder.isSelected = isSelect
        if (item.picData == null) {
            ivSignContent.setImageResource(R.drawable.sign_null)
        } else {
            // With no disk cache, every load reads from picData. Using the current drawable as the
            // placeholder keeps the previous picture visible while the new one loads.
            Glide.with(mContext).load(item.picData).dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(false)
                .placeholder(ivSignContent.drawable).into(ivSignContent)
        }

        //请求接口缩略图,每个图片资源请求一次
        if (!item.hasReqEcho) {
            // The flag is set before the request and is stored on the item, so rebinding the same
            // tile after scrolling sends no second request. A freshly built item list would
            // request again.
            item.hasReqEcho = true
            AppApplication.netWork.requestEcho(item.oid!!, "start")
        }
    }

    interface OnDragListener {
        fun onItemDrag(rvList: SignPicAdapter?, itemView: View?, layoutPosition: Int)
    }

    init {
        mContext = context
        val uiUtils: UIUtils = UIUtils.getInstance(context)!!
        scaleValue = uiUtils.horizontalScaleValue
        actionHelper = ActionHelper(context)
        // Lets the touch callbacks pass this adapter to onItemDrag.
        adapter = this
    }
}
