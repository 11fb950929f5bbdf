/*
 * Binds each LightData to a card, shows its name and maps its value range onto a SeekBar. The card
 * is larger when the list holds exactly one item. Taps on the on and off views go to the
 * registered OnLightChangeListener with the row's layout position, and so does the end of a
 * seek-bar drag. dataSize is read from the list at construction and can be replaced through
 * setDataSize, so the card size follows the list only when callers update it.
 */
package com.fendatra.main.centralcontrol.adapter

import android.content.Context
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import com.fendatra.common.utils.DensityUtils
import com.fendatra.main.R
import com.fendatra.main.net.response.LightData
import com.fendatra.main.screenmatch.UIUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class LightAdapter(context: Context, resId: Int, data: MutableList<LightData>?) : BaseQuickAdapter<LightData, BaseViewHolder>(resId, data) {
    private var listener: OnLightChangeListener? = null
    private lateinit var mContext: Context
    private var scaleH: Double = 0.toDouble()
    private var scaleW: Double = 0.toDouble()
    /**
     * Null when the adapter was built with a null list; null, or any count other than 1, selects
     * the smaller card in convert.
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

    override fun convert(helper: BaseViewHolder, item: LightData) {
        val relativeLayout = helper.getView<View>(R.id.item_content)
        val layoutParams = relativeLayout.layoutParams
        // A single item gets the larger card size
        if (dataSize != null && dataSize == 1) {
            // Width scales a design width by the screen factor, so 600 at a scale of 1.5 gives 900
            // px. Height is converted from dp by DensityUtils instead.
            layoutParams.width = (600 * scaleW).toInt()
            layoutParams.height = DensityUtils.dip2px(mContext, (248 * 1).toFloat())
        } else {
            layoutParams.width = (340 * scaleW).toInt()
            layoutParams.height = DensityUtils.dip2px(mContext, (140 * 1).toFloat())
        }
        relativeLayout.layoutParams = layoutParams
        helper.getView<TextView>(R.id.tv_light_name).text = item.name
        val seekbar = helper.getView<SeekBar>(R.id.seekbar_light)
        // The bar always starts at 0, so the range is shifted by min: with min 10, max 100 and
        // value 40 the bar gets max 90 and progress 30.
        seekbar.max = item.max - item.min
        seekbar.progress = item.value - item.min
        val tv_on = helper.getView<TextView>(R.id.tv_on)
        val tv_off = helper.getView<TextView>(R.id.tv_off)
        // The listener field is read when the click happens, so a listener set after binding is
        // still used.
        tv_on.setOnClickListener { listener?.onStateChange(true, helper.layoutPosition) }
        tv_off.setOnClickListener { listener?.onStateChange(false, helper.layoutPosition) }
        seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Only the value at release is reported, with min added back to undo the shift, so
                // progress 30 in the example above reports 40.
                listener?.onValueChange(seekBar.progress + item.min, helper.layoutPosition)
            }

        })
    }

    fun setOnLightChangeListener(listener: OnLightChangeListener) {
        this.listener = listener
    }

    interface OnLightChangeListener {
        fun onStateChange(isOpen: Boolean, position: Int)
        fun onValueChange(value: Int, position: Int)
    }
}
