/*
 * A search field built from an inflated layout: a background container, an EditText and a
 * right-hand ImageView, exposed through getters. Construction inflates the layout, looks up the
 * child views, applies styled attributes (background, enabled state, hint, text size) and then
 * registers one internal TextWatcher. That listener forwards every text event to whichever
 * CustomTextWatcher is currently set, if any. The cursor colour is tinted from the skin library's
 * colour, once at construction and again on each applySkin call.
 */
package com.fendatra.main.view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.fendatra.main.R
import com.fendatra.main.login.CustomTextWatcher
import skin.support.content.res.SkinCompatResources
import skin.support.widget.SkinCompatHelper
import skin.support.widget.SkinCompatSupportable
import java.lang.reflect.Field

class SearchBox(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs), SkinCompatSupportable {

    private var hasFocuse = false

    private var hasSelectorBg = true

    private var mEnable = false

    lateinit var container: LinearLayout

    private lateinit var et_input: EditText

    private lateinit var iv_mostright: ImageView

    /**
     * Single slot: addTextWatcher replaces any earlier watcher rather than adding a second one.
     */
    private var watcher : CustomTextWatcher? = null


    /**
     * The order matters: findViewById in initView only works after inflate, and initAttrs writes
     * to container and et_input, so it must follow initView.
     */
    init {
        inflate(context, R.layout.view_searchbox, this)
        initView()
        initAttrs(context, attrs)
        bindListener()
    }


    /**
     * Attribute defaults are no selector background, enabled, the unfocused box drawable and text
     * size 10sp. getDimension returns pixels, so the size is applied in pixels.
     */
    private fun initAttrs(context: Context, attrs: AttributeSet){
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.InputBox)
        hasSelectorBg = typedArray.getBoolean(R.styleable.InputBox_hasSelectorBg, false)
        mEnable = typedArray.getBoolean(R.styleable.InputBox_mEnable, true)
        val boxBg = typedArray.getResourceId(R.styleable.InputBox_inputBoxBg, R.drawable.inputbox_unfocuse_bg)
        typedArray.getResourceId(R.styleable.InputBox_mRightMostDrawable, -1)
        val textHint = typedArray.getString(R.styleable.InputBox_mTextHint)
        // Worked default: 10sp at a display scale of 2.0 gives 20f pixels, which is later applied
        // with COMPLEX_UNIT_PX so it is not scaled twice.
        val textSize = typedArray.getDimension(R.styleable.InputBox_mTextSize,
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f, context.resources.displayMetrics))

        container.setBackgroundResource(boxBg)
        et_input.setEnabled(mEnable)
        et_input.setHint(textHint)
        et_input.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        // Recycled only after the last attribute read, because the TypedArray cannot be used once
        // recycled.
        typedArray.recycle()
    }

    private fun initView(){
        container = findViewById<LinearLayout>(R.id.ll_container)
        et_input = findViewById(R.id.et_input)
        iv_mostright = findViewById(R.id.iv_mostright)
        setTextCursorColor(et_input)
    }

    private fun bindListener(){
        // Registered once; because it reads the watcher field on each event, swapping or clearing
        // the watcher needs no re-registration, and events pass to nobody while the field is null.
        et_input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                watcher?.beforeTextChanged(s, start, count, after)
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                watcher?.onTextChanged(s, start, before, count)
            }

            override fun afterTextChanged(s: Editable) {
                watcher?.afterTextChanged(s)
            }
        })
    }

    fun addTextWatcher(watcher: CustomTextWatcher){
        this.watcher = watcher
    }

    fun removeTextWatcher(){
        this.watcher = null
    }

    fun getInputView(): EditText{
        return et_input
    }

    /**
     * Reads the EditText's live Editable on each access.
     */
    val text: Editable
        get() = et_input.getText()

    fun getMostRightImg(): ImageView{
        return iv_mostright
    }
    /**
     * Re-tints the cursor so it follows the colour of the newly applied skin.
     */
    override fun applySkin() {
        setTextCursorColor(et_input)
    }

    private fun setTextCursorColor(et: EditText) {
        // Any exception from the skin lookup or from reflection is caught below and only printed,
        // so the cursor keeps its previous look.
        try {
            //获取当前换肤的id
            val resId: Int = SkinCompatHelper.checkResourceId(R.color.color_home_search_text)
            // A zero resource id skips tinting entirely.
            if (resId != 0) {
                //换肤皮肤包中的颜色
                val theme = SkinCompatResources.getColor(context, resId)
                // Before API 29, TextView has no public cursor-drawable accessor, so the private
                // mCursorDrawableRes and mEditor fields are read by reflection.
                if (Build.VERSION.SDK_INT < 29) {
                    //android9.0以下的反射处理
                    val f: Field = TextView::class.java.getDeclaredField("mCursorDrawableRes")
                    f.isAccessible = true
                    val mCursorDrawableRes: Int = f.getInt(et)

                    val fe: Field = TextView::class.java.getDeclaredField("mEditor")
                    fe.isAccessible = true
                    val mEditor: Any = fe.get(et)

                    val fdc: Field = mEditor.javaClass.getDeclaredField("mCursorDrawable")
                    fdc.isAccessible = true
                    // The tinted drawable is written back into the editor's mCursorDrawable field
                    // as a one-element array.
                    val drawables = arrayOf<Drawable?>(et.context.resources.getDrawable(mCursorDrawableRes))
                    val drawable = drawables[0]
                    drawable?.setColorFilter(theme, PorterDuff.Mode.SRC_IN)

                    fdc[mEditor] = drawables
                } else {
                    // When no cursor drawable is set this is null and nothing is tinted;
                    // reassigning it makes the view use the filtered drawable.
                    val brushDrawable = et.textCursorDrawable
                    brushDrawable?.setColorFilter(theme, PorterDuff.Mode.SRC_IN)
                    et.textCursorDrawable = brushDrawable
                }
            }
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

}
