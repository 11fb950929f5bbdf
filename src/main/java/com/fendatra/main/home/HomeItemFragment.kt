/*
 * Shows one video wall as a scaled frame of draggable signal windows and OSD text and picture
 * overlays, and turns user edits into network requests. Wall geometry comes in wall-resolution
 * units and is multiplied by scaleW and scaleH to get view pixels; every outgoing rectangle
 * divides the view's pixel margins and size by the same factors to go back. getInstance stores the
 * wall in the arguments, getLayoutView reads them and inflates the frame, initView derives the
 * scale, and onResume registers with the parent HomeFragment and asks for windows, fonts and OSD
 * data. The fill, refresh, replace, move and style methods take parsed reply data and rebuild or
 * update child views, while the request methods only build request beans and hand them to
 * AppApplication.netWork.sendRequest with a Command.
 */
package com.fendatra.main.home

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.children
import com.fendatra.base.AppManager
import com.fendatra.base.fragment.BaseFragment
import com.fendatra.common.utils.DensityUtils
import com.fendatra.main.AppApplication
import com.fendatra.main.R
import com.fendatra.main.config.ViewSize
import com.fendatra.main.home.bean.SignChildNode
import com.fendatra.main.home.bean.SignSearchNode
import com.fendatra.main.home.view.OsdDragScaleView
import com.fendatra.main.home.view.ScreeFrameLayout
import com.fendatra.main.net.config.Command
import com.fendatra.main.net.config.DeviceAction
import com.fendatra.main.net.config.OsdOperateType
import com.fendatra.main.net.config.ResType
import com.fendatra.main.net.config.WindowStyleType
import com.fendatra.main.net.config.WindowType
import com.fendatra.main.net.message.ReplacedWindowMsg
import com.fendatra.main.net.response.EnumAllWallResData
import com.fendatra.main.net.response.PlanCommonResData
import com.fendatra.main.net.response.SignCommonResData
import com.fendatra.main.net.response.WallCommonResData
import com.fendatra.main.net.resquest.AbsRequest
import com.fendatra.main.net.resquest.BrightnessInfoReqData
import com.fendatra.main.net.resquest.CloseWindowReqData
import com.fendatra.main.net.resquest.EnumAllWallReqData
import com.fendatra.main.net.resquest.MoveWindowReqData
import com.fendatra.main.net.resquest.OpenWindowReqData
import com.fendatra.main.net.resquest.OsdInfoReqData
import com.fendatra.main.net.resquest.OsdPicByteReqData
import com.fendatra.main.net.resquest.OsdPicSetReqData
import com.fendatra.main.net.resquest.OsdTextSetReqData
import com.fendatra.main.net.resquest.OsdTypeFaceReqData
import com.fendatra.main.net.resquest.PlanToWallReqData
import com.fendatra.main.net.resquest.ReplaceSignalReqData
import com.fendatra.main.net.resquest.ScreenSwitchReqData
import com.fendatra.main.net.resquest.SetBrightnessReqData
import com.fendatra.main.net.resquest.ToTopReqData
import com.fendatra.main.net.shareddata.OsdInfoRecordData
import com.fendatra.main.net.shareddata.OsdPicData
import com.fendatra.main.net.shareddata.OsdTextData
import com.fendatra.main.net.shareddata.SpathroadData
import com.fendatra.main.net.shareddata.WindowData
import com.fendatra.main.net.shareddata.WndrectData
import com.fendatra.main.screenmatch.UIUtils
import com.fendatra.main.util.FontTypeUtils
import com.fendatra.main.util.SignUtil
import com.fendatra.main.util.argbIntoColor
import com.fendatra.main.view.LoadingDialog
import com.fendatra.main.view.MyDialog
import com.fendatra.main.view.OnBrightChangeListener
import com.fendatra.main.view.OnDialogClickListener
import com.fendatra.main.view.Toast
import com.bumptech.glide.Glide
import com.donkingliang.imageselector.ImageSelectorActivity
import java.io.File

/**
 * Description: 墙界面
 */
class HomeItemFragment : BaseFragment() {

    /**
     * Assigned in onResume from parentFragment; fillViewsByDatas and changeWindowStyle read it, so
     * calling them before the first onResume throws UninitializedPropertyAccessException.
     */
    lateinit var parent: HomeFragment

    /**
     * Row count of the wall, from the wall's row field; getLayoutView falls back to 1 when the
     * argument is missing.
     */
    var rowsCount = 2

    /**
     * Column count of the wall, from the wall's column field; getLayoutView falls back to 1 when
     * the argument is missing.
     */
    var colsCount = 2

    /**
     * Wall identifier sent as oid or wallid in requests; enumCurrentWallData, requestOsdInfoData
     * and requestTypefaceData send nothing when it is null or empty.
     */
    var wallId: String? = ""

    /**
     * Wall width in wall-resolution units and the divisor of scaleW; when it or wallheight is 0
     * the scale factors are not recomputed.
     */
    var wallwidth = 2

    /**
     * Wall height in wall-resolution units and the divisor of scaleH; 0 skips the scale
     * computation together with wallwidth.
     */
    var wallheight = 2

    /**
     * Whether brightness may be set for this wall; checkSupSetBrightness overwrites the default
     * from processUnit.
     */
    var supportSetBright = true

    /**
     * Oid of the wall's processing unit, null when the wall has no pro item; its first eight
     * characters decide supportSetBright.
     */
    var processUnit: String? = ""

    /**
     * Pixel size of the area the wall is drawn into, taken from UIUtils for ViewSize.screenInitW
     * and ViewSize.screenInitH in initView; the numerator of both scale factors.
     */
    var screenWidth = 0
    var screenHeight = 0
    var scaleW = 0.0 // 屏幕宽度与墙分辨率宽度之比
    var scaleH = 0.0 // 屏幕高度与墙分辨率高度之比

    companion object {
        /**
         * Packs the wall into the arguments under the same keys that getLayoutView reads and
         * reSetFragmentParam rewrites; the fields themselves keep their defaults until
         * getLayoutView copies the arguments in.
         */
        fun getInstance(wall: WallCommonResData.ItemBean2): HomeItemFragment {
            val fragment = HomeItemFragment()

            val bundle = Bundle()
            bundle.putString("wallId", wall.oid)
            bundle.putInt("rowsCount", wall.row)
            bundle.putInt("colsCount", wall.column)
            bundle.putInt("wallWidth", wall.wallwidth)
            bundle.putInt("wallHeight", wall.wallheight)
            bundle.putString("processUnit", wall.pro?.item?.oid)
            fragment.arguments = bundle
            return fragment
        }

    }

    /**
     * Returns -1 in place of a layout resource id; the view of this fragment is built in
     * getLayoutView instead.
     */
    override fun getLayoutId() = -1

