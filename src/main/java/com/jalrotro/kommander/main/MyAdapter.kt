/*
 * Binds the server list to a grid in which adapter position 0 is always an add cell of view type
 * 0, and each later position p shows mData[p - 1] with view type 1, so the item count is the list
 * size plus one. Click, delete and long-click events go to one listener with the raw adapter
 * position, and callers subtract one. Each server cell shows the server's name, its IP and its
 * last-login time, and shows the delete icon only when the server's isShowDeleteIcon flag is set.
 */
package com.jalrotro.kommander.main

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.fendatra.main.AppApplication
import com.jalrotro.kommander.R
import com.jalrotro.kommander.adapter.BaseQuickAdapter
import com.jalrotro.kommander.adapter.VHolder
import com.jalrotro.kommander.model.KServer
import java.text.SimpleDateFormat
import java.util.BitSet

class MyAdapter(data: List<KServer>) : BaseQuickAdapter<KServer>(0, data) {

    var isEdit = false
    /**
     * Holds one listener; addOnOperateListener replaces any earlier one.
     */
    var mListener: OnItemOperateListener? = null

    private val mBitSet: BitSet
    /**
     * Each server cell uses imgs[0] as the left drawable of its name.
     */
    var imgs = intArrayOf(
            R.drawable.history_img_kom_lite
    )

    var sf: SimpleDateFormat

    init {
        mBitSet = BitSet(data.size)
        // The date pattern is read once from the app's string resources, when the adapter is
        // built.
        sf = SimpleDateFormat(AppApplication.getInstance().getString(R.string.date_formate))
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VHolder {
        return if (viewType == 0) {
            VHolder(createView(parent, com.fendatra.screencontrol.R.layout.item_connect_add))
        } else {
            VHolder(createView(parent, com.fendatra.screencontrol.R.layout.item_connect))
        }
    }

    override fun onBindViewHolder(holder: VHolder, position: Int) {
        // Position 0 is the "add" cell; server items are shifted by one
        if (position != 0) {
            val item = mData[position - 1]!!
            val iv_delete = holder.getView(com.fendatra.screencontrol.R.id.iv_delete) as ImageView
            val server_name = holder.getView(com.fendatra.screencontrol.R.id.server_name) as TextView
            if (item.isShowDeleteIcon) {
                iv_delete.visibility = View.VISIBLE
            } else {
                iv_delete.visibility = View.GONE
            }
            server_name.setCompoundDrawablesWithIntrinsicBounds(imgs[0], 0, 0, 0)
            holder.setText(com.fendatra.screencontrol.R.id.server_name, item.serverName)
            holder.setText(R.id.text_ip, "IP: " + item.ip)
            holder.setText(com.fendatra.screencontrol.R.id.text_time, AppApplication.getInstance().getString(R.string.info_last_lgoin_time) + sf.format(item.lastLoginTime))
            // Listeners capture the position at bind time, so list item 2 is reported as position
            // 3.
            iv_delete.setOnClickListener { v -> mListener?.onDelete(position, v) }
            holder.itemView.setOnLongClickListener {
                mListener?.onLongClick(position)
                true
            }
        }
        // Set on every cell, including the add cell, which reports position 0.
        holder.itemView.setOnClickListener { v -> mListener?.onClick(position, v) }
    }

    override fun getItemCount(): Int {
        // An empty list still yields one item, the add cell.
        return mData.size + 1
    }

    fun addOnOperateListener(listener: OnItemOperateListener) {
        mListener = listener
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            0
        } else {
            1
        }
    }
}
