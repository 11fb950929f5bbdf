/*
 * Drives a two-page editor for one wall's on-screen text and picture: the constructor inflates
 * both pages into a ViewPager behind a TabLayout, looks up every control, then wires listeners and
 * size checks. User picks are held in fields such as mFontColor, mChartSpace, mSpeedValue and
 * mFontTypeIndex, and the send methods read those fields together with the live widgets.
 * fillOstViews copies a received record into the same fields and widgets, and keeps osdTextData
 * and osdPicData so later sends reuse those objects. fillTypeFaceDats and fillOstViews each look
 * the font up by id in mTypefaceList, so the font label settles whichever of the two runs last.
 */
package com.fendatra.main.home

import android.app.Activity
import android.graphics.Rect
import android.net.Uri
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.fendatra.common.storage.MmkvHelper
import com.fendatra.common.utils.DensityUtils
import com.fendatra.common.utils.RangeInputFilter
import com.fendatra.main.AppApplication
import com.fendatra.main.R
import com.fendatra.main.home.adapter.TypeFaceAdapter
import com.fendatra.main.net.config.Command
import com.fendatra.main.net.config.OsdOperateType
import com.fendatra.main.net.response.OsdTypeFaceResData
import com.fendatra.main.net.resquest.AbsRequest
import com.fendatra.main.net.resquest.OsdPicSetReqData
import com.fendatra.main.net.resquest.OsdTextSetReqData
import com.fendatra.main.net.shareddata.OsdInfoRecordData
import com.fendatra.main.net.shareddata.OsdPicData
import com.fendatra.main.net.shareddata.OsdTextData
import com.fendatra.main.screenmatch.UILinearLayout
import com.fendatra.main.util.FileUtil
import com.fendatra.main.util.FontTypeUtils
import com.fendatra.main.util.colorIntToRgb
import com.fendatra.main.util.getInputNumberValue
import com.fendatra.main.util.rgbIntoColor
import com.fendatra.main.view.DropDownAdapter
import com.fendatra.main.view.DropDownPopup
import com.fendatra.main.view.LoadingDialog
import com.fendatra.main.view.Toast
import com.fendatra.main.view.UIInputBox
import com.fendatra.main.view.magicindictor.ColorPickerPopup
import com.fendatra.main.view.magicindictor.onColorChangeListener
import com.bumptech.glide.Glide
import com.donkingliang.imageselector.utils.ImageSelector
import com.donkingliang.imageselector.utils.UriUtils
import com.google.android.material.tabs.TabLayout
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import skin.support.content.res.SkinCompatVectorResources

/**
 * One instance serves one wall: mWallId is written into each request this class builds, and
 * fillOstViews ignores records whose wallid differs.
 */
class OsdManager(osdView: View, var mContext: Activity, val mWallId: String) {

    /**
     * The font entry last picked in the font popup; fillOstViews and fillTypeFaceDats set the
     * label and font without touching it.
     */
    var typeFaceItemData: OsdTypeFaceResData.TypeFaceItemData? = null
    /**
     * Lower bound used by the focus check, the keyboard check and both send methods; the reset
     * text "64" is written separately, so changing this value alone leaves the reset text at 64.
     */
    private var minSize = 64
    lateinit var iv_choose_text_color: ImageView

    var tab_osd: TabLayout
    var vp_osd: ViewPager

    var osd_text: View
    var osd_pic: View

    lateinit var iv_choose_bg_color: ImageView

    lateinit var iv_align_left: ImageView
    lateinit var iv_align_center: ImageView
    lateinit var iv_align_right: ImageView

    // 行内字体
    private var rv_typeFace: RecyclerView? = null

    /**
     * 字间距
     */
    private var rv_textSpace: RecyclerView? = null
    lateinit var textSpace_popu: View
    private lateinit var textSpacePopupWindow: DropDownPopup

    private lateinit var textSpaceAdapter: DropDownAdapter
    lateinit var mTextSpaceDesList: MutableList<String>
    lateinit var mTextSpaceList: List<Int>


    private lateinit var typeFacePopupWindow: DropDownPopup
    private lateinit var typeFaceAdapter: TypeFaceAdapter
    var mTypefaceList: MutableList<OsdTypeFaceResData.TypeFaceItemData>? = null

    private var rv_textSpeed: RecyclerView? = null
    private lateinit var textSpeedPopupWindow: DropDownPopup
    private lateinit var textSpeedAdapter: DropDownAdapter
    lateinit var mTextSpeedList: MutableList<String>

    private var rv_textDirection: RecyclerView? = null
    private lateinit var textDirectionPopupWindow: DropDownPopup
    private lateinit var textDirectionAdapter: DropDownAdapter
    private lateinit var mTextDirectionList: MutableList<String>
    lateinit var et_ost_text: EditText
    lateinit var btn_start_osd_pic: TextView
    lateinit var btn_start_osd_text: TextView
    lateinit var box_osd_typeface: UIInputBox
    lateinit var box_text_space: UIInputBox
    lateinit var box_text_speed: UIInputBox
    lateinit var box_text_direction: UIInputBox
    lateinit var et_textsize_percent: EditText
    lateinit var et_opacity_percent: EditText

    lateinit var seekbar_text_opacity: SeekBar
    lateinit var et_bg_opacity: EditText
    lateinit var seekbar_bg_opacity: SeekBar
    lateinit var et_text_location_x: EditText
    lateinit var et_text_location_y: EditText
    lateinit var et_text_width: EditText
    lateinit var et_text_height: EditText

    lateinit var et_pic_opacity: EditText
    lateinit var seekbar_pic_opacity: SeekBar

    lateinit var et_pic_location_x: EditText
    lateinit var et_pic_location_y: EditText
    lateinit var et_pic_width: EditText
    lateinit var et_pic_height: EditText
    /**
     * Equals the picked row index in mTextSpeedList, which is also the shown number; a value of 0
     * is what lets the alignment buttons be clicked.
     */
    var mSpeedValue = 0

    /**
     * Stays -1 until a record or the font popup sets it; a lookup by id with -1 finds nothing
     * unless some font carries that id, and the label then reads the "no font" text.
     */
    var mFontTypeIndex = -1