    /**
     * Copies the arguments into the fields before inflating, because the frame's grid is styled
     * from colsCount and rowsCount right after; with no arguments the defaults (2 by 2, empty
     * wallId) stay. checkSupSetBrightness must follow the processUnit read, since it tests that
     * field.
     */
    override fun getLayoutView(): View {
        arguments?.run {
            rowsCount = getInt("rowsCount", 1)
            colsCount = getInt("colsCount", 1)
            wallId = getString("wallId", "")
            wallwidth = getInt("wallWidth")
            wallheight = getInt("wallHeight")
            processUnit = getString("processUnit", "")
            checkSupSetBrightness()
        }
        val view = layoutInflater.inflate(R.layout.view_screenframe, null) as ScreeFrameLayout
        view.setOutLookStyle(colsCount, rowsCount)
        return view
    }

    /**
     * Each resume re-registers with the parent and re-requests windows, fonts and OSD data, except
     * when the current activity is ImageSelectorActivity, in which case the whole refresh, parent
     * assignment included, is skipped.
     */
    override fun onResume() {
        super.onResume()
        Log.e("currentActivity", "=========="+AppManager.getInstance().currentActivity())
        if(AppManager.getInstance().currentActivity() !is ImageSelectorActivity){
            // A parentFragment that is not a HomeFragment makes this cast throw; the parent
            // receives this fragment and its frame before any of the three requests goes out.
            parent = parentFragment as HomeFragment
            parent.setFragmentItemState(this, mview as ScreeFrameLayout)
            parent.resetSetBrightBtn()
            enumCurrentWallData()
            requestTypefaceData()
            requestOsdInfoData()
        }
    }

    // 请求固定墙与图片路径的 OSD 图片数据，参数未使用
    private fun getOsdPicByteData(name: String, wailId: String) {
        val uri = "/data/OSDImage/17110892087204.png"
        if (uri.isEmpty()) {
            return
        }
        // Shows the processing dialog with 10000 passed as its limit, then sends
        // COMMAND_GET_DEVICE_IMAGE_DATA for the fixed wall and path; no reply handling for it
        // appears in this class.
        LoadingDialog.showLoading(mContext, layoutInflater, mContext.resources.getString(R.string.processing), 10000)
        val req = OsdPicByteReqData()
        val record = OsdPicByteReqData.OsdPicByteRecordData()
        record.wallid = "RT_WALL.2x2.72a4e94f-d1f0-11ee-a847-005056c00008"
        record.uri = uri
        req.record = record
        val request = AbsRequest(Command.COMMAND_GET_DEVICE_IMAGE_DATA, req)
        AppApplication.netWork.sendRequest(request, Command.COMMAND_GET_DEVICE_IMAGE_DATA)
    }

    /**
     * Derives view pixels per wall unit. For example, a 960-pixel-wide area and a wall 3840 units
     * wide give scaleW 0.25, so a window at left 1920 is drawn 480 pixels in. When either wall
     * dimension is 0 both factors keep their previous value, 0.0 on first run, and
     * fillViewsByDatas then reports wall_config_error instead of drawing.
     */
    override fun initView() {
        screenHeight = UIUtils.getInstance(mContext)!!.getHeight(ViewSize.screenInitH)
        screenWidth = UIUtils.getInstance(mContext)!!.getWidth(ViewSize.screenInitW)
        if(wallwidth!=0&&wallheight!=0){
            scaleW = screenWidth.toDouble() / wallwidth
            scaleH = screenHeight.toDouble() / wallheight
        }
    }

    /**
     * Switches the existing frame to another wall; the fields are updated first because resetView
     * is given the new colsCount and rowsCount.
     */
    fun reSetScreeFrameLayout(wall: WallCommonResData.ItemBean2) {
        reSetFragmentParam(wall)
        (mview as ScreeFrameLayout).resetView(colsCount, rowsCount)
    }

    /**
     * Replaces every wall field and recomputes the scale with the current screen size; a zero wall
     * dimension leaves the old factors in place. The arguments are rewritten with the same values
     * so that a later getLayoutView builds this wall rather than the one from getInstance.
     */
    fun reSetFragmentParam(wall: WallCommonResData.ItemBean2) {
        this.wallId = wall.oid
        this.rowsCount = wall.row
        this.colsCount = wall.column
        this.wallwidth = wall.wallwidth
        this.wallheight = wall.wallheight

        this.processUnit = wall.pro?.item?.oid
        if(wallwidth!=0&&wallheight!=0){
            scaleW = screenWidth.toDouble() / this.wallwidth
            scaleH = screenHeight.toDouble() / this.wallheight
        }

        // Does nothing when the fragment has no arguments bundle; the fields above are still
        // updated.
        arguments?.apply {
            putInt("rowsCount", wall.row)
            putInt("colsCount", wall.column)
            putString("wallId", wall.oid)
            putInt("wallWidth", wall.wallwidth)
            putInt("wallHeight", wall.wallheight)
            putString("processUnit", wall.pro?.item?.oid)
        }

    }

    /**
     * Allows brightness only when processUnit starts with "h.series": "h.series01" gives true,
     * "x.series01" gives false, and null, empty or anything shorter than eight characters gives
     * false before substring can throw.
     */
    private fun checkSupSetBrightness() {
        if (!processUnit.isNullOrEmpty() && processUnit!!.length >= 8) {
            if (processUnit!!.substring(0, 8) == "h.series") {
                supportSetBright = true
            } else {
                supportSetBright = false
            }
        } else {
            supportSetBright = false
        }
    }

    /**
     * Asks for every window on the current wall, with fullspath sent as the string "false"; the
     * reply's window list is the shape fillViewsByDatas iterates.
     */
    fun enumCurrentWallData() {
        if (TextUtils.isEmpty(wallId)) {
            return
        }
        val req = EnumAllWallReqData()
        val record = EnumAllWallReqData.RecordBean()
        val item = EnumAllWallReqData.ItemBean()
        item.fullspath = "false"
        item.oid = wallId
        record.item = item
        req.record = record
        val request = AbsRequest(Command.COMMAND_ENUM_ALL_WINDOW, req)
        AppApplication.netWork.sendRequest(request, Command.COMMAND_ENUM_ALL_WINDOW)
    }

    /**
     * OSD_TEXT_PIC asks for text and picture OSD in one call, matching the record
     * fillOsdViewByDatas reads, which carries both osdTextData and osdPicData.
     */
    private fun requestOsdInfoData() {
        if (TextUtils.isEmpty(wallId)) {
            return
        }
        val req = OsdInfoReqData()
        val record = OsdInfoReqData.RecordBean()
        record.wallid = wallId
        record.opt_type = OsdOperateType.OSD_TEXT_PIC
        req.record = record
        val request = AbsRequest(Command.COMMAND_GET_DEVICE_OSD, req)
        AppApplication.netWork.sendRequest(request, Command.COMMAND_GET_DEVICE_OSD)
    }

