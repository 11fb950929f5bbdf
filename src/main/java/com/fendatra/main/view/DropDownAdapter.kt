/*
 * Adapter for a drop-down list of strings on BaseQuickAdapter, using the caller's item layout;
 * that layout must contain a TextView with id tv_content, which convert fills with the item.
 */
package com.fendatra.main.view

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fendatra.main.R

/**
 * 下拉列表：每项一行文字 (tv_content)
 */
class DropDownAdapter(layoutResId: Int, data: MutableList<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.getView<TextView>(R.id.tv_content).text = item
    }
}
