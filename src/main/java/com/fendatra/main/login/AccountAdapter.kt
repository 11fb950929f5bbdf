/*
 * Binds each saved account to a list row that shows its account name. Taps on the row and on its
 * delete button go to one AccountListener, with the tapped position and a ClickType code.
 */
package com.fendatra.main.login

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.fendatra.common.bean.AccountBean
import com.fendatra.main.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * @功能 账号登录列表
 */
class AccountAdapter(layoutResId: Int, data: MutableList<AccountBean>) :
        BaseQuickAdapter<AccountBean, BaseViewHolder>(layoutResId, data) {
    private var listener: AccountListener? = null

    override fun convert(helper: BaseViewHolder, item: AccountBean) {

        val llContainer = helper.getView<LinearLayout>(R.id.ll_container)
        val ibDelete = helper.getView<ImageView>(R.id.ib_delete)
        val accountTV = helper.getView<TextView>(R.id.tv_account)
        accountTV.text = item.account
        // Click handlers are attached only when a listener is already set at bind time, so rows
        // bound before setOnAccountListener stay inert until they are bound again.
        if (listener != null){
            llContainer.setOnClickListener {
                // adapterPosition is read at click time, so it reflects any moves or removals
                // since binding.
                listener!!.onViewClick(helper.adapterPosition, ClickType.ITEM_SELECT)
            }

            ibDelete.setOnClickListener {
                listener!!.onViewClick(helper.adapterPosition, ClickType.ITEM_DELETE)
            }
        }
    }

    //设置item里面的点击事件对外公开接口
    fun setOnAccountListener(listener: AccountListener) {
        this.listener = listener

    }

    /**
     * These codes are passed as the type argument of onViewClick.
     */
    companion object ClickType {
        //Item中选择事件
        const val ITEM_SELECT = 0x0001
        //Item中删除事件
        const val ITEM_DELETE = 0x0002

    }


    interface AccountListener {
        // 暴露对外调用方法
        fun onViewClick(position: Int, type: Int)
    }
}