    /**
     * Unlike the other requests, the record here is the wallId string itself, not a bean.
     */
    private fun requestTypefaceData() {
        if (TextUtils.isEmpty(wallId)) {
            return
        }
        val req = OsdTypeFaceReqData()
        req.record = wallId
        val request = AbsRequest(Command.COMMAND_GET_DEVICE_FONT_LIST, req)
        AppApplication.netWork.sendRequest(request, Command.COMMAND_GET_DEVICE_FONT_LIST)
    }

    /**
     * Sign views are cleared before any are added, so the list replaces the windows shown. With
     * either scale factor at 0 nothing is drawn and a toast reports the wall configuration error;
     * a null list adds nothing. The parent's lock state is reset in every case.
     */
    fun fillViewsByDatas(
        enumAllWallResData: EnumAllWallResData,
        signCommonList: List<SignCommonResData.ItemBean2>?
    ) {
        val windowList = enumAllWallResData.record?.item?.listData?.list
        val screenView = mview as ScreeFrameLayout
        screenView.clearSignView()
        if ((scaleH > 0) && (scaleW > 0)) {
            windowList?.let {
                for (data in it) {
                    createDragView(screenView, data, signCommonList)
                }
            }
        } else {
            Toast.showToast(mContext, mContext!!.resources.getString(R.string.wall_config_error))
        }
        parent.reSetAllNotSelectLockState()
    }

    /**
     * Rebuilds both OSD overlays from one record: all OSD views are cleared, then the picture
     * overlay is added before the text overlay, so the text view is the later child of the frame.
     */
    fun fillOsdViewByDatas(
        osdInfoData: OsdInfoRecordData
    ) {
        val screenView = mview as ScreeFrameLayout
        val opt_type = osdInfoData.opt_type
        screenView.clearOsdView()

        val osdTextData = osdInfoData.osdTextData
        val osdPicData = osdInfoData.osdPicData
        var isShowPicOsd = false
        if (osdPicData != null) {
            // The picture is shown only when enabled and its image has a non-empty name; a null
            // enable throws here.
            isShowPicOsd = osdPicData.enable!! && !osdPicData.imageResData?.name.isNullOrEmpty()
        }

        osdPicData?.let {
            if (isShowPicOsd) {
                val osdPicView =
                    layoutInflater.inflate(R.layout.view_drag_scale_osd, null) as OsdDragScaleView
                osdPicView.bindOsdPicData(it)
                osdPicView.isPicOsd = true
                // Rect is converted like windows: width 400 units with scaleW 0.25 gives 100
                // pixels; Math.rint rounds halves to the even neighbour.
                val picWidth = Math.rint(it.width!! * scaleW).toInt()
                val picHeight = Math.rint(it.height!! * scaleH).toInt()
                val params = FrameLayout.LayoutParams(picWidth, picHeight)
                params.leftMargin = Math.rint(it.left!! * scaleW).toInt()
                params.topMargin = Math.rint(it.top!! * scaleH).toInt()
                val opacity = osdPicData.imageResData?.opacity
                // Opacity is a percentage: 50 becomes alpha 0.5 and 100 fully opaque; a null
                // opacity throws.
                osdPicView.osdPicView.alpha = (opacity!! / 100f)
                osdPicView.setRowsAndColsCount(screenView.colsCount, screenView.rowsCount)
                screenView.addOsdView(osdPicView, params)
                // A finished move or resize of the picture shows the processing dialog and sends
                // the new rectangle; other actions are ignored.
                osdPicView.setOnActionListener { action, view ->
                    if (action == OsdDragScaleView.ACTION_MOVE) {
                        LoadingDialog.showLoading(mContext, layoutInflater, mContext!!.resources.getString(R.string.processing), 10000)
                        requestPicOsdMoveOrScale(view)
                    }
                }
            }
        }
        osdTextData?.let {
            // A null enable throws; a disabled text overlay adds no view at all.
            val isShowTextOsd = it.enable!!
            if (isShowTextOsd) {
                val osdTextView =
                    layoutInflater.inflate(R.layout.view_drag_scale_osd, null) as OsdDragScaleView
                osdTextView.isPicOsd = false
                val textWidth = Math.rint(it.width!! * scaleW).toInt()
                val textHeight = Math.rint(it.height!! * scaleH).toInt()
                val params = FrameLayout.LayoutParams(textWidth, textHeight)
                osdTextView.bindOsdTextData(it)

                params.leftMargin = Math.rint(it.left!! * scaleW).toInt()
                params.topMargin = Math.rint(it.top!! * scaleH).toInt()
                val fontColorData = it.fontColorData
                val bgColorData = it.fontBgData!!.bgColorData
                with(osdTextView.osdTextView) {
                    // The typeface is loaded only when the view's tag is unset or differs from
                    // font_index, so an unchanged font is not applied again.
                    if (tag == null || tag != it.font_index) {
                        FontTypeUtils.getInstance().setTexTypeFace(mContext, this, it.font_index!!)
                    }
                    // space is a percentage of normal spacing: 100 gives letterSpacing 0, 150
                    // gives 0.5 and 80 gives -0.2; a null space counts as 100.
                    letterSpacing = ((it.space?.toDouble() ?: 100.0) / 100 - 1).toFloat()
                    text = it.text
                    bgColorData?.apply {
                        // Colour alpha arrives as 0 to 100 and is scaled to 0 to 255 with integer
                        // division, so 50 becomes 127; r, g and b are passed as they are.
                        osdTextView.setBackgroundColor(argbIntoColor(a!! * 255 / 100, r!!, g!!, b!!))
                    }
                    fontColorData?.apply {
                        setTextColor(argbIntoColor(a!! * 255 / 100, r!!, g!!, b!!))
                    }
                    // font_size is a percentage of the overlay's pixel height: height 40 with
                    // font_size 50 gives 20 pixels, converted to sp below because textSize is set
                    // in sp.
                    val textSizePx = params.height * it.font_size!! / 100

                    setFontSizePercent(it.font_size!!)
                    textSize = DensityUtils.px2sp(mContext, textSizePx.toFloat())
                    align = it.align!!
                    marqueeDirection = it.direction
                    // Speed is passed with scaleW and screenWidth, so the scroll rate is tied to
                    // the scaled wall width.
                    setScrollSpeed(it.speed!!, scaleW, screenWidth)
                }

                osdTextView.setRowsAndColsCount(screenView.colsCount, screenView.rowsCount)
                screenView.addOsdView(osdTextView, params)
                // Scrolling is started one second after the view is added to the frame.
                osdTextView.osdTextView.postDelayed({ osdTextView.osdTextView.startScroll() }, 1000)
                // Text moves send the new rectangle without showing the processing dialog, unlike
                // picture moves.
                osdTextView.setOnActionListener { action, view ->
                    if (action == OsdDragScaleView.ACTION_MOVE) {
                        requestTextOsdMoveOrScale(view)
                    }
                }
            }
        }
    }

