/*
 * Lists typeface choices by showing each item's name in a single text view. The caller passes in
 * the row layout, which must contain tv_content.
 */
package com.fendatra.main.home.adapter

import android.widget.TextView
import com.fendatra.main.R
import com.fendatra.main.net.response.OsdTypeFaceResData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class TypeFaceAdapter(
    layoutResId: Int,
    data: MutableList<OsdTypeFaceResData.TypeFaceItemData>
) : BaseQuickAdapter<OsdTypeFaceResData.TypeFaceItemData, BaseViewHolder>(layoutResId, data) {

    /**
     * Only the name is bound; no selection or click state is kept here.
     */
    override fun convert(holder: BaseViewHolder, item: OsdTypeFaceResData.TypeFaceItemData) {
        holder.getView<TextView>(R.id.tv_content).text = item.name
    }
}
