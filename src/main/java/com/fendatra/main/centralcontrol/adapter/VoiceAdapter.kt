/*
 * Binds each VolumeData to a card and wires four controls that send commands for the row. The card
 * is larger when the list holds exactly one item. The controls are mute, unmute, volume up and
 * volume down, and each passes a DeviceAction command string and the row's layout position to
 * OnVoiceChangeListener. Each click first goes through ClickUtils.isShortMultipleClick and is
 * dropped when that returns true. The adapter sends commands, not target values. dataSize starts
 * from the constructor list and can be replaced through setDataSize.
 */
package com.fendatra.main.centralcontrol.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.fendatra.common.utils.DensityUtils
import com.fendatra.main.R
import com.fendatra.main.net.config.DeviceAction
import com.fendatra.main.net.response.VolumeData
import com.fendatra.main.screenmatch.UIUtils
import com.fendatra.main.util.ClickUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class VoiceAdapter(context: Context, resId: Int, data: MutableList<VolumeData>?) : BaseQuickAdapter<VolumeData, BaseViewHolder>(resId, data) {
    private var listener: OnVoiceChangeListener? = null
    private lateinit var mContext: Context
    private var scaleH: Double = 0.toDouble()
    private var scaleW: Double = 0.toDouble()
    /**
     * Null for a null list. Only the value 1 selects the 600-wide, 248 dp card.
     */
    private var dataSize: Int? = 0

    init {
        mContext = context
        dataSize = data?.size
        scaleH = UIUtils.getInstance(mContext)!!.verticalScaleValue
        scaleW = UIUtils.getInstance(mContext)!!.horizontalScaleValue
    }

    fun setDataSize(dataSize: Int) {
        this.dataSize = dataSize
    }

    override fun convert(helper: BaseViewHolder, item: VolumeData) {
        val relativeLayout = helper.getView<View>(R.id.item_content)
        val tv_voice_munt = helper.getView<View>(R.id.tv_voice_munt)
        val tv_voice_unmunt = helper.getView<View>(R.id.tv_voice_unmunt)
        val tv_voice_add = helper.getView<View>(R.id.tv_voice_add)
        val tv_voice_reduce = helper.getView<View>(R.id.tv_voice_reduce)
        val layoutParams = relativeLayout.layoutParams
        // A single item gets the larger card size
        if (dataSize != null && dataSize == 1) {
            layoutParams.width = (600 * scaleW).toInt()
            layoutParams.height = DensityUtils.dip2px(mContext, (248 * 1).toFloat())
        } else {
            layoutParams.width = (340 * scaleW).toInt()
            layoutParams.height = DensityUtils.dip2px(mContext, (140 * 1).toFloat())
        }
        relativeLayout.layoutParams = layoutParams
        helper.getView<TextView>(R.id.tv_voice_name).text = item.name
        tv_voice_munt.setOnClickListener {
            // When ClickUtils reports a short repeated click the tap is dropped, so the listener
            // gets no command for it.
            if (ClickUtils.isShortMultipleClick()) {
                return@setOnClickListener
            }
            // layoutPosition is read at click time, so the position matches the row's current
            // place in the layout.
            listener?.onModelChange(DeviceAction.CTRL_VOLUME_MUTE, helper.layoutPosition)
        }
        tv_voice_unmunt.setOnClickListener {
            if (ClickUtils.isShortMultipleClick()) {
                return@setOnClickListener
            }
            listener?.onModelChange(DeviceAction.CTRL_VOLUME_UNMUTE, helper.layoutPosition)
        }
        tv_voice_add.setOnClickListener {
            if (ClickUtils.isShortMultipleClick()) {
                return@setOnClickListener
            }
            listener?.onModelChange(DeviceAction.CTRL_VOLUME_UP, helper.layoutPosition)
        }
        tv_voice_reduce.setOnClickListener {
            if (ClickUtils.isShortMultipleClick()) {
                return@setOnClickListener
            }
            listener?.onModelChange(DeviceAction.CTRL_VOLUME_DOWN, helper.layoutPosition)
        }
    }

    /**
     * Returns the item's value moved one step up or down, or -1 when that step leaves the min..max
     * range. With min 0 and max 10, value 10 with isAdd true gives 11, which exceeds max, so the
     * result is -1; value 5 gives 6.
     */
    private fun checkChange(item: VolumeData, isAdd: Boolean): Int {
        var value = item.value
        val min = item.min
        val max = item.max
        if (isAdd) {
            // The pre-increment changes only the local copy, so item.value itself is left
            // unchanged.
            return if (++value <= max) value else -1
        }
        return if (--value >= min) value else -1
    }

    fun setOnVoiceChangeListener(listener: OnVoiceChangeListener) {
        this.listener = listener
    }

    interface OnVoiceChangeListener {
        /**
         * model carries one of the four DeviceAction volume constants sent by the click handlers
         * in convert.
         */
        fun onModelChange(model: String?, position: Int)
    }
}