    /**
     * Applies a change to one overlay kind. Only OSD_TEXT and OSD_PIC are handled; any other
     * opt_type, OSD_TEXT_PIC and null included, changes nothing. For the chosen kind an existing
     * view is updated, a missing one is created, and a disabled one is removed.
     */
    fun refreshOsdViewByDatas(
        osdInfoData: OsdInfoRecordData
    ) {
        val screenView = mview as ScreeFrameLayout
        val opt_type = osdInfoData.opt_type
        if (opt_type != null && opt_type == OsdOperateType.OSD_TEXT) {
            val osdTextData = osdInfoData.osdTextData
            // A null osdTextData counts as disabled; a null enable on present data throws.
            val isShowTextOsd = osdTextData?.let {
                it.enable!!
            } ?: false
            val textOsdView = screenView.getOsdTextView()
            if (isShowTextOsd) {
                if (textOsdView != null) {
                    osdTextData?.let {
                        // The reused view keeps the action listener it got when created; only its
                        // layout, bound data and text style are refreshed, and startScroll is
                        // posted again.
                        val params = textOsdView.layoutParams as FrameLayout.LayoutParams
                        textOsdView.isPicOsd = false
                        val textWidth = Math.rint(it.width!! * scaleW).toInt()
                        val textHeight = Math.rint(it.height!! * scaleH).toInt()

                        params.width = textWidth
                        params.height = textHeight
                        params.leftMargin = Math.rint(it.left!! * scaleW).toInt()
                        params.topMargin = Math.rint(it.top!! * scaleH).toInt()
                        textOsdView.layoutParams = params
                        textOsdView.bindOsdTextData(it)
                        val fontColorData = it.fontColorData
                        val bgColorData = it.fontBgData!!.bgColorData
                        with(textOsdView.osdTextView) {
                            if (tag == null || tag != it.font_index) {
                                FontTypeUtils.getInstance().setTexTypeFace(mContext, this, it.font_index!!)
                            }
                            letterSpacing = ((it.space?.toDouble() ?: 100.0) / 100 - 1).toFloat()
                            text = it.text
                            bgColorData?.apply {
                                textOsdView.setBackgroundColor(argbIntoColor(a!! * 255 / 100, r!!, g!!, b!!))
                            }
                            fontColorData?.apply {
                                setTextColor(argbIntoColor(a!! * 255 / 100, r!!, g!!, b!!))
                            }
                            val textSizePx = params.height * it.font_size!! / 100

                            setFontSizePercent(it.font_size!!)
                            textSize = DensityUtils.px2sp(mContext, textSizePx.toFloat())
                            align = it.align!!
                            marqueeDirection = it.direction
                            setScrollSpeed(it.speed!!, scaleW, screenWidth)
                        }
                        textOsdView.setRowsAndColsCount(screenView.colsCount, screenView.rowsCount)
                        textOsdView.osdTextView.postDelayed({ textOsdView.osdTextView.startScroll() }, 1000)
                    }
                } else {
                    // Built the same way as the text overlay in fillOsdViewByDatas, and added with
                    // its own move listener.
                    osdTextData?.let {
                        //add
                        val osdTextView =
                            layoutInflater.inflate(R.layout.view_drag_scale_osd, null) as OsdDragScaleView
                        val textWidth = Math.rint(it.width!! * scaleW).toInt()
                        val textHeight = Math.rint(it.height!! * scaleH).toInt()
                        val params = FrameLayout.LayoutParams(textWidth, textHeight)
                        osdTextView.isPicOsd = false
                        osdTextView.bindOsdTextData(it)

                        params.leftMargin = Math.rint(it.left!! * scaleW).toInt()
                        params.topMargin = Math.rint(it.top!! * scaleH).toInt()
                        val fontColorData = it.fontColorData
                        val bgColorData = it.fontBgData!!.bgColorData
                        with(osdTextView.osdTextView) {
                            if (tag == null || tag != it.font_index) {
                                FontTypeUtils.getInstance().setTexTypeFace(mContext, this, it.font_index!!)
                            }
                            letterSpacing = ((it.space?.toDouble() ?: 100.0) / 100 - 1).toFloat()
                            text = it.text
                            bgColorData?.apply {
                                osdTextView.setBackgroundColor(argbIntoColor(a!! * 255 / 100, r!!, g!!, b!!))
                            }
                            fontColorData?.apply {
                                setTextColor(argbIntoColor(a!! * 255 / 100, r!!, g!!, b!!))
                            }
                            val textSizePx = params.height * it.font_size!! / 100
                            setFontSizePercent(it.font_size!!)
                            textSize = DensityUtils.px2sp(mContext, textSizePx.toFloat())
                            align = it.align!!
                            marqueeDirection = it.direction
                            setScrollSpeed(it.speed!!, scaleW, screenWidth)
                        }

                        osdTextView.setRowsAndColsCount(screenView.colsCount, screenView.rowsCount)
                        screenView.addOsdView(osdTextView, params)
                        osdTextView.osdTextView.postDelayed({ osdTextView.osdTextView.startScroll() }, 1000)
                        osdTextView.setOnActionListener { action, view ->
                            if (action == OsdDragScaleView.ACTION_MOVE) {
                                requestTextOsdMoveOrScale(view)
                            }
                        }
                    }
                }
            } else {
                // Removal happens only when a text view exists; a disabled overlay with no view
                // needs nothing.
                if (textOsdView != null) {
                    //remove
                    screenView.removeOsdView(textOsdView)
                }
            }
        } else if (opt_type != null && opt_type == OsdOperateType.OSD_PIC) {
            val osdPicData = osdInfoData.osdPicData
            // isShowPicOsd being true implies osdPicData is non-null, which the osdPicData!! calls
            // below depend on.
            val isShowPicOsd =
                osdPicData != null && osdPicData.enable!! && !osdPicData.imageResData?.name.isNullOrEmpty()
            val picOsdView = screenView.getOsdPicView()
            if (isShowPicOsd) {
                if (picOsdView != null) {
                    // The existing picture view is resized and rebound in place and keeps the
                    // listener set when it was created.
                    val params = picOsdView.layoutParams as FrameLayout.LayoutParams
                    picOsdView.bindOsdPicData(osdPicData!!)
                    picOsdView.isPicOsd = true
                    params.width = Math.rint(osdPicData.width!! * scaleW).toInt()
                    params.height = Math.rint(osdPicData.height!! * scaleH).toInt()
                    params.leftMargin = Math.rint(osdPicData.left!! * scaleW).toInt()
                    params.topMargin = Math.rint(osdPicData.top!! * scaleH).toInt()
                    picOsdView.layoutParams = params

                    val opacity = osdPicData.imageResData?.opacity
                    picOsdView.osdPicView.alpha = (opacity!! / 100f)
                    picOsdView.setRowsAndColsCount(screenView.colsCount, screenView.rowsCount)

                } else {
                    val osdPicView =
                        layoutInflater.inflate(R.layout.view_drag_scale_osd, null) as OsdDragScaleView
                    osdPicView.bindOsdPicData(osdPicData!!)
                    osdPicView.isPicOsd = true
                    val picWidth = Math.rint(osdPicData.width!! * scaleW).toInt()
                    val picHeight = Math.rint(osdPicData.height!! * scaleH).toInt()
                    val params = FrameLayout.LayoutParams(picWidth, picHeight)
                    params.leftMargin = Math.rint(osdPicData.left!! * scaleW).toInt()
                    params.topMargin = Math.rint(osdPicData.top!! * scaleH).toInt()
                    val opacity = osdPicData.imageResData?.opacity
                    osdPicView.osdPicView.alpha = (opacity!! / 100f)
                    osdPicView.setRowsAndColsCount(screenView.colsCount, screenView.rowsCount)
                    screenView.addOsdView(osdPicView, params)

                    // Moves of a picture overlay created here send the new rectangle without the
                    // processing dialog shown by the one from fillOsdViewByDatas.
                    osdPicView.setOnActionListener { action, view ->
                        if (action == OsdDragScaleView.ACTION_MOVE) {
                            requestPicOsdMoveOrScale(view)
                        }
                    }
                }

            } else {
                if (picOsdView != null) {
                    //remove
                    screenView.removeOsdView(picOsdView)
                }
            }
        }
    }

