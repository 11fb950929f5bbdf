/*
 * Compound input field made of a background container, an optional left icon, a text field, a
 * right icon shown only while focused with text, and an optional far-right icon. The constructor
 * inflates the layout, looks up the child views, applies XML attributes and then wires focus and
 * text listeners, in that order, because each step uses views found by the previous one. Text
 * events are forwarded to one optional external watcher. The cursor is tinted from a skin colour
 * at construction and again on every skin change.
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
import android.view.View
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

/**
 * 带有图标的输入框
 */
class InputBox(context: Context, attrs:AttributeSet) : FrameLayout(context, attrs), SkinCompatSupportable {

    lateinit var container: LinearLayout
    lateinit var iv_lefticon: ImageView
    lateinit var et_input: EditText
    lateinit var iv_right: ImageView
    lateinit var iv_mostright: ImageView

    /**
     * Filled from the mEnable attribute, default true, and applied to the text field's enabled
     * state.
     */
    private var mEnable=false
    /**
     * Last focus state seen by the focus listener; the text listener reads it to decide whether to
     * show the right icon.
     */
    private var hasFocuse=false
    /**
     * Overwritten in initAttrs with that attribute's default of false, so this initial true is
     * never used.
     */
    private var hasSelectorBg=true



    /**
     * At most one external watcher; setting another replaces it.
     */
    private var watcher: CustomTextWatcher?=null

    init {
        // Must run before initView, because findViewById only finds children after the layout is
        // inflated into this frame.
        FrameLayout.inflate(context, R.layout.view_inputbox,this)

        initView()
        initAttrs(context, attrs)
        bindListener()
    }

    private fun initAttrs(context: Context, attrs: AttributeSet) {
        val typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.InputBox)

        // When true, the container's selected state follows focus, so a selector background can
        // change appearance.
        hasSelectorBg=typedArray.getBoolean(R.styleable.InputBox_hasSelectorBg, false)
        mEnable=typedArray.getBoolean(R.styleable.InputBox_mEnable,true)

        // -1 means the attribute is absent, which hides the matching icon below.
        val iv_leftIconResId = typedArray.getResourceId(R.styleable.InputBox_mleftDrawable, -1)
        val iv_rightIconResId = typedArray.getResourceId(R.styleable.InputBox_mRightDrawable,-1)
        val iv_mostRightIconResId = typedArray.getResourceId(R.styleable.InputBox_mRightMostDrawable,-1)
        val inputBoxBgResId = typedArray.getResourceId(R.styleable.InputBox_inputBoxBg,R.drawable.inputbox_unfocuse_bg)

        val mTextHint = typedArray.getString(R.styleable.InputBox_mTextHint)

        // getDimension returns pixels, so the size is applied in pixels; the default is 14sp.
        val mTextSize = typedArray.getDimension(R.styleable.InputBox_mTextSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, context.resources.displayMetrics))

        //背景
        container.setBackgroundResource(inputBoxBgResId)

        // 左
        if (iv_leftIconResId < 0) {
            iv_lefticon.visibility = View.GONE
        } else {
            iv_lefticon.setImageResource(iv_leftIconResId)
            iv_lefticon.visibility = View.VISIBLE
        }

        //中间 输入框
        et_input.isEnabled=mEnable
        et_input.setHint(mTextHint)
        // getDimension has already converted to pixels, so the size is applied as PX to avoid
        // scaling it a second time.
        et_input.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize)

        // 右
        iv_right.setImageResource(iv_rightIconResId)

        // 最右边
        if (iv_mostRightIconResId < 0) {
            iv_mostright.visibility = View.GONE
        } else {
            iv_mostright.setImageResource(iv_mostRightIconResId)
            iv_mostright.visibility = View.VISIBLE
        }

        // The typed array must be recycled after all reads, so it is released last.
        typedArray.recycle()
    }
    private fun initView() {

        container=findViewById(R.id.ll_container)
        iv_lefticon = findViewById(R.id.iv_lefticon)
        et_input = findViewById(R.id.et_input)
        iv_right = findViewById(R.id.iv_right)
        iv_mostright = findViewById(R.id.iv_mostright)
        // Tints the cursor once at construction; applySkin repeats this after skin changes.
        setTextCursorColor(et_input)
    }

    private fun bindListener() {
        // Shows the right icon only when the field gains focus while it already has text; losing
        // focus always hides it.
        et_input.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasSelectorBg){
                container.isSelected = hasFocus
            }
            hasFocuse=hasFocus
            if (hasFocus && et_input.text.isNotEmpty()) {
               iv_right.visibility = View.VISIBLE
            } else {
               iv_right.visibility = View.GONE
            }
        }

        // Forwards every text event to the external watcher when one is set, after updating the
        // right icon in onTextChanged.
        et_input.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable) {
               watcher?.afterTextChanged(s)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                watcher?.beforeTextChanged(s,start,count,after)
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                // Uses the cached focus flag, so typing while focused toggles the icon as the text
                // becomes empty or non-empty.
                if (hasFocuse&&s.isNotEmpty()){
                    iv_right.visibility=View.VISIBLE
                }else{
                    iv_right.visibility=View.GONE
                }
                watcher?.onTextChanged(s,start,before,count)
            }
        })
    }

    fun addTextWatcher(watcher:CustomTextWatcher){
        this.watcher=watcher
    }

    val inputView: EditText
        get() = et_input
    val mostRightImg: ImageView
        get() = iv_mostright
    val rightImg: ImageView
        get() = iv_right

    //换肤
    override fun applySkin() {
        setTextCursorColor(et_input)
    }

    private fun setTextCursorColor(et: EditText) {
        try {
            // A return of 0 means no usable colour resource, and the cursor is left unchanged.
            val resId = SkinCompatHelper.checkResourceId(R.color.color_login_input)

            if (resId != 0) {
                val tvColor = SkinCompatResources.getColor(context,resId)
                // Before API 29 there is no public cursor-drawable setter, so the cursor resource
                // is read from TextView's private fields through reflection, then tinted and
                // written into the editor's one-element drawable array.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) { //android 9.0 系统以下
                    val fCursorDrawableRes = TextView::class.java.getDeclaredField("mCursorDrawableRes")
                    fCursorDrawableRes.isAccessible = true
                    val mCursorDrawableRes = fCursorDrawableRes.getInt(et)
                    val fEditor = TextView::class.java.getDeclaredField("mEditor")
                    fEditor.isAccessible = true
                    // If the editor is null, this throws, and the catch below leaves the cursor
                    // untinted.
                    val editor = fEditor.get(et)!!
                    val clazz = editor::class.java
                    val fCursorDrawable = clazz.getDeclaredField("mCursorDrawable")
                    fCursorDrawable.isAccessible = true
                    val drawables = arrayOfNulls<Drawable>(1)
                    @Suppress("DEPRECATION")
                    val resource = et.context.resources.getDrawable(mCursorDrawableRes)
                    drawables[0] = resource
                    drawables[0]?.setColorFilter(tvColor, PorterDuff.Mode.SRC_IN)
                    fCursorDrawable.set(editor, drawables)
                } else {
                    // From API 29, the public cursor drawable is tinted and set back on the field.
                    val textCursorDrawable = et.textCursorDrawable
                    textCursorDrawable?.setColorFilter(tvColor, PorterDuff.Mode.SRC_IN)
                    et.textCursorDrawable = textCursorDrawable
                }
            }
        } catch (e: Exception) {
            // Any reflection or resource failure is only logged, and the field keeps its default
            // cursor.
            e.printStackTrace()
        }
    }
}