    /**
     * Set only from a received record; updateOsdTextData reads the size straight from
     * et_textsize_percent instead.
     */
    var mFontSize = 100
    /**
     * Letter spacing in hundredths of the normal width, taken from mTextSpaceList: 115 means 1.15
     * times.
     */
    var mChartSpace = 100
    lateinit var cb_start_osd_text: CheckBox
    lateinit var cb_start_osd_pic: CheckBox

    lateinit var cb_start_bgcolor: CheckBox
    lateinit var ll_text_style: UILinearLayout

    lateinit var ll_bg_color: UILinearLayout

    lateinit var iv_osd_pic: ImageView
    lateinit var tv_choose_pic: TextView
    /**
     * Set by setOsdImagePath when a local image is chosen and cleared by updateOsdPicInfo;
     * updateOsdPicData refuses to start when both this and fileFullName are empty.
     */
    var localPicUri: Uri? = null
    var localPicName: String? = ""

    var fileFullName: String? = ""
    /**
     * True while tab 0 (the text page) is selected; the keyboard listener uses it to choose which
     * pair of size fields to check.
     */
    var isSelectedText = true

    /**
     * Property initializers and init run in declaration order, so both colors already hold values
     * when initView paints the two swatches with them.
     */
    var mFontColor = ContextCompat.getColor(mContext, R.color.red)
    var mFontBgColor = ContextCompat.getColor(mContext, R.color.transparent)

    /**
     * 0 is left, 1 is center and 2 is right, matching the three click handlers and
     * setFontAlignState.
     */
    var mAlignValue = 0
    /**
     * Index into mTextDirectionList: 0 is shown as right_to_left and 1 as left_to_right.
     */
    var mDirectionValue = 0
    /**
     * Filled by fillOstViews and reused by updateOsdTextData, so any field the send does not
     * overwrite keeps the value from the last received record.
     */
    var osdTextData: OsdTextData? = null
    var osdPicData: OsdPicData? = null


    lateinit var textSpace_mostRightImg: ImageView
    lateinit var textSpeed_mostRightImg: ImageView
    lateinit var textDirection_mostRightImg: ImageView
    lateinit var typeFace_mostRightImg: ImageView

    lateinit var textSpaceTxt: TextView
    lateinit var textSpeedTxt: TextView
    lateinit var textdDirectionTxt: TextView
    lateinit var typeFaceTxt: TextView

    lateinit var typeFace_popu: View
    lateinit var textSpeed_popu: View
    lateinit var textDirection_popu: View

    /**
     * initView must run before initListener and operateSizeLimit, because both use the lateinit
     * views that initView assigns.
     */
    init {
        val inflate: LayoutInflater = mContext.getLayoutInflater()
        this.tab_osd = osdView.findViewById(R.id.tab_osd)
        this.vp_osd = osdView.findViewById(R.id.vp_osd)
        this.osd_text = inflate.inflate(R.layout.view_osd_text, null)
        this.osd_pic = inflate.inflate(R.layout.view_osd_pic, null)
        initView()
        initListener()
        operateSizeLimit()
    }

    /**
     * Applies the 64 minimum in two ways: when a size field loses focus, and when the soft
     * keyboard closes while a size field still has focus.
     */
    private fun operateSizeLimit() {
        addLimit(et_text_width)
        addLimit(et_text_height)
        addLimit(et_pic_width)
        addLimit(et_pic_height)
        // The listener sits on the activity's content root and fires on every layout pass, not
        // only when the keyboard opens or closes.
        var rootView: View = mContext.findViewById(android.R.id.content)
        // 软键盘收起后再校验正在编辑的宽高
        rootView.viewTreeObserver.addOnGlobalLayoutListener {
            // Example: root height 2000 and visible bottom 1800 give a covered height of 200,
            // which is below 300 (15% of 2000), so the code treats the keyboard as closed and runs
            // the checks.
            val rect = Rect()
            rootView.getWindowVisibleDisplayFrame(rect)
            val screenHeight: Int = rootView.getHeight()
            val keypadHeight = screenHeight - rect.bottom
            if (keypadHeight <= screenHeight * 0.15) {
                // Only the fields on the visible page are checked, because the focused field
                // belongs to the selected tab.
                if (isSelectedText) {
                    if (et_text_width.hasFocus()) {
                        val inputWidthValue: Int = getInputNumberValue(et_text_width)
                        if (inputWidthValue < minSize) {
                            // A value below the minimum, including an empty field if
                            // getInputNumberValue reads it as less than 64, is replaced and the
                            // cursor is moved to the end of the new text.
                            et_text_width.setText("64")
                            et_text_width.setSelection(et_text_width.text.length)
                        }
                    }
                    if (et_text_height.hasFocus()) {
                        val inputHeightValue: Int = getInputNumberValue(et_text_height)
                        if (inputHeightValue < minSize) {
                            et_text_height.setText("64")
                            et_text_height.setSelection(et_text_height.text.length)
                        }
                    }
                } else {
                    if (et_pic_width.hasFocus()) {
                        val inputWidthValue: Int = getInputNumberValue(et_pic_width)
                        if (inputWidthValue < minSize) {
                            et_pic_width.setText("64")
                            et_pic_width.setSelection(et_pic_width.text.length)
                        }
                    }
                    if (et_pic_height.hasFocus()) {
                        val inputHeightValue: Int = getInputNumberValue(et_pic_height)
                        if (inputHeightValue < minSize) {
                            et_pic_height.setText("64")
                            et_pic_height.setSelection(et_pic_height.text.length)
                        }
                    }
                }
            }
        }
    }

