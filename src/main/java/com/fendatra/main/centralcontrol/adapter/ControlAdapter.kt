/*
 * Binds each CenterControlData entry to its row, showing only the item's name in tv_content. It
 * attaches no listeners of its own.
 */
package com.fendatra.main.centralcontrol.adapter

import android.widget.TextView
import com.fendatra.main.R
import com.fendatra.main.net.response.CenterControlData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ControlAdapter(
    layoutResId: Int,
    data: MutableList<CenterControlData>,
) :
    BaseQuickAdapter<CenterControlData, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: CenterControlData) {
        holder.getView<TextView>(R.id.tv_content)
            .setText(item.name)
    }
}
