/*
 * Binds each EletricUnionData row by writing its name into the tv_content text view, with no
 * listeners or sizing of its own.
 */
package com.fendatra.main.centralcontrol.adapter

import android.widget.TextView

import com.fendatra.main.R
import com.fendatra.main.net.response.EletricUnionData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PowerBoxAdapter(layoutResId: Int, data: MutableList<EletricUnionData>) : BaseQuickAdapter<EletricUnionData, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder, item: EletricUnionData) {
        holder.getView<TextView>(R.id.tv_content).text = item.name
    }
}