    //要求设置宽高最小值为64
    private fun addLimit(et: EditText) {
        // Setting onFocusChangeListener replaces any focus listener the field already had; the
        // check runs when focus leaves the field.
        et.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                val editText: EditText = view as EditText
                val inputValue: Int = getInputNumberValue(editText)
                if (inputValue < minSize) {
                    editText.setText("64")
                    editText.setSelection(editText.text.length)
                }
            }
        }
    }

    /**
     * Looks up every control on both pages, sets filters and box widths, and fills the option
     * lists and their default values.
     */
    private fun initView() {
        // One filter array is shared by the text-size field and the three opacity fields.
        val filters = arrayOf<InputFilter>(RangeInputFilter(0, 100))

        var viewList = ArrayList<View>()
        viewList.add(osd_text)
        viewList.add(osd_pic)
        // Page order fixes tab positions: 0 is the text page and 1 the picture page, which is what
        // onTabSelected relies on.
        vp_osd.adapter = OsdPagerAdapter(viewList)
        tab_osd.setupWithViewPager(vp_osd)
        // setupWithViewPager builds the tabs from the adapter, so the titles can only be set after
        // that call.
        tab_osd.getTabAt(0)?.setText(findString(R.string.osd_text_title))
        tab_osd.getTabAt(1)?.setText(findString(R.string.osd_pic_title))
        cb_start_osd_text = osd_text.findViewById(R.id.cb_start_osd_text)
        btn_start_osd_text = osd_text.findViewById(R.id.btn_start_osd_text)
        et_ost_text = osd_text.findViewById(R.id.et_ost_text)
        box_osd_typeface = osd_text.findViewById(R.id.box_osd_typeface)
        box_osd_typeface.resetWidth(334)
        et_textsize_percent = osd_text.findViewById(R.id.et_textsize_percent)
        et_textsize_percent.filters = filters
        box_text_space = osd_text.findViewById(R.id.box_text_space)
        box_text_space.resetWidth(142)
        ll_text_style = osd_text.findViewById(R.id.ll_text_style)
        iv_align_left = osd_text.findViewById(R.id.iv_align_left)
        iv_align_center = osd_text.findViewById(R.id.iv_align_center)
        iv_align_right = osd_text.findViewById(R.id.iv_align_right)

        iv_choose_text_color = osd_text.findViewById(R.id.iv_choose_text_color)
        seekbar_text_opacity = osd_text.findViewById(R.id.seekbar_text_opacity)
        et_opacity_percent = osd_text.findViewById(R.id.et_opacity_percent)
        et_opacity_percent.filters = filters

        box_text_speed = osd_text.findViewById(R.id.box_text_speed)
        box_text_speed.resetWidth(80)

        box_text_direction = osd_text.findViewById(R.id.box_text_direction)
        box_text_direction.resetWidth(114)
        ll_bg_color = osd_text.findViewById(R.id.ll_bg_color)
        cb_start_bgcolor = osd_text.findViewById(R.id.cb_start_bgcolor)

        iv_choose_bg_color = osd_text.findViewById(R.id.iv_choose_bg_color)
        seekbar_bg_opacity = osd_text.findViewById(R.id.seekbar_bg_opacity)
        et_bg_opacity = osd_text.findViewById(R.id.et_bg_opacity)
        et_bg_opacity.filters = filters
        et_text_location_x = osd_text.findViewById(R.id.et_text_location_x)
        et_text_location_y = osd_text.findViewById(R.id.et_text_location_y)
        et_text_width = osd_text.findViewById(R.id.et_text_width)
        et_text_height = osd_text.findViewById(R.id.et_text_height)


        // 填充集合

        et_ost_text.tag = -1
        //typeface
        typeFaceTxt = box_osd_typeface.textView
        typeFace_mostRightImg = box_osd_typeface.mostRightImg

        //text_space
        textSpaceTxt = box_text_space.textView
        textSpace_mostRightImg = box_text_space.mostRightImg
        val spaceStr = findString(R.string.x_word_spacing)
        // Index-aligned with mTextSpaceList; the space popup shows these labels and reads the
        // number at the same position.
        mTextSpaceDesList = mutableListOf<String>(
            "1.0" + spaceStr,
            "1.15" + spaceStr,
            "1.5" + spaceStr,
            "2.0" + spaceStr
        )
        // Values in hundredths: 100, 115, 150 and 200 give letter spacings of 0, 0.15, 0.5 and 1.0
        // em.
        mTextSpaceList = mutableListOf<Int>(100, 115, 150, 200)
        mChartSpace = mTextSpaceList[0]

        //textSpeed
        textSpeedTxt = box_text_speed.textView
        textSpeed_mostRightImg = box_text_speed.mostRightImg
        // The strings run from 0 to 10, so each row index equals its number; the speed click
        // handler stores the index and relies on this.
        mTextSpeedList = mutableListOf<String>("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10")
        mSpeedValue = Integer.parseInt(mTextSpeedList[0])

        //textDirection
        textdDirectionTxt = box_text_direction.textView
        textDirection_mostRightImg = box_text_direction.mostRightImg

        // Order matters: index 0 must stay right_to_left to match how fillOstViews labels a
        // direction of 0.
        mTextDirectionList = mutableListOf<String>(
            findString(R.string.right_to_left),
            findString(R.string.left_to_right)
        )
        mDirectionValue = 0
        // Shows the starting colors (red text, transparent background) before any record arrives.
        iv_choose_text_color.setBackgroundColor(mFontColor)
        iv_choose_bg_color.setBackgroundColor(mFontBgColor)

        iv_osd_pic = osd_pic.findViewById(R.id.iv_osd_pic)

        cb_start_osd_pic = osd_pic.findViewById(R.id.cb_start_osd_pic)
        btn_start_osd_pic = osd_pic.findViewById(R.id.btn_start_osd_pic)
        et_pic_opacity = osd_pic.findViewById(R.id.et_pic_opacity)

        seekbar_pic_opacity = osd_pic.findViewById(R.id.seekbar_pic_opacity)
        et_pic_location_x = osd_pic.findViewById(R.id.et_pic_location_x)
        et_pic_location_y = osd_pic.findViewById(R.id.et_pic_location_y)

        et_pic_width = osd_pic.findViewById(R.id.et_pic_width)
        et_pic_height = osd_pic.findViewById(R.id.et_pic_height)

        tv_choose_pic = osd_pic.findViewById(R.id.tv_choose_pic)
        et_pic_opacity.filters = filters
    }

    private fun findString(i: Int): String {
        return mContext.getResources().getString(i)
    }

    private fun initListener() {
        // Only position changes are tracked, to keep isSelectedText in step with the visible page.
        tab_osd.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                isSelectedText = tab.position == 0

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }

        })
        btn_start_osd_text.setOnClickListener {
            updateOsdTextData()
        }
        // Each box opens its popup and rotates its arrow down; the popup's dismiss listener
        // rotates the arrow back.
        box_osd_typeface.setOnClickListener {
            showTypeFacePopupWindow()
            showArrowAnim(true, typeFace_mostRightImg)
        }

        box_text_space.setOnClickListener {
            showTextSpacePopupWindow()
            showArrowAnim(true, textSpace_mostRightImg)
        }
        box_text_speed.setOnClickListener {
            showTextSpeedPopupWindow()
            showArrowAnim(true, textSpeed_mostRightImg)
        }
        box_text_direction.setOnClickListener {
            showTextDirectionPopupWindow()
            showArrowAnim(true, textDirection_mostRightImg)
        }
        // The fromUser guard breaks the loop with the text watcher: setting progress from code
        // calls onProgressChanged with fromUser false, so the field is not written again.
        seekbar_text_opacity.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    et_opacity_percent.setText(progress.toString())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
        et_opacity_percent.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // An empty field gives progress 0; otherwise the text is parsed, e.g. "45" gives 45,
            // and the seekbar's own max limits the bar.
            override fun afterTextChanged(p0: Editable?) {
                if (p0.isNullOrEmpty()) {
                    seekbar_text_opacity.progress = 0
                } else {
                    // toInt throws on text that is not a plain integer, so this relies on the
                    // field holding digits only.
                    val inputValue: Int = p0.toString().toInt()
                    seekbar_text_opacity.progress = inputValue
                }
            }

        })
        // The picker starts from the current color and each change updates mFontColor and the
        // swatch right away; nothing is sent until the start button is pressed.
        iv_choose_text_color.setOnClickListener {
            Log.e("iv_choose_text_color", "=========我被点击了")
            ColorPickerPopup(mContext, mFontColor, object : onColorChangeListener {
                override fun onColorChange(color: Int) {
                    mFontColor = color
                    iv_choose_text_color.setBackgroundColor(mFontColor)
                }
            }).showAtLocation(
                ll_text_style, Gravity.BOTTOM, 0, 0,
            )
        }
        // Alignment clicks change only mAlignValue and the highlight; setAlignClickAble turns
        // these buttons off while the speed is not 0.
        iv_align_left.setOnClickListener {
            mAlignValue = 0
            setFontAlignState(true)
        }
        iv_align_center.setOnClickListener {
            mAlignValue = 1
            setFontAlignState(true)
        }
        iv_align_right.setOnClickListener {
            mAlignValue = 2
            setFontAlignState(true)
        }
        iv_choose_bg_color.setOnClickListener {
            ColorPickerPopup(mContext, mFontBgColor, object : onColorChangeListener {
                override fun onColorChange(color: Int) {
                    mFontBgColor = color
                    iv_choose_bg_color.setBackgroundColor(mFontBgColor)
                }
            }).showAtLocation(
                ll_bg_color, Gravity.BOTTOM, 0, 0,
            )
        }
        seekbar_bg_opacity.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    et_bg_opacity.setText(progress.toString())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }

        })
        et_bg_opacity.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                if (p0.isNullOrEmpty()) {
                    seekbar_bg_opacity.progress = 0
                } else {
                    val inputValue: Int = p0.toString().toInt()
                    seekbar_bg_opacity.progress = inputValue
                }
            }

        })
        // Dragging also sets the preview's alpha as progress / 100, e.g. 40 gives 0.4.
        seekbar_pic_opacity.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    et_pic_opacity.setText(progress.toString())
                    iv_osd_pic.alpha = progress.toFloat().div(100)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
        // Typing sets the progress from code, so onProgressChanged sees fromUser false and the
        // preview alpha is not updated from typed values.
        et_pic_opacity.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun afterTextChanged(p0: Editable?) {
                if (p0.isNullOrEmpty()) {
                    seekbar_pic_opacity.progress = 0
                } else {
                    val inputValue: Int = p0.toString().toInt()
                    seekbar_pic_opacity.progress = inputValue
                }
            }

        })

        // Validation and sending live in updateOsdPicData.
        btn_start_osd_pic.setOnClickListener {
            updateOsdPicData()
        }
        // The pick is started on mContext with OsdConfig.IMAGESELECT_REQUEST_CODE, so the result
        // comes back to the activity rather than to this class.
        tv_choose_pic.setOnClickListener {
            //相册
            ImageSelector.builder()
                .useCamera(true)
                .setSingle(true)
                .canPreview(true)
                .start(mContext, OsdConfig.IMAGESELECT_REQUEST_CODE);
        }
    }

    /**
     * Needs a picture from either source: a stored name from updateOsdPicInfo or a local Uri from
     * setOsdImagePath; with neither it returns without any message.
     */
    private fun updateOsdPicData() {
        if (fileFullName.isNullOrEmpty() && localPicUri == null) {
            return
        }
        // Width is checked before height, so one toast shows at a time and nothing is sent while
        // either size is below 64.
        val inputWidthValue: Int = getInputNumberValue(et_pic_width)
        if (inputWidthValue < minSize) {
            Toast.showToast(mContext, mContext.resources.getString(R.string.min_width_limit))
            return
        }
        val inputHeightValue: Int = getInputNumberValue(et_pic_height)
        if (inputHeightValue < minSize) {
            Toast.showToast(mContext, mContext.resources.getString(R.string.min_height_limit))
            return
        }
        // The loading dialog is shown on the calling thread before the background work starts.
        LoadingDialog.showLoading(
            mContext,
            mContext.layoutInflater,
            mContext.resources.getString(R.string.processing),
            10000
        )
        // The upload runs on the IO dispatcher without blocking the calling thread.
        CoroutineScope(Dispatchers.IO).launch {
            // Passing the manager as an argument resolves this call to a different function of the
            // same name, not a recursive call to this one.
            updateOsdPicData(this@OsdManager)
        }
    }

    /**
     * Clears the local Uri so later sends refer to the stored name, which updateOsdPicData accepts
     * on its own.
     */
    fun updateOsdPicInfo(name: String) {
        localPicUri = null
        fileFullName = name
    }

    /**
     * Checks the sizes, then builds a text record from the current fields and widgets and sends it
     * with COMMAND_SET_DEVICE_OSD.
     */
    private fun updateOsdTextData() {
        // Width and height must both be at least minSize; otherwise a toast is shown and no
        // loading dialog appears.
        val inputWidthValue: Int = getInputNumberValue(et_text_width)
        if (inputWidthValue < minSize) {
            Toast.showToast(mContext, mContext.resources.getString(R.string.min_width_limit))
            return
        }
        val inputHeightValue: Int = getInputNumberValue(et_text_height)
        if (inputHeightValue < minSize) {
            Toast.showToast(mContext, mContext.resources.getString(R.string.min_height_limit))
            return
        }
        LoadingDialog.showLoading(
            mContext,
            mContext.layoutInflater,
            mContext.resources.getString(R.string.processing),
            10000
        )
        // The request wraps a record carrying the wall id, the text operation type and the text
        // data.
        val data = OsdTextSetReqData()
        val record = OsdTextSetReqData.OsdInfoRecordData()
        record.wallid = mWallId
        record.opt_type = OsdOperateType.OSD_TEXT
        // A wall with no text record yet gets its first one.
        if (osdTextData == null) osdTextData = OsdTextData()
        // Each field below overwrites the reused object, so fields not listed here keep what the
        // last record set.
        osdTextData!!.text = et_ost_text.text.toString()
        osdTextData!!.enable = cb_start_osd_text.isChecked
        // The text record is sent with type 0.
        osdTextData!!.type = 0
        osdTextData!!.font_index = mFontTypeIndex

        // The size comes from the field, not from mFontSize, so edits made after the last fill are
        // sent.
        osdTextData!!.font_size = getInputNumberValue(et_textsize_percent)
        osdTextData!!.space = mChartSpace
        osdTextData!!.align = mAlignValue
        osdTextData!!.speed = mSpeedValue
        osdTextData!!.direction = mDirectionValue

        // Font color is split into r, g and b from mFontColor, with the alpha taken from the
        // opacity seekbar as 0 to 100.
        val colorData = OsdTextData.ColorData()
        colorData.a = seekbar_text_opacity.progress
        // colorIntToRgb returns red, green and blue at indices 0, 1 and 2, and the code reads them
        // in that order.
        val rgbList = colorIntToRgb(mFontColor)
        colorData.r = rgbList.get(0)
        colorData.g = rgbList.get(1)
        colorData.b = rgbList.get(2)

        // The background color is built the same way from mFontBgColor and its own seekbar, with
        // the checkbox deciding whether it is used.
        val fontBgData = OsdTextData.FontBgData()
        val bgColorData = OsdTextData.ColorData()
        val bgRgbList = colorIntToRgb(mFontBgColor)
        bgColorData.r = bgRgbList.get(0)
        bgColorData.g = bgRgbList.get(1)
        bgColorData.b = bgRgbList.get(2)
        bgColorData.a = seekbar_bg_opacity.progress
        fontBgData.bgColorData = bgColorData
        fontBgData.enable = cb_start_bgcolor.isChecked
        osdTextData!!.fontBgData = fontBgData
        osdTextData!!.fontColorData = colorData
        // Position and size are read from the fields as numbers through getInputNumberValue.
        osdTextData!!.left = getInputNumberValue(et_text_location_x)
        osdTextData!!.top = getInputNumberValue(et_text_location_y)
        osdTextData!!.width = getInputNumberValue(et_text_width)
        osdTextData!!.height = getInputNumberValue(et_text_height)
        record.osdTextData = osdTextData
        data.record = record
        // Sent through the shared network object; the loading dialog shown above is not closed in
        // this method.
        val request = AbsRequest(Command.COMMAND_SET_DEVICE_OSD, data)
        AppApplication.netWork.sendRequest(request, Command.COMMAND_SET_DEVICE_OSD);
    }

    /**
     * Builds a picture record from the given size, data and name plus the picture page's current
     * controls, and sends it with COMMAND_SET_DEVICE_OSD.
     */
    internal fun requestSetOsdPicData(size: Int, data: String?, name: String?) {
        val reqData = OsdPicSetReqData()
        val record = OsdPicSetReqData.OsdInfoRecordData()
        record.wallid = mWallId
        record.opt_type = OsdOperateType.OSD_PIC

        // A new image entry is made on each call and replaces the one on the reused picture
        // object.
        val resData = OsdPicData.ImageResData()
        // A wall with no picture yet gets its first one.
        if (osdPicData == null) osdPicData = OsdPicData()
        osdPicData!!.enable = cb_start_osd_pic.isChecked
        osdPicData!!.imageResData = resData
        osdPicData!!.type = OsdOperateType.OSD_PIC
        // Opacity is the seekbar progress, 0 to 100.
        resData.opacity = seekbar_pic_opacity.progress
        resData.size = size
        resData.data = data
        resData.name = name
        // Position and size come from the picture page fields.
        osdPicData!!.left = getInputNumberValue(et_pic_location_x)
        osdPicData!!.top = getInputNumberValue(et_pic_location_y)
        osdPicData!!.width = getInputNumberValue(et_pic_width)
        osdPicData!!.height = getInputNumberValue(et_pic_height)
        osdPicData!!.type = 1

        // The record carries the whole reused picture object, so fields not set above keep the
        // last received values.
        record.osdPicData = osdPicData
        reqData.record = record
        val request = AbsRequest(Command.COMMAND_SET_DEVICE_OSD, reqData)
        AppApplication.netWork.sendRequest(request, Command.COMMAND_SET_DEVICE_OSD);
    }

    /**
     * true: the path is turned into a content Uri and its file name is stored, which marks a new
     * local pick; false: the file is only shown, and neither localPicUri nor localPicName changes.
     */
    fun setOsdImagePath(path: String, shouldToUri: Boolean) {
        if (shouldToUri) {
            localPicName = FileUtil.getFileNameFromPath(path)
            localPicUri = UriUtils.getImageContentUri(mContext, path)
            // The preview is loaded from the content Uri.
            Glide.with(mContext).load(localPicUri).into(iv_osd_pic)
        } else {
            // Used by fillOstViews to show a copy already in the app's files folder.
            val file = File(path)
            Log.e("setOsdImagePath", "=====${path}===${file.exists()}======${file.length()}")
            Glide.with(mContext).load(file).into(iv_osd_pic)
        }
    }

    /**
     * Null or empty data is ignored; otherwise the Base64 bytes are decoded and shown, with a
     * placeholder while loading.
     */
    fun fillOsdPicData(data: String?) {
        if (!data.isNullOrEmpty()) {
            // NO_WRAP decoding expects Base64 without line breaks; malformed input makes decode
            // throw IllegalArgumentException, which is not caught here.
            val decode: ByteArray = Base64.decode(data, Base64.NO_WRAP)
            Glide.with(mContext).load(decode).placeholder(R.drawable.icon_plan)
                .into(iv_osd_pic)
        }
    }

    /**
     * Copies a received record into fields and controls; null records and records for other walls
     * change nothing.
     */
    fun fillOstViews(osdInfoData: OsdInfoRecordData?) {
        if (osdInfoData == null) {
            return
        }
        // Both saved objects are replaced by the record's, even with null, so the next send starts
        // from this record.
        if (osdInfoData.wallid.equals(mWallId)) {
            osdTextData = osdInfoData.osdTextData
            osdPicData = osdInfoData.osdPicData
            // The !! reads assume the record fills these fields; a null in any of them throws
            // here.
            osdTextData?.let {
                cb_start_osd_text.isChecked = it.enable!!
                mFontTypeIndex = it.font_index!!
                // font_index holds the font's id (see the typeface list's click handler), so the
                // entry is found by id, not by position.
                val itemData = mTypefaceList?.find { font -> font.id == mFontTypeIndex }
                if (itemData != null) {
                    // The font is reloaded only when the field's tag differs from the font id; the
                    // tag starts at -1, so the first real id usually triggers a load.
                    if (et_ost_text.tag == null || et_ost_text.tag != itemData.id) {
                        FontTypeUtils.getInstance().setTexTypeFace(
                            mContext, et_ost_text, itemData.id!!
                        )
                    }
                    typeFaceTxt.text = itemData?.name
                } else {
                    typeFaceTxt.text = findString(R.string.no_font_to_set)
                }
                // Setting the text and then the letter spacing shows the saved look in the input
                // field itself.
                et_ost_text.setText(it.text)
                mFontSize = it.font_size!!
                et_textsize_percent.setText(mFontSize.toString())
                mChartSpace = it.space!!
                // Example: space 150 gives 150 / 100.0 - 1 = 0.5 em of extra letter spacing.
                et_ost_text.setLetterSpacing(((mChartSpace / 100.0) - 1).toFloat())
                // The label is rebuilt from the number, e.g. 115 gives "1.15" and 100 gives "1.0",
                // matching the popup labels.
                textSpaceTxt.text = "${(mChartSpace / 100.0)}${findString(R.string.x_word_spacing)}"
                mAlignValue = it.align!!
                mSpeedValue = it.speed!!
                // A saved speed of 0 keeps alignment clickable and highlights the saved side; any
                // other speed greys the buttons out and leaves the highlight as it was.
                setAlignClickAble(mSpeedValue == 0)
                setFontAlignState(mSpeedValue == 0)
                textSpeedTxt.text = "${mSpeedValue}"
                mDirectionValue = it.direction!!
                // Any direction other than 0 is labelled left_to_right.
                textdDirectionTxt.text = if (mDirectionValue == 0) {
                    findString(R.string.right_to_left)
                } else {
                    findString(R.string.left_to_right)
                }
                et_text_location_x.setText(it.left.toString())
                et_text_location_y.setText(it.top.toString())
                et_text_width.setText(it.width.toString())
                et_text_height.setText(it.height.toString())

                // The background data is read with !!, so a record without it throws before any
                // colors are applied.
                val fontColor = it.fontColorData
                val fontBgData = it.fontBgData
                val bgColor = fontBgData!!.bgColorData
                fontColor?.let { it ->
                    mFontColor = rgbIntoColor(it.r!!, it.g!!, it.b!!)
                    // Setting the text fires the watcher, which also sets the seekbar; the next
                    // line sets the same value again.
                    iv_choose_text_color.setBackgroundColor(mFontColor)
                    et_opacity_percent.setText(it.a.toString())
                    seekbar_text_opacity.progress = it.a!!
                }
                bgColor?.let {
                    // A null enable flag leaves the checkbox unchecked.
                    cb_start_bgcolor.isChecked = fontBgData.enable == true
                    mFontBgColor = rgbIntoColor(it.r!!, it.g!!, it.b!!)
                    iv_choose_bg_color.setBackgroundColor(mFontBgColor)
                    et_bg_opacity.setText(it.a.toString())
                    seekbar_bg_opacity.progress = it.a!!
                }
            }
            // The picture part fills its fields first and then tries to show a local copy of the
            // image.
            osdPicData?.let {
                cb_start_osd_pic.isChecked = it.enable!!
                val resData = it.imageResData
                // When the image entry is null this writes the text "null"; the !! two lines below
                // then throws.
                et_pic_opacity.setText(resData?.opacity.toString())
                et_pic_location_x.setText(it.left.toString())
                et_pic_location_y.setText(it.top.toString())
                et_pic_width.setText(it.width.toString())
                et_pic_height.setText(it.height.toString())
                seekbar_pic_opacity.progress = it.imageResData?.opacity!!
                // Preview alpha follows the restored opacity, e.g. 70 gives 0.7.
                iv_osd_pic.alpha = seekbar_pic_opacity.progress.toFloat().div(100)

                fileFullName = it.imageResData?.name
                // With no stored name the preview is left unchanged.
                if (!fileFullName.isNullOrEmpty()) {
                    val fileName = File(fileFullName!!).name
                    // Only the last path segment of the stored name is saved under "osdname" and
                    // used for the local lookup.
                    MmkvHelper.getInstance().putString("osdname", fileName)
                    val file = File(AppApplication.getInstance().filesDir, fileName)
                    val resSize: Int? = it.imageResData?.size
                    // The local copy is shown only when it exists and its length equals the
                    // record's size, e.g. 20480 bytes on disk against a size of 20480; otherwise
                    // nothing is loaded here.
                    if (file.exists()) {
                        val localFileSize: Int = file.length().toInt()
                        if (resSize != null && localFileSize == resSize) {
                            val localPath = file.absolutePath
                            setOsdImagePath(localPath, false)
                        }
                    }
                }

            }
        }
    }

    /**
     * With false nothing changes; values outside 0 to 2 also leave all three highlights as they
     * were.
     */
    private fun setFontAlignState(isClickAble: Boolean) {
        if (isClickAble) {
            when (mAlignValue) {
                0 -> {
                    iv_align_left.isSelected = true
                    iv_align_center.isSelected = false
                    iv_align_right.isSelected = false
                }

                1 -> {
                    iv_align_left.isSelected = false
                    iv_align_center.isSelected = true
                    iv_align_right.isSelected = false
                }

                2 -> {
                    iv_align_left.isSelected = false
                    iv_align_center.isSelected = false
                    iv_align_right.isSelected = true
                }
            }
        }
    }

    /**
     * Alignment is editable only when the speed is 0; the images switch between the selectable
     * drawables and the disabled ones.
     */
    private fun setAlignClickAble(isClickable: Boolean) {
        iv_align_right.setClickable(isClickable)
        iv_align_center.setClickable(isClickable)
        iv_align_left.setClickable(isClickable)
        if (isClickable) {
            iv_align_left.setImageResource(R.drawable.selector_align_left)
            iv_align_center.setImageResource(R.drawable.selector_align_center)
            iv_align_right.setImageResource(R.drawable.selector_align_right)
        } else {
            iv_align_left.setImageResource(R.drawable.align_left_disable)
            iv_align_center.setImageResource(R.drawable.align_center_disable)
            iv_align_right.setImageResource(R.drawable.align_right_disable)
        }
    }

    private fun setImage(textVew: TextView, resId: Int) {
        val drawable = SkinCompatVectorResources.getDrawableCompat(mContext, resId)
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        }
        textVew.setCompoundDrawables(null, drawable, null, null)
    }

    /**
     * If a saved font id is already known, the typeface name and font are applied as soon as
     * the list arrives. If no entry has that id, the "no font" text is shown instead.
     */
    fun fillTypeFaceDats(typefaceList: ArrayList<OsdTypeFaceResData.TypeFaceItemData>?) {
        // The list is kept for the font popup and for the lookups in fillOstViews.
        mTypefaceList = typefaceList
        val typeFaceData = mTypefaceList?.find { it.id == mFontTypeIndex }
        if (typeFaceData != null) {
            typeFaceTxt.text = typeFaceData.name
            if (et_ost_text.tag == null || et_ost_text.tag != typeFaceData.id) {
                FontTypeUtils.getInstance().setTexTypeFace(
                    mContext, et_ost_text, typeFaceData.id!!
                )
            }
        } else {
            typeFaceTxt.text = findString(R.string.no_font_to_set)
        }
    }

    /**
     * With no fonts loaded the popup does not open.
     */
    private fun showTypeFacePopupWindow() {
        if (mTypefaceList.isNullOrEmpty()) {
            return
        }
        initTypeFaceRecycleView()
        // Popup height is 20 + 25 dp per row for up to three rows, e.g. two rows give 70 dp;
        // longer lists are capped at 95 dp.
        val maxHeight = if (mTypefaceList!!.size <= 3) {
            DensityUtils.dip2px(mContext, (20 + 25 * mTypefaceList!!.size).toFloat())
        } else {
            DensityUtils.dip2px(mContext, 95f)
        }
        // A new popup is built on each open, sized to the box's current width and shown 4 px to
        // the right of the box.
        typeFacePopupWindow =
            DropDownPopup(typeFace_popu, box_osd_typeface.getWidth(), maxHeight, true)
        typeFacePopupWindow.showAsDropDown(box_osd_typeface, 4, 0)
        typeFacePopupWindow.setOnDismissListener(object : DropDownPopup.MyDismissListener {
            override fun onDismiss() {
                showArrowAnim(false, typeFace_mostRightImg)
            }
        })
    }

    private fun initTypeFaceRecycleView() {
        // The popup layout and its list are inflated once and reused on later opens.
        if (rv_typeFace == null) {
            typeFace_popu = mContext.getLayoutInflater().inflate(R.layout.popu_list, null)
            rv_typeFace = typeFace_popu.findViewById(R.id.rv_content)
            val paddingEdge = DensityUtils.dip2px(mContext, 10f)
            rv_typeFace!!.setPadding(0, paddingEdge, 0, paddingEdge)
            val linearLayoutManager = LinearLayoutManager(mContext)
            rv_typeFace!!.setLayoutManager(linearLayoutManager)
        }
        // The adapter is rebuilt on each open from the current mTypefaceList, so a list received
        // later is shown.
        typeFaceAdapter = TypeFaceAdapter(R.layout.item_dropdown, mTypefaceList!!)
        typeFaceAdapter.setOnItemClickListener { adapter, _, position ->
            val itemToData = adapter.data[position] as OsdTypeFaceResData.TypeFaceItemData
            typeFaceItemData = itemToData
            // The font id, not the row position, is stored, which is what fillOstViews and
            // fillTypeFaceDats look up.
            mFontTypeIndex = itemToData.id!!
            typeFaceTxt.text = typeFaceItemData!!.name
            // Same tag check as fillOstViews: the font is applied unless the field's tag already
            // equals this id.
            if (!(et_ost_text.tag != null && et_ost_text.tag == typeFaceItemData!!.id)) {
                FontTypeUtils.getInstance()
                    .setTexTypeFace(
                        mContext, et_ost_text,
                        typeFaceItemData!!.id!!
                    )
            }
            // Dismissing also runs the dismiss listener, which rotates the arrow back.
            typeFacePopupWindow.dismiss()
        }
        rv_typeFace!!.setAdapter(typeFaceAdapter)
    }

    private fun showTextSpacePopupWindow() {
        initTextSpaceRecycleView()
        // The four fixed options exceed three rows, so this popup is 95 dp tall.
        val maxHeight = if (mTextSpaceList.size <= 3) {
            DensityUtils.dip2px(mContext, (20 + 25 * mTextSpaceList.size).toFloat())
        } else {
            DensityUtils.dip2px(mContext, 95f)
        }
        // As with the font popup, a new popup is built on each open, while the list view is
        // reused.
        textSpacePopupWindow = DropDownPopup(textSpace_popu, box_text_space.getWidth(), maxHeight, true)
        textSpacePopupWindow.showAsDropDown(box_text_space, 4, 0)
        textSpacePopupWindow.setOnDismissListener(object : DropDownPopup.MyDismissListener {
            override fun onDismiss() {
                showArrowAnim(false, textSpace_mostRightImg)
            }
        })
    }

    private fun initTextSpaceRecycleView() {
        // Inflated once; later opens only replace the adapter.
        if (rv_textSpace == null) {
            textSpace_popu = mContext.getLayoutInflater().inflate(R.layout.popu_list, null)
            rv_textSpace = textSpace_popu.findViewById(R.id.rv_content)
            val paddingEdge = DensityUtils.dip2px(mContext, 10f)
            rv_textSpace!!.setPadding(0, paddingEdge, 0, paddingEdge)
            val linearLayoutManager = LinearLayoutManager(mContext)
            rv_textSpace!!.setLayoutManager(linearLayoutManager)
        }
        textSpaceAdapter =
            DropDownAdapter(R.layout.item_dropdown, mTextSpaceDesList)
        // The row position picks the number from mTextSpaceList and the label from
        // mTextSpaceDesList, so the two lists must stay aligned.
        textSpaceAdapter.setOnItemClickListener { adapter, _, position ->
            mChartSpace = mTextSpaceList.get(position)
            // Applies the chosen spacing to the input field at once, e.g. 200 gives 1.0 em.
            et_ost_text.setLetterSpacing(((mChartSpace / 100.0) - 1).toFloat())
            val content: String = adapter.data[position] as String
            textSpaceTxt.text = content
            textSpacePopupWindow.dismiss()
        }
        rv_textSpace!!.setAdapter(textSpaceAdapter)
    }

    private fun showTextSpeedPopupWindow() {
        initTextSpeedRecycleView()
        val maxHeight = if (mTextSpeedList.size <= 3) {
            DensityUtils.dip2px(mContext, (20 + 25 * mTextSpeedList.size).toFloat())
        } else {
            DensityUtils.dip2px(mContext, 95f)
        }
        textSpeedPopupWindow =
            DropDownPopup(textSpeed_popu, box_text_speed.getWidth(), maxHeight, true)
        textSpeedPopupWindow.showAsDropDown(box_text_speed, 4, 0)
        textSpeedPopupWindow.setOnDismissListener(object : DropDownPopup.MyDismissListener {
            override fun onDismiss() {
                showArrowAnim(false, textSpeed_mostRightImg)
            }
        })
    }

    private fun initTextSpeedRecycleView() {
        if (rv_textSpeed == null) {
            textSpeed_popu = mContext.getLayoutInflater().inflate(R.layout.popu_list, null)
            rv_textSpeed = textSpeed_popu.findViewById(R.id.rv_content)
            val paddingEdge = DensityUtils.dip2px(mContext, 10f)
            rv_textSpeed!!.setPadding(0, paddingEdge, 0, paddingEdge)
            val linearLayoutManager = LinearLayoutManager(mContext)
            rv_textSpeed!!.setLayoutManager(linearLayoutManager)
        }
        textSpeedAdapter =
            DropDownAdapter(R.layout.item_dropdown, mTextSpeedList)
        // The row position is stored as the speed value, which is correct only while the list
        // stays "0" to "10" in order.
        textSpeedAdapter.setOnItemClickListener { _, _, position ->
            mSpeedValue = position
            textSpeedTxt.text = mSpeedValue.toString()
            // Choosing 0 turns alignment back on and restores the highlight for mAlignValue; any
            // other speed turns it off.
            setAlignClickAble(mSpeedValue == 0)
            setFontAlignState(mSpeedValue == 0)
            textSpeedPopupWindow.dismiss()
        }
        rv_textSpeed!!.setAdapter(textSpeedAdapter)
    }

    private fun showTextDirectionPopupWindow() {
        initTextDirectionRecycleView()
        val maxHeight = if (mTextDirectionList.size <= 3) {
            DensityUtils.dip2px(mContext, (20 + 25 * mTextDirectionList.size).toFloat())
        } else {
            DensityUtils.dip2px(mContext, 95f)
        }
        textDirectionPopupWindow =
            DropDownPopup(textDirection_popu, box_text_direction.getWidth(), maxHeight, true)
        textDirectionPopupWindow.showAsDropDown(box_text_direction, 4, 0)
        textDirectionPopupWindow.setOnDismissListener(object : DropDownPopup.MyDismissListener {
            override fun onDismiss() {
                showArrowAnim(false, textDirection_mostRightImg)
            }
        })
    }

    private fun initTextDirectionRecycleView() {
        if (rv_textDirection == null) {
            textDirection_popu = mContext.getLayoutInflater().inflate(R.layout.popu_list, null)
            rv_textDirection = textDirection_popu.findViewById(R.id.rv_content)
            val paddingEdge = DensityUtils.dip2px(mContext, 10f)
            rv_textDirection!!.setPadding(0, paddingEdge, 0, paddingEdge)
            val linearLayoutManager = LinearLayoutManager(mContext)
            rv_textDirection!!.setLayoutManager(linearLayoutManager)
        }
        textDirectionAdapter = DropDownAdapter(R.layout.item_dropdown, mTextDirectionList)
        // The row position becomes the direction value, so index 0 (right_to_left) sends 0.
        textDirectionAdapter.setOnItemClickListener { adapter, _, position ->
            val content: String = adapter.data[position] as String
            mDirectionValue = position
            textdDirectionTxt.text = content
            textDirectionPopupWindow.dismiss()
        }
        rv_textDirection!!.setAdapter(textDirectionAdapter)
    }

    /**
     * true plays the roate_down animation on open, false plays roate_up on dismiss.
     */
    private fun showArrowAnim(isOpen: Boolean, imageView: View) {
        if (isOpen) {
            val anim = AnimationUtils.loadAnimation(mContext, R.anim.roate_down)
            // fillAfter keeps the arrow in its end position after the animation instead of jumping
            // back.
            anim.fillAfter = true
            imageView.startAnimation(anim)
        } else {
            val anim = AnimationUtils.loadAnimation(mContext, R.anim.roate_up)
            anim.fillAfter = true
            imageView.startAnimation(anim)
        }
    }
}