    /**
     * Loads the file into the first child OsdDragScaleView flagged as a picture overlay and stops
     * there; with no such child nothing is loaded. The log line records whether the file exists
     * and its length.
     */
    fun showOsdImageFromFile(path:String){
        val file = File(path)
        Log.e("setOsdImagePath", "====="+path+ "==="+file.exists()+"======"+file.length())
        val screenView = mview as ScreeFrameLayout
        if(screenView.childCount>0){
            for (view in screenView.children) {
                if (view is OsdDragScaleView) {
                    if(view.isPicOsd){
                        Glide.with(mContext).load(file).into(view.osdPicView)
                        break
                    }
                }
            }
        }
    }

    /**
     * Same search as showOsdImageFromFile, but Glide loads from a content or file Uri.
     */
    fun showOsdImageFromLocalUri(uri:Uri){
        Log.e("setOsdImagePath", "====="+uri+ "==="+uri)
        val screenView = mview as ScreeFrameLayout
        if(screenView.childCount>0){
            for (view in screenView.children) {
                if (view is OsdDragScaleView) {
                    if(view.isPicOsd){
                        Glide.with(mContext).load(uri).into(view.osdPicView)
                        break
                    }
                }
            }
        }
    }

    /**
     * The image arrives as Base64 text decoded with NO_WRAP, which expects no line breaks;
     * icon_plan is shown while Glide loads the bytes into the first picture overlay.
     */
    fun showOsdImageFromNet(data:String?){
        val screenView = mview as ScreeFrameLayout
        if(screenView.childCount>0){
            for (view in screenView.children) {
                if (view is OsdDragScaleView) {
                    if(view.isPicOsd){
                        Glide.with(mContext).load(Base64.decode(data, Base64.NO_WRAP)).placeholder(R.drawable.icon_plan).into(view.osdPicView)
                        break
                    }
                }
            }
        }
    }

    /**
     * Turns one window from the wall into a draggable, resizable view. Windows missing wndrect or
     * srcData, or whose style lacks the WNDSTYLE_SHOW bit, are skipped; a null style throws.
     */
    fun createDragView(
        v: ScreeFrameLayout,
        item: WindowData,
        signCommonList: List<SignCommonResData.ItemBean2>?
    ) {
        val wndrect = item.wndrect
        val srcData = item.spathroad?.item?.srcData
        if (wndrect != null && srcData != null) {
            if ((item.style!! and WindowStyleType.WNDSTYLE_SHOW) > 0) {
                val dragView =
                    layoutInflater.inflate(R.layout.view_drag_scale, null) as NewDragScaleView
                // Pixel size and margins come from the wall rect times the scale factors; with
                // scaleW 0.25, width 1920 becomes 480 pixels.
                val dragWidth = Math.rint(wndrect.width!! * scaleW).toInt()
                val dragHeight = Math.rint(wndrect.height!! * scaleH).toInt()
                val params = FrameLayout.LayoutParams(dragWidth, dragHeight)
                dragView.setOnlyDrag(false) //可以缩放

                dragView.isClickable = true
                params.leftMargin = Math.rint(wndrect.left!! * scaleW).toInt()
                params.topMargin = Math.rint(wndrect.top!! * scaleH).toInt()

                dragView.setContentRes(R.drawable.sign_default)
                // The view keeps both forms of its position: the pixel origin here and the
                // wall-unit rect in setMLocation below.
                dragView.recodeOriginLocation(params.leftMargin, params.topMargin)
                val signId = srcData.oid
                setNameAndPtzFromSignList(dragView, signId, signCommonList)
                dragView.setMSignTag(
                    SignUtil.getTypeTagByName(item.spathroad?.item?.srcData?.channeloutput.toString()))
                dragView.mSignType =
                    item.spathroad?.item?.srcData?.channeloutput.toString()
                dragView.setMLocation(
                    wndrect.left!!,
                    wndrect.top!!,
                    wndrect.width!!,
                    wndrect.height!!
                )
                // The frame's rowsCount holds the wall's columns (setOutLookStyle), so the two swap back here.
                dragView.setRowsAndColsCount(v.colsCount, v.rowsCount)
                v.addSignView(dragView, params)
                dragView.handleId = item.handle
                dragView.signalId = signId
                dragView.windowBean = item
                // Locked only when every bit of WNDSTYLE_LOCKED is set in style.
                val isLock = (item.style!! and WindowStyleType.WNDSTYLE_LOCKED) == WindowStyleType.WNDSTYLE_LOCKED
                dragView.setLocked(isLock) //锁定影响

                val startMsg = "start"
                // An echo carrying "start" is requested for each created window, keyed by its
                // signal id; a null signal id throws here.
                AppApplication.netWork.requestEcho(signId!!, startMsg)

                // Drag or resize sends the new rect and refreshes the parent's full-screen state;
                // remove closes only this window; press lets the parent check the camera and reset
                // other windows; click resets selection only if the view was already selected
                // before the press.
                dragView.setOnActionListener { action, view ->
                    if (action == NewDragScaleView.ACTION_MOVE) {
                        requestMoveWindow(view)
                        (parentFragment as HomeFragment).refreshFullScreenState(view)
                    } else if (action == NewDragScaleView.ACTION_REMOVE) {
                        requestCloseWindow(view.handleId!!, false)
                    }else if(action == NewDragScaleView.ACTION_DOWN){
                        (parentFragment as HomeFragment).checkCameraDisplay(dragView)
                        (parentFragment as HomeFragment).resetChildrenState(dragView)
                    } else if(action == NewDragScaleView.ACTION_CLICK){
                        if(view.isSelectPreDown){
                            (parentFragment as HomeFragment).resetSelectState(dragView)
                        }
                    }
                }
                dragView.setOnClickListener {
                    // Locked windows ignore clicks. Two clicks within DOUBLE_CLICK_TIME_RANGE of
                    // each other pass this window to doubleClickDragView; lastClickTime is updated
                    // on every unlocked click.
                    if (!dragView.isLock) {
                        if ((System.currentTimeMillis() - dragView.lastClickTime) < dragView.DOUBLE_CLICK_TIME_RANGE) {
                            //双击放大信号
                            (parentFragment as HomeFragment).doubleClickDragView(dragView)
                        }
                        dragView.lastClickTime = System.currentTimeMillis()
                    }
                }
            }
        }
    }

