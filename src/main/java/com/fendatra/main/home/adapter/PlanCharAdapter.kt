/*
 * Binds plan entries into a list of text labels. Each row shows the item's name and is marked
 * selected when isSelected is true, with null treated as not selected.
 */
package com.fendatra.main.home.adapter

import android.content.Context
import android.widget.TextView
import com.fendatra.main.R
import com.fendatra.main.net.response.PlanCommonResData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class PlanCharAdapter(context: Context, resId: Int, data: MutableList<PlanCommonResData.ItemBean2>?)
    : BaseQuickAdapter<PlanCommonResData.ItemBean2, BaseViewHolder>(resId, data) {

    private var mContext: Context = context

    override fun convert(helper: BaseViewHolder, item: PlanCommonResData.ItemBean2) {
        val tvCharName = helper.getView<TextView>(R.id.tv_char_name)

        tvCharName.isSelected = item.isSelected ?: false
        tvCharName.text = item.name
    }

}
