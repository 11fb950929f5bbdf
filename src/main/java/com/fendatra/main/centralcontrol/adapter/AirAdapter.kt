/*
 * Binds each air-conditioner entry to a card with power, mode and temperature controls. It turns
 * taps and seek-bar releases into calls on one OnAirChangeListener. convert sizes the card, wires
 * the click listeners and picks the heat button's look from heatEnable. It then sets the seek
 * bar's range and progress from the item's mode. Every callback carries the row's current layout
 * position and changes no list data, so updating the data and rebinding is left to the owner.
 */
package com.fendatra.main.centralcontrol.adapter

import android.content.Context
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import com.fendatra.common.utils.DensityUtils
import com.fendatra.main.R
import com.fendatra.main.net.config.AirModel
import com.fendatra.main.net.config.DeviceAction
import com.fendatra.main.net.response.AirData
import com.fendatra.main.screenmatch.UIUtils
import com.fendatra.main.util.ClickUtils
import com.fendatra.main.view.IndicatorSeekBar
import com.fendatra.main.view.Toast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import skin.support.content.res.SkinCompatVectorResources

class AirAdapter(
    private val mContext: Context, resId: Int, data: MutableList<AirData>?,
) :
    BaseQuickAdapter<AirData, BaseViewHolder>(resId, data) {
    private var listener: OnAirChangeListener? = null
    private var dataSize: Int? = 0
    private val scaleH: Double
    private val scaleW: Double

    /**
     * Scale factors are read once per adapter, and the !! makes construction throw if
     * UIUtils.getInstance returns null.
     */
    init {
        dataSize = data?.size
        scaleH = UIUtils.getInstance(mContext)!!.verticalScaleValue
        scaleW = UIUtils.getInstance(mContext)!!.horizontalScaleValue
    }

    fun setDataSize(dataSize: Int) {
        this.dataSize = dataSize
    }

    override fun convert(helper: BaseViewHolder, item: AirData) {
        val seekbarView = helper.getView<IndicatorSeekBar>(R.id.seekbar_air)
        val tvOpenView = helper.getView<View>(R.id.tv_air_open)
        val tvCloseView = helper.getView<View>(R.id.tv_air_close)
        val reduceView = helper.getView<View>(R.id.iv_air_reduce)
        val addView = helper.getView<View>(R.id.iv_air_add)
        val contentView = helper.getView<View>(R.id.item_content)
        val tvCold = helper.getView<TextView>(R.id.tv_air_cold)
        val tvHot = helper.getView<TextView>(R.id.tv_air_hot)

        // Only the width follows the screen scale from a 710 base, so scaleW 1.5 gives 1065 px.
        // The height is a fixed 140 dp converted to pixels.
        val layoutParams = contentView.layoutParams
        layoutParams.width = (710 * scaleW).toInt()
        layoutParams.height = DensityUtils.dip2px(mContext, 140f)
        contentView.setLayoutParams(layoutParams)

        // Listeners are reattached on every bind and read helper.layoutPosition when tapped, not
        // when bound, so a moved row reports its current index. The listener is called only when
        // changeTemperature returns true; otherwise the maximum-temperature toast is shown.
        addView.setOnClickListener {
            if (!ClickUtils.isShortMultipleClick()) {
                if (seekbarView.changeTemperature(1f)) {
                    listener?.OnTemperatureChange(
                        seekbarView.progressValue,
                        helper.layoutPosition
                    )
                } else {
                    Toast.showToast(
                        mContext,
                        mContext.resources.getString(R.string.temperature_turn_maxmum)
                    )
                }
            }
        }
        tvOpenView.setOnClickListener {
            if (!ClickUtils.isShortMultipleClick()) {
                listener?.OnAirStateChange(true, helper.layoutPosition)
            }
        }

        tvCloseView.setOnClickListener {
            if (!ClickUtils.isShortMultipleClick()) {
                listener?.OnAirStateChange(false, helper.layoutPosition)
            }
        }

        // Mirrors the add button, with a step of -1 and the minimum-temperature toast.
        reduceView.setOnClickListener {
            if (!ClickUtils.isShortMultipleClick()) {
                if (seekbarView.changeTemperature(-1f)) {
                    listener?.OnTemperatureChange(
                        seekbarView.progressValue,
                        helper.layoutPosition
                    )
                } else {
                    Toast.showToast(
                        mContext,
                        mContext.resources.getString(R.string.temperature_turn_minimum)
                    )
                }
            }
        }

        // When heatEnable is false, the heat button is disabled and so delivers no clicks, even
        // though its listener is attached below.
        val hotBg: Int
        if (item.heatEnable) {
            hotBg = R.drawable.selector_control_air_hot
            tvHot.isClickable = true
            tvHot.isEnabled = true
        } else {
            hotBg = R.drawable.icon_air_hot_disable
            tvHot.isClickable = false
            tvHot.isEnabled = false
        }
        // setCompoundDrawables draws using the drawable's own bounds, so they are set to its
        // minimum size first. A null drawable clears the top slot.
        val hotDrawable = SkinCompatVectorResources.getDrawableCompat(mContext, hotBg)
        hotDrawable?.setBounds(
            0,
            0,
            hotDrawable.minimumWidth,
            hotDrawable.minimumHeight
        )
        tvHot.setCompoundDrawables(null, hotDrawable, null, null)

        tvCold.setOnClickListener {
            if (!ClickUtils.isShortMultipleClick()) {
                listener?.onAirModelChange(
                    DeviceAction.CTRL_AC_SET_TEMP_MODE_COOL,
                    helper.layoutPosition
                )
            }
        }

        tvHot.setOnClickListener {
            if (!ClickUtils.isShortMultipleClick()) {
                listener?.onAirModelChange(
                    DeviceAction.CTRL_AC_SET_TEMP_MODE_HEAT,
                    helper.layoutPosition
                )
            }
        }

        helper.getView<TextView>(R.id.tv_air_name).text = item.getName()

        // Progress is counted from the mode's lower limit. With min 16, max 30 and value 24, the
        // bar gets setRange(16, 30) and setProgress(8). A value below the limit, or a max not
        // above min, gives progress 0. Any other tmode leaves the selection and bar as the view
        // last had them.
        if (item.tmode == AirModel.AC_COOl) {
            tvCold.isSelected = true
            tvHot.isSelected = false
            // 设置进度条
            // 先设置最大值最小值,然后设置进度条的值
            seekbarView.setRange(item.min, item.max)
            if (item.value >= item.min && item.max > item.min) {
                val progressValue = item.value - item.min
                seekbarView.setProgress(progressValue)
            } else {
                seekbarView.setProgress(0)
            }
        } else if (item.tmode == AirModel.AC_HOT) {
            tvCold.isSelected = false
            tvHot.isSelected = true
            seekbarView.setRange(item.minHeat, item.maxHeat)
            if (item.value >= item.minHeat && item.maxHeat > item.minHeat) {
                val progressValue = item.value - item.minHeat
                seekbarView.setProgress(progressValue)
            } else {
                seekbarView.setProgress(0)
            }
        }

        // Only the end of a drag is reported, so one drag sends a single OnTemperatureChange with
        // progressValue.
        seekbarView.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // value 回调
                listener?.OnTemperatureChange(
                    seekbarView.progressValue,
                    helper.layoutPosition
                )
            }
        })
    }

    /**
     * model is the cool or heat DeviceAction constant from the mode buttons.
     */
    interface OnAirChangeListener {
        fun OnAirStateChange(isOpen: Boolean, position: Int);

        fun OnTemperatureChange(temperatureValue: Int, position: Int);
        fun onAirModelChange(model: String, position: Int);
    }

    /**
     * Holds one listener; a later call replaces the earlier one.
     */
    fun setOnAirChangeListener(listener: OnAirChangeListener) {
        this.listener = listener

    }

}