    /**
     * Rebinds an existing window view to a new signal without moving it: the view whose handleId
     * equals the reply's handle gets the new name, PTZ flag, type tag and window bean, then the
     * parent resets its camera view. Only the first match is changed; an empty handle or no match
     * does nothing.
     */
    fun replaceDragView(
        screenView: ScreeFrameLayout,
        record: ReplacedWindowMsg.WallRecordData?,
        signCommonList: List<SignCommonResData.ItemBean2>?
    ) {
        val childCount = screenView.childCount
        val signId = record?.window?.spathroad?.item?.srcData?.oid
        val handleId = record?.window?.handle
        if ((childCount > 0) && !handleId.isNullOrEmpty()) {
            for (view in screenView.children) {
                if (view is NewDragScaleView) {
                    if (view.handleId == handleId) {
                        setNameAndPtzFromSignList(view, signId, signCommonList)
                        view.setMSignTag(
                            SignUtil.getTypeTagByName(record?.window?.spathroad?.item?.srcData?.channeloutput.toString()))
                        view.mSignType = record?.window?.spathroad?.item?.srcData?.channeloutput.toString()
                        view.signalId = signId
                        // record cannot be null here because a non-empty handleId was read from
                        // it.
                        view.windowBean = record!!.window
                        (parentFragment as HomeFragment).resetCameraView()
                        return
                    }
                }
            }
        }
    }

    /**
     * Looks up the signal by oid and copies its name and PTZ flag to the view; the first match
     * wins. The comparison is case-sensitive, and a null signalId matches only a null oid.
     */
    private fun setNameAndPtzFromSignList(
        view: NewDragScaleView,
        signalId: String?,
        signCommonList: List<SignCommonResData.ItemBean2>?
    ) {
        signCommonList?.run {
            if (!this.isNullOrEmpty()) {
                for (bean in this) {
                    if (signalId.equals(bean.oid, false)) {
                        view.mSignName = bean.name!!
                        view.setPIZ(bean.PTZ)
                        return
                    }
                }
            }
        }
        // Reached when the list is null, empty or has no match: PTZ is turned off and the name
        // shows the unknow_name string.
        view.setPIZ(false)
        view.mSignName = mContext.resources.getString(R.string.unknow_name)
    }

    /**
     * Applies a wall-unit rect reported for an existing window: pixels are derived as in
     * createDragView, the view's stored rect and origin are updated, and its window bean gets the
     * new wndrect. A selected window also resyncs the parent's full-screen view.
     */
    fun moveDragView(dragView: NewDragScaleView, wndrect: WndrectData) {
        val dragWidth = Math.rint(wndrect.width!! * scaleW).toInt()
        val dragHeight = Math.rint(wndrect.height!! * scaleH).toInt()
        val params = FrameLayout.LayoutParams(dragWidth, dragHeight)
        params.leftMargin = Math.rint(wndrect.left!! * scaleW).toInt()
        params.topMargin = Math.rint(wndrect.top!! * scaleH).toInt()
        dragView.setMLocation(wndrect.left!!, wndrect.top!!, wndrect.width!!, wndrect.height!!)
        dragView.layoutParams = params
        dragView.recodeOriginLocation(params.leftMargin, params.topMargin)

        dragView.windowBean?.let { it.wndrect = wndrect }

        if (dragView.mSelected) {
            (parentFragment as HomeFragment).synchronizeFullScreen(dragView)
        }
    }

    /**
     * Applies style bits to a window view. WNDSTYLE_TOP brings the window forward and then the OSD
     * above it, so overlays stay on top of windows. The lock is applied before a missing
     * WNDSTYLE_SHOW removes the view from the frame.
     */
    fun changeWindowStyle(screenView: ScreeFrameLayout, dragView: NewDragScaleView, style: Int) {
        val isTop = ((style and WindowStyleType.WNDSTYLE_TOP) == WindowStyleType.WNDSTYLE_TOP)
        val isVisable = ((style and WindowStyleType.WNDSTYLE_SHOW) == WindowStyleType.WNDSTYLE_SHOW)
        val isLock =
            ((style and WindowStyleType.WNDSTYLE_LOCKED) == WindowStyleType.WNDSTYLE_LOCKED)
        if (isTop) {
            dragView.bringToFront()
            screenView.bingOsdToFront()
        }
        dragView.setLocked(isLock) //锁定影响

        if (!isVisable) {
            screenView.removeSignView(dragView)
        }

        // A selected window passes its lock to the parent; for an unselected one the parent's lock
        // state is reset only when no window is selected.
        if (dragView.mSelected) {
            parent.resetLockState(isLock)
        } else {
            val selectedDragView = parent.getSelectDragView()
            if (selectedDragView == null) {
                parent.reSetAllNotSelectLockState()
            }
        }
    }

    fun showBrightnessDialog(value: String?) {
        MyDialog.showSetBrightnessDialog(
            mContext,
            value,
            object : OnBrightChangeListener {
                override fun onValueChange(value: Int) {
                    // Every value change reported by the dialog sends its own request, with the
                    // fragment's wallId.
                    requestSetBrightness(value.toString(), wallId)
                }

            })
    }

