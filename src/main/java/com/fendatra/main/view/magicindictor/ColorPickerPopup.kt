/*
 * Shows a drop-down popup with a colour picker seeded from a starting colour and mirrors picks
 * into an RGB text field. The chosen colour reaches the listener only through the use-colour
 * button. The constructor binds the views, then seeds data, then attaches listeners.
 */
package com.fendatra.main.view.magicindictor

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import com.fendatra.main.R
import com.fendatra.main.screenmatch.UIUtils
import com.fendatra.main.util.colorIntToRgb
import com.fendatra.main.view.colorpicker.ColorPickerView

class ColorPickerPopup(context: Context, color: Int, listener: onColorChangeListener?) :
    PopupWindow(context) {
    var mListener: onColorChangeListener? = null
    var mColor = 0;
    lateinit var cv_color: ColorPickerView
    lateinit var et_rgb: EditText
    lateinit var tv_use_color: TextView

    init {
        // Scale factors stretch the 363x350 design size to this screen.
        val width = UIUtils.getInstance(context)!!.horizontalScaleValue
        val height = UIUtils.getInstance(context)!!.verticalScaleValue
        contentView = LayoutInflater.from(context).inflate(R.layout.popu_color_picker, null)
        mListener = listener
        cv_color = contentView.findViewById(R.id.cv_color)
        et_rgb = contentView.findViewById(R.id.et_rgb)
        tv_use_color = contentView.findViewById(R.id.tv_use_color)
        setWidth((363 * width).toInt())
        setHeight((350 * height).toInt())
        // Focusable lets the EditText inside the popup take keyboard input.
        isFocusable = true
        // Transparent background, so only the inflated layout draws.
        setBackgroundDrawable(ColorDrawable(0))
        // Must be set before initData, which reads mColor to seed the picker and text.
        mColor = color
        initData()
        initListener()
    }

    private fun initListener() {
        tv_use_color.setOnClickListener {
            // Reads the picker at click time, so picks made without pressing this button never
            // reach the listener.
            mColor = cv_color.color
            mListener?.onColorChange(mColor)
            dismiss()
        }
        cv_color.subscribe { color, fromUser, isFinal ->
            if (fromUser) {
                val rgbData = colorIntToRgb(color)
                et_rgb.setText("(" + rgbData[0] + "," + rgbData[1] + "," + rgbData[2] + ")")
            }
        }
    }

    private fun initData() {

        cv_color.setInitialColor(mColor)
        val rgbData = colorIntToRgb(mColor)
        et_rgb.setText(rgbData[0].toString() + "," + rgbData[1] + "," + rgbData[2])
    }

    fun show(anchor: View) {
        showAsDropDown(anchor)
    }


}
