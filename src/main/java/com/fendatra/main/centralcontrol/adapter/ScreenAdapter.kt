/*
 * Binds each ScreenData to a card, shows its name and sets an on/off SwitchView and a SeekBar over
 * the item's value range. The card is larger when the list holds exactly one item. Switch changes
 * go to OnSceenChangeListener with the row's adapter position, and so does the end of a seek-bar
 * drag. dataSize is taken from the list passed at construction, and this adapter has no setter for
 * it.
 */
package com.fendatra.main.centralcontrol.adapter

import android.content.Context
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import com.fendatra.common.utils.DensityUtils
import com.fendatra.main.R
import com.fendatra.main.net.response.ScreenData
import com.fendatra.main.screenmatch.UIUtils
import com.fendatra.main.view.SwitchView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ScreenAdapter(context: Context, resId: Int, data: MutableList<ScreenData>?) : BaseQuickAdapter<ScreenData, BaseViewHolder>(resId, data) {
    private var listener: OnSceenChangeListener? = null
    private lateinit var mContext: Context
    private var scaleH: Double = 0.toDouble()
    private var scaleW: Double = 0.toDouble()
    /**
     * Null when built with a null list, which selects the smaller 340-wide, 140 dp card in
     * convert.
     */
    private var dataSize: Int? = 0

    init {
        mContext = context
        dataSize = data?.size
        scaleH = UIUtils.getInstance(mContext)!!.verticalScaleValue
        scaleW = UIUtils.getInstance(mContext)!!.horizontalScaleValue
    }

    override fun convert(helper: BaseViewHolder, item: ScreenData) {
        val relativeLayout = helper.getView<View>(R.id.item_content)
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
        helper.getView<TextView>(R.id.tv_screen_name).text = item.name
        val stv_screen_tog = helper.getView<SwitchView>(R.id.switch_screen_tog)
        val seekbar = helper.getView<SeekBar>(R.id.seekbar_light)
        // Every item must carry a non-null open flag, because the !! throws when it is missing.
        val on = item.open!!
        stv_screen_tog.setOpened(on)
        // The range is shifted to start at 0. With min 0, max 255 and value 128 the bar gets max
        // 255 and progress 128; with min 20 it would get 235 and 108.
        seekbar.max = item.max - item.min
        seekbar.progress = item.value - item.min
        stv_screen_tog.setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
            override fun onCheckedChanged(switchView: SwitchView?, isChecked: Boolean) {
                // adapterPosition is read when the switch changes, so it gives the row's place at
                // that moment rather than at binding.
                listener?.onStateChange(isChecked, helper.adapterPosition)
            }
        })
        seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Reports the released bar value with min added back, so progress 108 with min 20
                // sends 128.
                listener?.onValueChange(seekBar.progress + item.min, helper.adapterPosition)
            }

        })
    }

    fun setOnScreenChangeListener(listener: OnSceenChangeListener) {
        this.listener = listener
    }

    interface OnSceenChangeListener {
        fun onStateChange(isOpen: Boolean, position: Int)
        fun onValueChange(value: Int, position: Int)
    }
}