    //拖拽、resize（移动窗口到某区域）
    fun requestMoveWindow(view: NewDragScaleView) {
        // Converts the view's pixel layout back to wall units: leftMargin 480 with scaleW 0.25
        // gives left 1920; the window is identified by its handle and the wall by wallId.
        val params = view.layoutParams as FrameLayout.LayoutParams

        val req = MoveWindowReqData()
        val record = MoveWindowReqData.RecordBean()
        val item = MoveWindowReqData.ItemBean1()
        val window = MoveWindowReqData.WindowBean()
        val itemWindow = MoveWindowReqData.ItemBean2()
        itemWindow.left = Math.rint(params.leftMargin / scaleW).toInt()
        itemWindow.top = Math.rint(params.topMargin / scaleH).toInt()
        itemWindow.width = Math.rint(params.width / scaleW).toInt()
        itemWindow.height = Math.rint(params.height / scaleH).toInt()
        itemWindow.handle = view.handleId
        item.oid = wallId
        window.item = itemWindow
        item.window = window
        record.item = item
        req.record = record

        val request = AbsRequest(Command.COMMAND_MOVE_WINDOW, req)
        AppApplication.netWork.sendRequest(request, Command.COMMAND_MOVE_WINDOW)
    }

    // isAllWindow 为 true 时 wallDesktopmode 为 "2"，关闭墙上所有窗口；否则为 "0"，只关闭 handleId 对应的窗口
    fun requestCloseWindow(handleId: String, isAllWindow: Boolean) {
        val req = CloseWindowReqData()
        val record = CloseWindowReqData.RecordBean()
        val item = CloseWindowReqData.ItemBean1()
        val window = CloseWindowReqData.WindowBean()
        if (isAllWindow) {
            item.oid = wallId
            item.WallDesktopmode = "2"
        } else {
            window.item = handleId
            item.WallDesktopmode = "0"
            item.window = window
        }
        // wallId is set as oid in both modes, so the assignment in the all-window branch is
        // repeated here; force is always false.
        item.oid = wallId
        item.force = false
        record.item = item
        req.record = record

        val request = AbsRequest(Command.COMMAND_CLOSE_WINDOW, req)
        AppApplication.netWork.sendRequest(request, Command.COMMAND_CLOSE_WINDOW)
    }

    /**
     * Asks for confirmation first; the power request is sent only when the dialog reports
     * CHESE_OK.
     */
    fun requestScreenSwitch(isOn: Boolean) {
        val text = if (isOn) R.string.sure_open_screen else R.string.sure_close_screen
        MyDialog.showSureDialog(mContext, text, object : OnDialogClickListener {
            override fun onClick(position: Int) {
                if (position == MyDialog.CHESE_OK) {
                    LoadingDialog.showLoading(mContext, layoutInflater, mContext!!.resources.getString(R.string.processing), 10000)
                    val req = ScreenSwitchReqData()
                    val record = ScreenSwitchReqData.RecordBean()
                    record.oid = wallId
                    record.action =
                        if (isOn) DeviceAction.DVS_POWER_CHANNEL_ON else DeviceAction.DVS_POWER_CHANNEL_OFF
                    req.record = record

                    val request = AbsRequest(Command.COMMAND_LED_POWER, req)
                    AppApplication.netWork.sendRequest(request, Command.COMMAND_LED_POWER)
                }
            }

        })

    }

    /**
     * Sends one option, operateType as its oid with value, for a single window; an empty or null
     * handle sends nothing, and value defaults to 0.
     */
    fun requestSetWindowOptions(
        handleId: String?,
        operateType: String,
        value: Long? = 0L
    ) {
        if (handleId.isNullOrEmpty()) {
            return
        }
        val req = ToTopReqData()
        val record = ToTopReqData.RecordBean()
        val optionBean = ToTopReqData.OptionBean()

        optionBean.oid = operateType
        optionBean.value = value
        record.option = optionBean
        record.handle = handleId
        record.wallid = wallId
        req.record = record

        val request = AbsRequest(Command.COMMAND_SET_WINDOW_OPTION, req)
        AppApplication.netWork.sendRequest(request, Command.COMMAND_SET_WINDOW_OPTION)
    }

    /**
     * Opens a new window for a dragged signal at the given pixel layout. The item must be a
     * SignCommonResData.ItemBean2, SignChildNode or SignSearchNode; each supplies oid, matrix
     * input and output for the same request.
     */
    fun requestSignalJumpToWall(params: FrameLayout.LayoutParams, signDataItem: Any?) {
        val req = when (signDataItem) {
            is SignCommonResData.ItemBean2 -> {
                //调接口到电视墙
                createReqSignalToWall(
                    params,
                    signDataItem.oid,
                    signDataItem.matrixInport,
                    signDataItem.output
                )
            }
            is SignChildNode ->{
                createReqSignalToWall(
                    params,
                    signDataItem.oid,
                    signDataItem.matrixInport,
                    signDataItem.output
                )
            }
            else -> {
                // Any other type, null included, fails this cast and throws.
                val node = signDataItem as SignSearchNode
                //调接口到电视墙
                createReqSignalToWall(
                    params,
                    node.oid,
                    node.matrixInport,
                    node.output
                )
            }
        }
        val request = AbsRequest(Command.COMMAND_CREATE_WINDOW, req)
        AppApplication.netWork.sendRequest(request, Command.COMMAND_CREATE_WINDOW)
    }

    /**
     * Replaces the signal in the window with the given handle, keeping the given pixel layout; the
     * item types accepted are the same three as in requestSignalJumpToWall, and only their oid is
     * used.
     */
    fun requestSignalReplaceOnWall(
        handle: String,
        params: FrameLayout.LayoutParams,
        signDataItem: Any?
    ) {
        val req = when (signDataItem) {
            is SignCommonResData.ItemBean2 -> {
                //调接口到电视墙
                replaceSignalOnWall(handle, params, signDataItem.oid)
            }
            is SignChildNode ->{
                replaceSignalOnWall(handle, params, signDataItem.oid)
            }
            else -> {
                val node = signDataItem as SignSearchNode
                //调接口到电视墙
                replaceSignalOnWall(handle, params, node.oid)
            }
        }
        val request = AbsRequest(Command.COMMAND_REPLACED_WINDOW, req)
        AppApplication.netWork.sendRequest(
            request,
            Command.COMMAND_REPLACED_WINDOW
        )
    }

    /**
     * Builds the replace request: the window keeps its handle and gets a new signal source by oid,
     * with the rect converted from pixels to wall units; unlike createReqSignalToWall no channel
     * or output is set.
     */
    private fun replaceSignalOnWall(
        handle: String,
        layoupParams: FrameLayout.LayoutParams,
        oid: String?
    ): ReplaceSignalReqData {
        val req = ReplaceSignalReqData()
        val record = ReplaceSignalReqData.RecordBean()

        val item1 = ReplaceSignalReqData.ItemBean1()
        val window = ReplaceSignalReqData.WindowBean()
        val itemWinData = ReplaceSignalReqData.WindowInfo()
        val spathroad = SpathroadData()
        val item = SpathroadData.ItemData()
        val srcData = SpathroadData.DevicetData()
        val wndrect = WndrectData()

        item1.oid = wallId
        itemWinData.handle = handle
        itemWinData.type = WindowType.WT_DSP
        itemWinData.spathroad = spathroad
        itemWinData.wndrect = wndrect

        srcData.type = ResType.RT_SIGNAL
        srcData.oid = oid
        wndrect.left = Math.rint(layoupParams.leftMargin / scaleW).toInt()
        wndrect.top = Math.rint(layoupParams.topMargin / scaleH).toInt()
        wndrect.width = Math.rint(layoupParams.width / scaleW).toInt()
        wndrect.height = Math.rint(layoupParams.height / scaleH).toInt()
        item.srcData = srcData
        spathroad.item = item

        window.item = itemWinData
        item1.window = window
        record.item = item1
        req.record = record

        return req
    }

