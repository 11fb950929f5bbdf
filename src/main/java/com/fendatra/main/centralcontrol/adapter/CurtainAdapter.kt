/*
 * Binds each curtain entry to a card with open, pause and close buttons. Each tap goes to one
 * OnCurtainChangeListener as a DeviceAction command plus the row's current layout position. Card
 * size depends on dataSize, which is taken from the list at construction and changes only through
 * setDataSize. The owner must therefore call setDataSize when the list size changes, before
 * rebinding.
 */
package com.fendatra.main.centralcontrol.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.fendatra.common.utils.DensityUtils
import com.fendatra.main.R
import com.fendatra.main.net.config.DeviceAction
import com.fendatra.main.net.response.CurtainData
import com.fendatra.main.screenmatch.UIUtils
import com.fendatra.main.util.ClickUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CurtainAdapter(
    private val mContext: Context, resId: Int, data: MutableList<CurtainData>?,
) :
    BaseQuickAdapter<CurtainData, BaseViewHolder>(resId, data) {
    private var listener: OnCurtainChangeListener? = null
    /**
     * Null when the adapter is built with a null list. Null never equals 1, so that case gets the
     * small card.
     */
    private var dataSize: Int? = 0
    private val scaleH: Double
    private val scaleW: Double

    init {
        dataSize = data?.size
        scaleH = UIUtils.getInstance(mContext)!!.verticalScaleValue
        scaleW = UIUtils.getInstance(mContext)!!.horizontalScaleValue
    }

    fun setDataSize(dataSize: Int) {
        this.dataSize = dataSize
    }

    override fun convert(helper: BaseViewHolder, item: CurtainData) {
        val contentView = helper.getView<View>(R.id.item_content)
        val tvOpenView = helper.getView<TextView>(R.id.tv_curtain_open)
        val tvPauseView = helper.getView<TextView>(R.id.tv_curtain_pause)
        val tvCloseView = helper.getView<TextView>(R.id.tv_curtain_close)

        val layoutParams = contentView.layoutParams

        // A lone curtain gets the large card. With scaleW 1.5, one item is 900 px wide and 248 dp
        // tall, while two or more are 510 px wide and 140 dp tall.
        if (dataSize == 1) {
            layoutParams.width = (600 * scaleW).toInt()
            layoutParams.height = DensityUtils.dip2px(mContext, 248f)
        } else {
            layoutParams.width = (340 * scaleW).toInt()
            layoutParams.height = DensityUtils.dip2px(mContext, 140f)
        }
        contentView.layoutParams = layoutParams

        helper.getView<TextView>(R.id.tv_curtain_name).text = item.name

        // The three buttons differ only in the command constant. Taps for which
        // isShortMultipleClick returns true are dropped.
        tvOpenView.setOnClickListener {
            if (!ClickUtils.isShortMultipleClick()) {
                listener?.onCurtainModelChange(
                    DeviceAction.CTRL_CURTAIN_OPEN,
                    helper.layoutPosition
                )
            }
        }

        tvPauseView.setOnClickListener {
            if (!ClickUtils.isShortMultipleClick()) {
                listener?.onCurtainModelChange(
                    DeviceAction.CTRL_CURTAIN_PAUSE,
                    helper.layoutPosition
                )
            }
        }

        tvCloseView.setOnClickListener {
            if (!ClickUtils.isShortMultipleClick()) {
                listener?.onCurtainModelChange(
                    DeviceAction.CTRL_CURTAIN_CLOSE,
                    helper.layoutPosition
                )
            }
        }
    }

    interface OnCurtainChangeListener {
        fun onCurtainModelChange(model: String, position: Int);
    }

    fun setOnCurtainChangeListener(listener: OnCurtainChangeListener) {
        this.listener = listener
    }
}
