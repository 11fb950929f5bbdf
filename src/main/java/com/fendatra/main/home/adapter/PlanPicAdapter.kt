/*
 * Binds plan entries into image tiles with a name underneath, sized to the screen scale, and
 * forwards taps and drags on each tile to an OnDragListener. The picture comes from a Base64
 * string in the item's first extra entry, with a default icon as the fallback. All tiles share one
 * ActionHelper, which runs in horizontal mode.
 */
package com.fendatra.main.home.adapter

import android.content.Context
import android.util.Base64
import android.view.View
import android.widget.TextView
import com.fendatra.main.R
import com.fendatra.main.net.response.PlanCommonResData
import com.fendatra.main.screenmatch.UIUtils
import com.fendatra.main.view.BorderImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PlanPicAdapter(context: Context, resId: Int, data: MutableList<PlanCommonResData.ItemBean2>?) :
    BaseQuickAdapter<PlanCommonResData.ItemBean2, BaseViewHolder>(resId, data) {

    private var mContext: Context = context
    private var listener: OnDragListener? = null
    private var picContent: String? = ""
    /**
     * The screen scale is read once from UIUtils and multiplies the base tile size of 90 by 54.
     */
    private var scaleValue: Double = UIUtils.getInstance(mContext)!!.minScaleValue
    private var actionHelper: ActionHelper? = ActionHelper(context)
    private var adapter:PlanPicAdapter?=this

    fun setOnDragListener(listener: OnDragListener) {
        this.listener = listener
    }

    override fun convert(holder: BaseViewHolder, item: PlanCommonResData.ItemBean2) {
        val itemView = holder.itemView
        val ivPicImage = holder.getView<BorderImageView>(R.id.iv_pic_image)
        val tvPicName = holder.getView<TextView>(R.id.tv_pic_name)
        //更新图片的大小
        val layoutParams = ivPicImage.layoutParams
        // With a scale of 1.5 the image becomes 135 by 81 pixels.
        layoutParams.width = (90 * scaleValue).toInt()
        layoutParams.height = (54 * scaleValue).toInt()
        ivPicImage.layoutParams = layoutParams
        val extraList = item.extra?.extraList
        // Reset on every bind, so a recycled tile does not keep the previous item's picture. A
        // null or empty list, or a null link along the chain, gives an empty or null string.
        picContent = if (extraList == null || extraList.isEmpty()) "" else {
            extraList[0]?.second?.item?.imageBase64
        }
        if (picContent.isNullOrEmpty()) {
            ivPicImage.setImageResource(R.drawable.icon_plan)
        } else {
            // The string is decoded to bytes here, and Glide loads those bytes while showing the
            // icon as a placeholder.
            Glide.with(mContext).load(Base64.decode(picContent, Base64.DEFAULT)).placeholder(R.drawable.icon_plan).into(ivPicImage)
        }

        ivPicImage.setMSelected(item.isSelected ?: false)
        //名称宽度与图片一致
        val layoutParams2 = tvPicName.layoutParams
        layoutParams2.width = (90 * scaleValue).toInt()
        tvPicName.layoutParams = layoutParams2

        tvPicName.text = item.name

        actionHelper?.handleTouchEvent(itemView, object : OnItemActionListener {
            override fun onItemClick() {
                // layoutPosition is read when the event fires, not at bind time, so the index
                // follows later moves in the list.
                listener?.onItemClick(adapter!!, itemView, holder.layoutPosition)
            }

            override fun onItemDrag() {
                listener?.onItemDrag(adapter!!, itemView, holder.layoutPosition)
            }

        }, ActionHelper.HORIZONTAL)
    }

    interface OnDragListener {
        fun onItemClick(adapter: PlanPicAdapter, view: View, position: Int)

        fun onItemDrag(adapter: PlanPicAdapter, view: View, position: Int)
    }

}