    /**
     * Builds the open-window request: the signal source carries oid, matrix input as channel and
     * output as channeloutput, and the window rect is the pixel layout divided by the scale
     * factors.
     */
    private fun createReqSignalToWall(
        layoupParams: FrameLayout.LayoutParams,
        oid: String?,
        matrixInport: String?,
        output: String?
    ): OpenWindowReqData {
        val req = OpenWindowReqData()
        val record = OpenWindowReqData.RecordBean()

        val item1 = OpenWindowReqData.ItemBean1()
        val window = OpenWindowReqData.WindowBean()
        val itemWinData = OpenWindowReqData.WindowInfo()
        val spathroad = SpathroadData()
        val item = SpathroadData.ItemData()
        val srcData = SpathroadData.DevicetData()

        srcData.type = ResType.RT_SIGNAL
        srcData.oid = oid
        srcData.channel = matrixInport
        srcData.channeloutput = output
        item.srcData = srcData
        spathroad.item = item

        itemWinData.type = WindowType.WT_DSP
        // New windows are sent with WNDSTYLE_IGNORE as their style and desktop mode 0.
        itemWinData.style = WindowStyleType.WNDSTYLE_IGNORE
        itemWinData.WallDesktopmode = 0
        itemWinData.left = Math.rint(layoupParams.leftMargin / scaleW).toInt()
        itemWinData.top = Math.rint(layoupParams.topMargin / scaleH).toInt()
        itemWinData.width = Math.rint(layoupParams.width / scaleW).toInt()
        itemWinData.height = Math.rint(layoupParams.height / scaleH).toInt()
        itemWinData.spathroad = spathroad
        window.item = itemWinData

        item1.oid = wallId
        item1.window = window
        record.item = item1
        req.record = record

        return req
    }

    /**
     * Applies a plan by its oid alone; no wallId is sent with it, and the processing dialog is
     * shown first.
     */
    fun requestPlanJumpToWall(itemData: PlanCommonResData.ItemBean2) {
        LoadingDialog.showLoading(mContext, layoutInflater, mContext!!.resources.getString(R.string.processing), 10000)
        val req = PlanToWallReqData()
        val record = PlanToWallReqData.RecordBean()
        record.item = itemData.oid
        req.record = record

        val request = AbsRequest(Command.COMMAND_APPLY_MODE, req)
        AppApplication.netWork.sendRequest(request, Command.COMMAND_APPLY_MODE)
    }

    /**
     * Asks for the wall's device option with empty option and device beans; only wallid is filled.
     */
    fun requestBrightnessInfo() {
        val req = BrightnessInfoReqData()
        val record = BrightnessInfoReqData.RecordBean()
        record.wallid = wallId
        val option = BrightnessInfoReqData.OptionBean()
        val device = BrightnessInfoReqData.DeviceBean()
        record.option = option
        record.device = device
        req.record = record

        val request = AbsRequest(Command.COMMAND_GET_DEVICE_OPTION, req)
        AppApplication.netWork.sendRequest(request, Command.COMMAND_GET_DEVICE_OPTION)
    }

    // 设置亮度
    fun requestSetBrightness(value: String, wallId: String?) {
        val req = SetBrightnessReqData()
        val record = SetBrightnessReqData.RecordBean()
        val option = SetBrightnessReqData.OptionBean()
        val item = SetBrightnessReqData.ItemBean()
        val device = SetBrightnessReqData.DeviceBean()
        record.wallid = wallId
        item.value = value
        option.item = item
        record.option = option
        record.device = device
        req.record = record

        val request = AbsRequest(Command.COMMAND_SET_DEVICE_OPTION, req)
        AppApplication.netWork.sendRequest(request, Command.COMMAND_SET_DEVICE_OPTION)
    }

    /**
     * Sends the text overlay's new geometry: type 0 and the rect converted from pixels to wall
     * units are written into the view's bound text data, which then goes out as the request
     * record. A view without bound text data throws here.
     */
    private fun requestTextOsdMoveOrScale(osdTextView:OsdDragScaleView) {
        val req = OsdTextSetReqData()
        val record = OsdTextSetReqData.OsdInfoRecordData()
        record.wallid = wallId
        record.opt_type = OsdOperateType.OSD_TEXT
        val osdTextDat = osdTextView.osdTextDat
        osdTextDat!!.type = 0
        val params = osdTextView.layoutParams as FrameLayout.LayoutParams
        osdTextDat.left = Math.rint(params.leftMargin / scaleW).toInt()
        osdTextDat.top = Math.rint(params.topMargin / scaleH).toInt()
        osdTextDat.width = Math.rint(params.width / scaleW).toInt()
        osdTextDat.height = Math.rint(params.height / scaleH).toInt()

        record.osdTextData = osdTextDat
        req.record = record
        val request = AbsRequest(Command.COMMAND_SET_DEVICE_OSD, req)
        AppApplication.netWork.sendRequest(request, Command.COMMAND_SET_DEVICE_OSD)
    }

    /**
     * Sends the picture overlay's new geometry: the rect converted from pixels to wall units and
     * type 1 are written into the view's bound picture data before sending. A view without bound
     * picture data throws here.
     */
    private fun requestPicOsdMoveOrScale(osdPicView:OsdDragScaleView) {
        val req = OsdPicSetReqData()
        val record = OsdPicSetReqData.OsdInfoRecordData()
        record.wallid = wallId
        record.opt_type = OsdOperateType.OSD_PIC
        val osdPicData = osdPicView.osdPicData
        val params = osdPicView.layoutParams as FrameLayout.LayoutParams
        osdPicData!!.left = Math.rint(params.leftMargin / scaleW).toInt()
        osdPicData.top = Math.rint(params.topMargin / scaleH).toInt()
        osdPicData.width = Math.rint(params.width / scaleW).toInt()
        osdPicData.height = Math.rint(params.height / scaleH).toInt()

        osdPicData.type = 1
        record.osdPicData = osdPicData
        req.record = record
        val request = AbsRequest(Command.COMMAND_SET_DEVICE_OSD, req)
        AppApplication.netWork.sendRequest(request, Command.COMMAND_SET_DEVICE_OSD)
    }

}
