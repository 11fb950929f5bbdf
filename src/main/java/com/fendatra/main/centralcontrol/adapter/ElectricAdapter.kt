/*
 * Binds each port item to a fixed-size row whose icon depends on isScreen. Its control depends on
 * statusQueryEnable: either a SwitchView showing isOpen, or on and off buttons that show no state.
 * Both forms report to OnSwitchChangeListener with the requested state, the row's current layout
 * position and the item's channel. The switch also forwards disabled taps to
 * OnDisableClickListener.
 */
package com.fendatra.main.centralcontrol.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fendatra.common.utils.DensityUtils
import com.fendatra.main.R
import com.fendatra.main.net.response.EletricPortData
import com.fendatra.main.screenmatch.UIUtils
import com.fendatra.main.view.SwitchView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ElectricAdapter constructor(
    private val mContext: Context, resId: Int, data: MutableList<EletricPortData.ItemBean>?,
) :
    BaseQuickAdapter<EletricPortData.ItemBean, BaseViewHolder>(resId, data) {
    private var listener: OnSwitchChangeListener? = null
    private var disableListener: OnDisableClickListener? = null

    private var dataSize: Int? = 0
    private val scaleH: Double
    private val scaleW: Double

    init {
        dataSize = data?.size
        scaleH = UIUtils.getInstance(mContext)!!.verticalScaleValue
        scaleW = UIUtils.getInstance(mContext)!!.horizontalScaleValue
    }

    override fun convert(holder: BaseViewHolder, item: EletricPortData.ItemBean) {
        val contentView = holder.getView<View>(R.id.item_content)
        val ivTag = holder.getView<ImageView>(R.id.iv_eletric_tag)
        val layoutParams = contentView.layoutParams


        // Width follows the horizontal scale from a 710 base, while the height stays 60 dp.
        layoutParams.width = (710 * scaleW).toInt()
        layoutParams.height = DensityUtils.dip2px(mContext, 60f)
        contentView.layoutParams = layoutParams

        val tvName = holder.getView<TextView>(R.id.tv_electric_name)

        if (item.isScreen) {
            ivTag.setImageResource(R.drawable.icon_electric_screen)
        } else {
            ivTag.setImageResource(R.drawable.icon_electric_other)
        }
        tvName.text = item.name

        val switchTog = holder.getView<SwitchView>(R.id.switch_electric_tog)
        val switchLl = holder.getView<View>(R.id.ll_switch)


        // statusQueryEnable must not be null, because the !! throws while binding. Both branches
        // set both visibilities because row views are reused across items.
        if (item.statusQueryEnable!!) {
            switchLl.visibility = View.GONE
            switchTog.visibility = View.VISIBLE
            switchTog.setAbleClick(item.isEnable)
            switchTog.alpha = if (!item.isEnable) .3f else 1f
            switchTog.setOpened(item.isOpen)

            // Disabled taps reported by the SwitchView go to disableListener, and are dropped
            // while it is null.
            switchTog.setOnDisableClickListener(object : SwitchView.OnDisableClickListener {
                override fun onDisableClick() {
                    disableListener?.onDisableClick()
                }
            })

            switchTog.setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
                override fun onCheckedChanged(changedSwitch: SwitchView?, isChecked: Boolean) {
                    // item is captured at bind time, so channel comes from the item last bound,
                    // while the position is read when the state changes.
                    listener?.onStateChange(isChecked, holder.layoutPosition, item.channel)
                }
            })

        } else {
            switchLl.visibility = View.VISIBLE
            switchTog.visibility = View.GONE

            val tvOn = holder.getView<View>(R.id.tv_on)
            val tvOff = holder.getView<View>(R.id.tv_off)

            // Both buttons get 1 or 0.3 opacity by the same rule and are enabled together. Their
            // taps report a fixed true or false, whatever item.isOpen is.
            tvOn.alpha = if (item.isEnable) 1f else .3f
            tvOff.alpha = if (!item.isEnable) .3f else 1f
            tvOn.isEnabled = item.isEnable
            tvOff.isEnabled = item.isEnable

            tvOn.setOnClickListener(View.OnClickListener {
                listener?.onStateChange(true, holder.layoutPosition, item.channel)
            })

            tvOff.setOnClickListener(View.OnClickListener {
                listener?.onStateChange(false, holder.layoutPosition, item.channel)

            })
        }
    }

    interface OnSwitchChangeListener {
        fun onStateChange(isOpen: Boolean, position: Int, channel: Int?);
    }

    fun setOnSwitchChangeListener(listener: OnSwitchChangeListener) {
        this.listener = listener
    }

    interface OnDisableClickListener {
        fun onDisableClick();
    }

    /**
     * Passing null clears the disable callback.
     */
    fun setOnDisableClickListener(listener: OnDisableClickListener?) {
        this.disableListener = listener
    }
}
