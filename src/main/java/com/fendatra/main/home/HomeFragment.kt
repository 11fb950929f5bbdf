/*
 * Runs the home screen of a display wall controller: a pager with one HomeItemFragment per wall, a
 * signal list shown either as a flat picture list or as a grouped tree, a horizontal plan strip,
 * and a toolbar that acts on the windows of the shown wall. Data comes in three ways: LiveDatabus
 * observers for server replies and change notices, java.util Observer updates pushed through
 * DataHandlerOberverable for window and sign events, and the static SocketService.picHandler for
 * echo frames. A drag from any list stores its item in currentDragData, and the drop listeners on
 * the current screen view and the preview panel read it back and ask currentItemFragment to send
 * the request. The observers and listeners use the views, adapters and lists built in initView,
 * and setFragmentItemState rebinds the toolbar and the wall drop target whenever another wall page
 * becomes current.
 */
package com.fendatra.main.home

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.util.Log
import android.view.DragEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.fendatra.base.fragment.BaseFragment
import com.fendatra.base.utils.XmlUtil
import com.fendatra.common.livedatabus.LiveDatabus
import com.fendatra.common.storage.MmkvHelper
import com.fendatra.main.AppApplication
import com.fendatra.main.R
import com.fendatra.main.SocketService
import com.fendatra.main.config.ApiConfig
import com.fendatra.main.config.ViewSize
import com.fendatra.main.home.adapter.PlanPicAdapter
import com.fendatra.main.home.adapter.SignCharAdapter
import com.fendatra.main.home.adapter.SignPicAdapter
import com.fendatra.main.home.bean.EchoData
import com.fendatra.main.home.bean.SignChildNode
import com.fendatra.main.home.bean.SignParentNode
import com.fendatra.main.home.bean.SignSearchNode
import com.fendatra.main.home.view.ScreeFrameLayout
import com.fendatra.main.login.CustomTextWatcher
import com.fendatra.main.login.LoginActivity
import com.fendatra.main.net.config.CameraAction
import com.fendatra.main.net.config.Command
import com.fendatra.main.net.config.ResType
import com.fendatra.main.net.config.SignType
import com.fendatra.main.net.config.WindowStyleType
import com.fendatra.main.net.message.AddPlanMsg
import com.fendatra.main.net.message.AddSignGroupMsg
import com.fendatra.main.net.message.AddSignMsg
import com.fendatra.main.net.message.AddWallMsg
import com.fendatra.main.net.message.ChangePlanMsg
import com.fendatra.main.net.message.ChangeSignGroupMsg
import com.fendatra.main.net.message.ChangeSignMsg
import com.fendatra.main.net.message.ChangeWallMsg
import com.fendatra.main.net.message.ChangeWindowStyleMsg
import com.fendatra.main.net.message.ClosePlanMsg
import com.fendatra.main.net.message.CloseSignGroupMsg
import com.fendatra.main.net.message.CloseSignMsg
import com.fendatra.main.net.message.CloseWallMsg
import com.fendatra.main.net.message.CloseWindowMsg
import com.fendatra.main.net.message.MoveSignMsg
import com.fendatra.main.net.message.MoveWindowMsg
import com.fendatra.main.net.message.OpenWindowMsg
import com.fendatra.main.net.message.ReplacedWindowMsg
import com.fendatra.main.net.response.AbsResponse
import com.fendatra.main.net.response.BrightnessInfoResData
import com.fendatra.main.net.response.EnumAllWallResData
import com.fendatra.main.net.response.MoveWindowResponse
import com.fendatra.main.net.response.OsdInfoResData
import com.fendatra.main.net.response.OsdInfoSetResData
import com.fendatra.main.net.response.OsdPicBytesResData
import com.fendatra.main.net.response.OsdTypeFaceResData
import com.fendatra.main.net.response.PlanCommonResData
import com.fendatra.main.net.response.SignCommonResData
import com.fendatra.main.net.response.SignGroupResData
import com.fendatra.main.net.response.SimpleResponse
import com.fendatra.main.net.response.WallCommonResData
import com.fendatra.main.net.resquest.AbsRequest
import com.fendatra.main.net.resquest.ControlCameraReqData
import com.fendatra.main.net.resquest.EnumAllResReqData
import com.fendatra.main.net.resquest.EnumGroupResReqData
import com.fendatra.main.net.resquest.OsdPicByteReqData
import com.fendatra.main.screenmatch.UIUtils
import com.fendatra.main.screenmatch.ViewCalculateUtil
import com.fendatra.main.util.ClickUtils
import com.fendatra.main.util.ErrorCodeUtils
import com.fendatra.main.util.FileUtil
import com.fendatra.main.util.ResponseStatusImp
import com.fendatra.main.util.SignUtil
import com.fendatra.main.view.CameraControlView
import com.fendatra.main.view.CustomNoTouchViewPager
import com.fendatra.main.view.HrospaceItemDecoration
import com.fendatra.main.view.LoadingDialog
import com.fendatra.main.view.MyDialog
import com.fendatra.main.view.OnDialogClickListener
import com.fendatra.main.view.OnDialogSavePlanListener
import com.fendatra.main.view.OnMdialogDismissListener
import com.fendatra.main.view.SearchBox
import com.fendatra.main.view.SwitchView
import com.fendatra.main.view.Toast
import com.fendatra.main.view.VerspaceItemDecoration
import com.fendatra.main.view.magicindictor.ColorTransitionPagerTitleView
import com.fendatra.main.view.magicindictor.CommonNavigator
import com.fendatra.main.view.magicindictor.CommonNavigatorAdapter
import com.fendatra.main.view.magicindictor.IPagerIndicator
import com.fendatra.main.view.magicindictor.IPagerTitleView
import com.fendatra.main.view.magicindictor.LinePagerIndicator
import com.fendatra.main.view.magicindictor.MagicIndicator
import com.fendatra.main.view.magicindictor.ViewPagerHelper
import java.io.File
import kotlinx.coroutines.runBlocking
import java.util.Observable
import java.util.Observer
import skin.support.content.res.SkinCompatVectorResources


class HomeFragment : BaseFragment(), View.OnClickListener, Observer {

    /**
     * One page per entry of mWallList, in the same order, so an index found by scanning mWallList
     * is also the page index for fragments and for cv_content; the wall lookups in update, the
     * plan jumps and the drop handler all rely on this pairing.
     */
    lateinit var fragments: ArrayList<HomeItemFragment>
    /**
     * Replaced as a whole by handleWallResDataResult with the list from the wall reply, and stays
     * empty until that reply arrives.
     */
    lateinit var mWallList: ArrayList<WallCommonResData.ItemBean2>
    /**
     * Wall view of the shown page, assigned only in setFragmentItemState; methods that run before
     * any page is shown either test isInitialized or run inside a try block.
     */
    lateinit var currentScreenView: ScreeFrameLayout

    /**
     * Set both by the pager's setPrimaryItem and by setFragmentItemState; it stays null until the
     * first page is shown, and most window requests in this class are sent through it with a safe
     * call, so they are skipped while it is null.
     */
    var currentItemFragment: HomeItemFragment? = null

    /**
     * Tree shown in the group tab: one SignParentNode per group with its child nodes.
     * handleSignGroupDataResult rebuilds it on a root group reply, and filterGroupSign puts it
     * back into the adapter when the search text is cleared.
     */
    var signGroupList: MutableList<BaseNode>? = null

    var planCommonList: MutableList<PlanCommonResData.ItemBean2>? = null
    /**
     * Full flat list of signals used by the picture tab and as the source for every search;
     * searches filter it into new lists and never change it.
     */
    var signCommonList: MutableList<SignCommonResData.ItemBean2>? = null

    /**
     * Pixel offsets filled by initRecycleViewOffset through the UIUtils screen match scaling.
     */
    var topOffset: Float = 0f

    var leftOffset: Float = 0f

    /**
     * Scale factors from UIUtils, set in initSignListView; initPreviewingViews and
     * initPlanListView read them, so initSignListView has to run first, which initView ensures.
     */
    var hScaleValue: Double = 0.0

    var wScaleValue: Double = 0.0

    /**
     * False until the group tab is opened for the first time; the first open sets it and sends the
     * root group request, and later opens only refilter the tree they already have.
     */
    private var hasRequestGroupSign = false

    /**
     * Cell indices written by setPointRectLocation, mRowIndex along x and mColIndex along y; they
     * are fields, so a point outside every cell keeps the indices from the previous drop.
     */
    var mRowIndex: Int = 0

    var mColIndex: Int = 0

    /**
     * Visible range of the picture list, read again for each echo frame so that only visible rows
     * get a new picture.
     */
    var firstVisibleIndex: Int = 0

    var lastVisibleIndex: Int = 0

    /**
     * Item being dragged. It can hold a SignCommonResData.ItemBean2, a SignChildNode, a
     * SignSearchNode or a PlanCommonResData.ItemBean2; the drop handlers check its type to choose
     * between a plan jump, a signal replace or jump, and a preview fill.
     */
    private var currentDragData: Any? = null

    private lateinit var ll_sign_empty: LinearLayout
    private lateinit var tv_sign_empty: TextView
    private lateinit var rv_signChar: RecyclerView
    private lateinit var iv_sign_char: ImageView
    private lateinit var rv_signPic: RecyclerView
    private lateinit var iv_sign_pic: ImageView

    private lateinit var tv_off: TextView
    private lateinit var tv_on: TextView
    private lateinit var tv_save: TextView
    private lateinit var tv_brightness: TextView
    lateinit var tv_fullscreen: TextView
    private lateinit var tv_osd: TextView
    private lateinit var tv_clear: TextView
    private lateinit var tv_lock: TextView
    private lateinit var tv_camera: TextView

    private lateinit var cv_content: CustomNoTouchViewPager
    private lateinit var tv_previewing_title: TextView
    private lateinit var tv_previewing_name: TextView
    private lateinit var tv_previewing_des: TextView
    private lateinit var iv_previewing_tag: ImageView
    private lateinit var iv_previewing_content: ImageView
    private lateinit var ll_previewing: LinearLayout

    private lateinit var cv_camera: CameraControlView
    private lateinit var switch_tog: SwitchView

    private lateinit var planPicAdapter: PlanPicAdapter
    private lateinit var signCharAdapter: SignCharAdapter
    private lateinit var signPicAdapter: SignPicAdapter
    private lateinit var rv_planPic: RecyclerView

    private lateinit var home_container: FrameLayout

    /**
     * Gates only the pictures drawn into wall windows by EchoHandler; the picture list and the
     * preview image are updated whatever its value.
     */
    var isOpenEcho = true

    private lateinit var tv_bottom_tips: TextView

    /**
     * Null until the first wall reply; after that initFragments reuses it and calls
     * notifyDataSetChanged instead of building a new one.
     */
    private var pageAdapter: FragmentPagerAdapter? = null
    private var titleAdapter: CommonNavigatorAdapter? = null
    private lateinit var commonNavigator: CommonNavigator

    private lateinit var tabLayout: MagicIndicator

    /**
     * Colour strings for the tab indicator and titles, set by initMagicIndectorColor from the
     * stored skin and parsed by the title adapter, so they have to be set before the navigator
     * builds its views.
     */
    private var tabIndictor = ""
    private var tabTextDefault = ""
    private var tabTextSelect = ""

    /**
     * supportEcho mirrors the last echoConnectState value. isReconnectEcho records that the user
     * turned the switch on while echo was down, so the next successful connection sends the echo
     * request again.
     */
    var supportEcho = true
    var isReconnectEcho = false

    /**
     * Search text used by both tabs, by the group reply handler and by the sign group notices to
     * decide whether the tree or search results are on screen.
     */
    private lateinit var box_search: SearchBox

    override fun onDestroy() {
        super.onDestroy()
        try {
            // deleteObservers clears the shared observable as a whole, so it also drops any other
            // observer that was added to it.
            DataHandlerOberverable.observerable.deleteObservers()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getLayoutId() = R.layout.fragment_home

    override fun initView() {
        // The handler is static on SocketService. It is replaced on every view init, so a
        // recreated fragment binds the handler to its own views.
        SocketService.picHandler = EchoHandler()
        // The order matters: initSignListView sets the scale values and the signal adapters that
        // later steps and the echo handler read, and the observer is added last, so update never
        // reaches a lateinit view that has not been set.
        initSignListView()
        initRecycleViewOffset()
        initOpearteMenuViews()
        initPreviewingViews()
        initPlanListView()
        initWallPager()
        registSkinChange()
        DataHandlerOberverable.observerable.addObserver(this)
    }

    /**
     * Pages come straight from the fragments list, so any change to that list has to be followed
     * by notifyDataSetChanged. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the shown page is
     * resumed, and the others stay started.
     */
    inner class FragmentPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount() = fragments.size

        override fun getItem(position: Int) = fragments[position]

        // Always recreate pages when the data set changes
        override fun getItemPosition(`object`: Any) = POSITION_NONE

        /**
         * Last object reported as primary, compared by identity to skip the repeated calls the
         * pager makes for the same page.
         */
        private var currentFragment: Fragment? = null

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            try {

                // The pager calls setPrimaryItem many times; the check makes the assignment run
                // only when the shown page changes.
                if (currentFragment !== `object`) {
                    currentFragment = `object` as Fragment
                    // Pages in this adapter are HomeItemFragment instances, so this cast holds,
                    // and any failure is caught and logged below.
                    currentItemFragment = currentFragment as HomeItemFragment?
                }
                super.setPrimaryItem(container, position, `object`)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun initData() {
        // The reply observers are registered before initRequestData sends the first resource
        // requests, and the notice observers follow.
        initRequestData()
        initMessageData()
    }

    override fun initListener() {
        iv_sign_pic.setOnClickListener(this)
        iv_sign_char.setOnClickListener(this)
        tv_on.setOnClickListener(this)
        tv_off.setOnClickListener(this)
        tv_save.setOnClickListener(this)
        tv_brightness.setOnClickListener(this)
        tv_fullscreen.setOnClickListener(this)
        tv_osd.setOnClickListener(this)
        tv_clear.setOnClickListener(this)
        tv_lock.setOnClickListener(this)
        tv_camera.setOnClickListener(this)
        switch_tog.setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
            override fun onCheckedChanged(view: SwitchView?, isChecked: Boolean) {
                // Turning the switch off tells the shown windows to stop echo at once; turning it
                // on only sets the flag here.
                operateFeedBack(isChecked)

                // When echo is reported as down, turning the switch on starts a reconnect, and the
                // echoConnectState observer then sends the echo request again once the connection
                // reports success.
                if (!supportEcho && isChecked) {
                    AppApplication.netWork.reConnectEcho()
                    isReconnectEcho = true
                }
            }
        })
        // Each direction sends speed 50 on a click and speed 10 on a long touch, while zoom has
        // only the click form; isStop is passed through, so the camera view can send a start and a
        // matching stop for one press.
        cv_camera.setOnActionListener(object : CameraControlView.OnActionListener {
            override fun onReduceClick(isStop: Boolean) {
                requestCameraControl(CameraAction.PTZ_ZOOM_DEC, cv_camera.mHandleId, 50, isStop)
            }

            override fun onAddClick(isStop: Boolean) {
                requestCameraControl(CameraAction.PTZ_ZOOM_ADD, cv_camera.mHandleId, 50, isStop)
            }

            override fun onLeftClick(isStop: Boolean) {
                requestCameraControl(CameraAction.PTZ_LEFT, cv_camera.mHandleId, 50, isStop)
            }

            override fun onLeftLongTouch(isStop: Boolean) {
                requestCameraControl(CameraAction.PTZ_LEFT, cv_camera.mHandleId, 10, isStop)
            }

            override fun onRightClick(isStop: Boolean) {
                requestCameraControl(CameraAction.PTZ_RIGHT, cv_camera.mHandleId, 50, isStop)
            }

            override fun onRightLongTouch(isStop: Boolean) {
                requestCameraControl(CameraAction.PTZ_RIGHT, cv_camera.mHandleId, 10, isStop)
            }

            override fun onUpClick(isStop: Boolean) {
                requestCameraControl(CameraAction.PTZ_UP, cv_camera.mHandleId, 50, isStop)
            }

            override fun onUpLongTouch(isStop: Boolean) {
                requestCameraControl(CameraAction.PTZ_UP, cv_camera.mHandleId, 10, isStop)
            }

            override fun onDownClick(isStop: Boolean) {
                requestCameraControl(CameraAction.PTZ_DOWN, cv_camera.mHandleId, 50, isStop)
            }

            override fun onDownLongTouch(isStop: Boolean) {
                requestCameraControl(CameraAction.PTZ_DOWN, cv_camera.mHandleId, 10, isStop)
            }
        })
    }

    /**
     * Receives window and sign events from DataHandlerOberverable. Window events reach only the
     * shown wall page, sign events update the signal lists, and any exception is logged so that
     * one bad message does not break later updates.
     */
    override fun update(o: Observable?, result: Any?) {
        try {
            if (result is OpenWindowMsg) {
                // Inside apply, this is the event's wall oid, and equals(item.oid, false) below is
                // a case-sensitive compare against each wall.
                result.record?.oid.apply {
                    if (mWallList.isEmpty() && TextUtils.isEmpty(this)){
                        return
                    }
                    // Starts at -1 and is raised before each compare, so it is the index of the
                    // matching wall in both mWallList and fragments.
                    var walltIndex = -1
                    for (item in mWallList) {
                        walltIndex++
                        if (equals(item.oid, false)) {
                            // A matching wall with no page yet, or a wall that is not the shown
                            // one, ends the update without drawing anything.
                            if (fragments.isEmpty() || fragments.size <= walltIndex) {
                                return
                            } else {
                                if (currentItemFragment == null || !equals(currentItemFragment?.wallId, false)) {
                                    return
                                }

                                // A window is only added to a page whose view exists; otherwise
                                // the event is dropped.
                                if (currentItemFragment!!.isViewInitialized) {
                                    currentItemFragment!!.createDragView(
                                        currentItemFragment!!.view as ScreeFrameLayout,
                                        result.record!!.window!!, signCommonList)
                                    // When the new window leaves no window selected, the lock
                                    // button is recomputed from the lock state of all windows.
                                    if (getSelectDragView() == null){
                                        reSetAllNotSelectLockState()
                                    }
                                }
                                return
                            }
                        }
                    }
                }

            } else if (result is CloseWindowMsg) {
                result.record?.oid.apply {
                    if (mWallList.isEmpty() && TextUtils.isEmpty(this)){
                        return
                    }
                    var walltIndex = -1
                    for (item in mWallList) {
                        walltIndex++
                        if (equals(item.oid, false)) {
                            if (fragments.isEmpty() || fragments.size <= walltIndex) {
                                return
                            } else {
                                if (!equals(currentItemFragment?.wallId, false)) {
                                    return
                                }
                                // The close is applied only when the event's wall is the shown
                                // one; the window to remove is the child whose handleId equals the
                                // event's handle.
                                var  drag = currentItemFragment?.view as ScreeFrameLayout
                                if (drag.childCount > 0)
                                    for (view in drag.children.iterator()){
                                        if (view is NewDragScaleView){
                                            var windowHandleId = result.record!!.handle
                                            if (!TextUtils.isEmpty(view.handleId) && view.handleId == windowHandleId){
                                                drag.removeSignView(view)

                                                // Read after the removal, so it reflects the windows
                                                // that remain.
                                                var isHave = getSelectDragView()

                                                // Closing the selected window also clears the camera
                                                // panel and the full screen button, since both
                                                // referred to that window; closing another window
                                                // only recomputes the lock button when nothing else
                                                // is selected.
                                                if (view.mSelected){
                                                    reSetAllNotSelectLockState()

                                                    if (tv_camera.isSelected){
                                                        resetCameraView()
                                                    }
                                                    if (tv_fullscreen.isSelected){
                                                        tv_fullscreen.isSelected = false
                                                    }
                                                }else{
                                                    if (isHave == null){
                                                        reSetAllNotSelectLockState()
                                                    }
                                                }
                                                break
                                            }
                                        }
                                    }
                                return
                            }
                        }
                    }
                }

            } else if (result is AddSignMsg) {
                // The default group title is passed in, so the helper can name the group it adds
                // the new sign to.
                HomeMessageHelper.getInstance().handleAddSignMsg(result,
                    signCommonList,
                    signPicAdapter,
                    ll_sign_empty,
                    hasRequestGroupSign,
                    signCharAdapter,
                    mContext.resources.getString(R.string.default_group)
                )

            } else if (result is CloseSignMsg) {
                handleCloseSignMsg(result)
            } else if (result is MoveSignMsg) {
                handleMoveSignMsg(result)
            } else if (result is MoveWindowMsg) {
                // Move and style changes are applied only to a visible page with a built view;
                // otherwise they are dropped and the page depends on its own later reload.
                if (currentItemFragment != null && currentItemFragment!!.isVisible
                    && currentItemFragment!!.isViewInitialized) {
                    HomeMessageHelper.getInstance().handleMoveWindowMsg(
                        result,
                        mWallList,
                        fragments,
                        currentItemFragment!!
                    )
                }
            } else if (result is ChangeWindowStyleMsg) {
                if (currentItemFragment != null && currentItemFragment!!.isVisible
                    && currentItemFragment!!.isViewInitialized) {
                    HomeMessageHelper.getInstance().handleChangeWindowStyleMsg(
                        result,
                        mWallList,
                        fragments,
                        currentItemFragment!!
                    )
                }
            } else if (result is ClosePlanMsg) {
                // Plan removal updates the plan strip and its bottom tip through the helper.
                HomeMessageHelper.getInstance().handleClosePlanMsg(result,
                    planCommonList,
                    planPicAdapter,
                    tv_bottom_tips)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 初始化消息数据
     */
    private fun initMessageData() {

        // A replaced window keeps its place on the wall; the same wall lookup as in update picks
        // the shown page, and replaceDragView redraws the window with the new signal.
        LiveDatabus.getInstance()
            .with("replacedWindowMsg", ReplacedWindowMsg::class.java)
            .observe(this) { msg: ReplacedWindowMsg ->
                try {
                    msg.record?.oid.apply {
                        if (mWallList.isEmpty() && TextUtils.isEmpty(this)){
                            return@observe
                        }
                        var walltIndex = -1
                        for (item in mWallList) {
                            walltIndex++
                            if (equals(item.oid, false)) {
                                if (fragments.isEmpty() || fragments.size <= walltIndex) {
                                    return@observe
                                } else {
                                    var fragment = fragments[walltIndex]
                                    // Replacements for any wall other than the shown one are
                                    // ignored.
                                    if (currentItemFragment == null || !equals(currentItemFragment!!.wallId, false)) {
                                        return@observe
                                    }

                                    if (currentItemFragment!!.isViewInitialized) {
                                        currentItemFragment!!.replaceDragView(
                                            currentItemFragment!!.view as ScreeFrameLayout,
                                            msg.record, signCommonList
                                        )
                                    }
                                    return@observe
                                }
                            }
                        }

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        // Sign group and plan additions are handed to HomeMessageHelper with the lists and
        // adapters they change; exceptions are logged, so one bad notice does not stop the
        // observer.
        LiveDatabus.getInstance()
            .with("addSignGroupMsg", AddSignGroupMsg::class.java)
            .observe(this) { msg: AddSignGroupMsg ->
                try {
                    HomeMessageHelper.getInstance().handleAddSignGroupMsg(
                        msg,
                        hasRequestGroupSign,
                        signCharAdapter
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        LiveDatabus.getInstance()
            .with("addPlanMsg", AddPlanMsg::class.java)
            .observe(this) { msg: AddPlanMsg ->
                try {
                    HomeMessageHelper.getInstance().hanldeAddPlanMsg(
                        msg,
                        planCommonList,
                        planPicAdapter,
                        tv_bottom_tips
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        // Wall additions and closings change fragments, mWallList, the pager and the titles
        // together, which keeps the one page per wall pairing.
        LiveDatabus.getInstance()
            .with("addWallMsg", AddWallMsg::class.java)
            .observe(this) { msg: AddWallMsg ->
                try {
                    HomeMessageHelper.getInstance().handleAddWallMsg(
                        msg,
                        fragments,
                        pageAdapter,
                        mWallList,
                        titleAdapter
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        LiveDatabus.getInstance()
            .with("closeSignGroupMsg", CloseSignGroupMsg::class.java)
            .observe(this) { msg: CloseSignGroupMsg ->
                onCloseSignGroupMsg(msg)
            }
        LiveDatabus.getInstance()
            .with("closeWallMsg", CloseWallMsg::class.java)
            .observe(this) { msg: CloseWallMsg ->
                HomeMessageHelper.getInstance().handleCloseWallMsg(msg,
                    pageAdapter,
                    fragments,
                    mWallList,
                    titleAdapter)
            }
        LiveDatabus.getInstance()
            .with("changeSignGroupMsg", ChangeSignGroupMsg::class.java)
            .observe(this) { msg: ChangeSignGroupMsg ->
                try {
                    // The search box is passed so the helper can tell whether the tree or search
                    // results are on screen.
                    HomeMessageHelper.getInstance().handleChangeSignGroupMsg(msg, signCharAdapter, box_search)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        LiveDatabus.getInstance()
            .with("changeSignMsg", ChangeSignMsg::class.java)
            .observe(this) { msg: ChangeSignMsg ->
                HomeMessageHelper.getInstance().handleChangeSignMsg(
                    msg,
                    signCommonList,
                    signPicAdapter,
                    signCharAdapter,
                    box_search
                )
            }
        LiveDatabus.getInstance()
            .with("changePlanMsg", ChangePlanMsg::class.java)
            .observe(this) { msg: ChangePlanMsg ->
                HomeMessageHelper.getInstance().handleChangePlanMsg(msg,
                    planCommonList,
                    planPicAdapter)
            }
        // A wall change needs the shown page, so it is skipped while no page has been shown.
        LiveDatabus.getInstance()
            .with("changeWallMsg", ChangeWallMsg::class.java)
            .observe(this) { msg: ChangeWallMsg ->
                HomeMessageHelper.getInstance().handleChangeWallMsg(msg,
                    pageAdapter,
                    fragments,
                    mWallList,
                    titleAdapter,
                    currentItemFragment ?: return@observe)
            }
    }

    /**
     * 监听换肤消息
     */
    private fun registSkinChange() {
        // Only a true value rebuilds the tab colours; a false value has no effect.
        LiveDatabus
            .getInstance()
            .with("changeSkinMsg", Boolean::class.javaPrimitiveType)
            .observe(this) { changeSkinMsg: Boolean ->
                try {
                    if (changeSkinMsg) {
                        changeSkin()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
    }

    /**
     * 初始化数据请求
     */
    private fun initRequestData() {
        //初始化请求数据
        LiveDatabus.getInstance()
            .with("echoConnectState", Boolean::class.javaPrimitiveType)
            .observe(
                this
            ) { isSupportEcho ->
                supportEcho = isSupportEcho
                // A good connection asks for echo data again only after a reconnect that the
                // switch started.
                if (isSupportEcho) {
                    if (isReconnectEcho) {
                        AppApplication.netWork.reRequestEcho()
                    }
                } else {
                    // When echo fails while the screen is resumed, the switch is forced closed,
                    // since supportEcho is false here, and a toast reports the failure.
                    if (isResumed) {
                        switch_tog.setOpened(supportEcho)
                        Toast.showToast(
                            mContext,
                            mContext.resources.getString(R.string.connect_echoservice_fail)
                        )
                    }
                }
            }

        LiveDatabus.getInstance()
            .with("enumCommonResSignalData", AbsResponse::class.java)
            .observe(this) { response: AbsResponse ->
                try {
                    // The helper fills signCommonList and refreshes both signal adapters and the
                    // empty view from the signal reply.
                    HomeResponseHelper.getInstance().handleSignListRes(
                        response,
                        signCommonList,
                        signPicAdapter,
                        signCharAdapter,
                        iv_sign_pic,
                        ll_sign_empty,
                        tv_sign_empty
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        LiveDatabus.getInstance()
            .with("enumCommonResWallData", AbsResponse::class.java)
            .observe(
                this
            ) { response: AbsResponse ->
                try {
                    // The wall reply carries XML in record.item.data; it is parsed into
                    // WallCommonResData and then rebuilds the pages, and a missing field ends in a
                    // logged exception.
                    val xml = response.record?.item?.data
                    val wallCommonResData = XmlUtil.toBean(
                        xml!!, WallCommonResData::class.java
                    )
                    handleWallResDataResult(wallCommonResData!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        LiveDatabus.getInstance()
            .with("enumAllWallResData", EnumAllWallResData::class.java)
            .observe(
                this
            ) { wallResData: EnumAllWallResData ->
                try {
                    // The wall enumeration is applied only while the current page fragment exists
                    // and is visible. In any other state the result is dropped.
                    if (currentItemFragment == null || !currentItemFragment!!.isVisible) {
                        return@observe
                    }
                    // The status goes to ErrorCodeUtils together with a callback built around this
                    // fragment and the reply, and that callback receives the result of the status
                    // check.
                    val code = wallResData.status
                    ErrorCodeUtils.getInstance().checkResultCode(
                        code, EnumAllWallCallback(this, wallResData))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        LiveDatabus.getInstance()
            .with("enumCommonResPlanData", AbsResponse::class.java)
            .observe(this) { response: AbsResponse ->
                try {
                    HomeResponseHelper.getInstance().handlePlanListRes(
                        response,
                        planCommonList,
                        planPicAdapter,
                        tv_bottom_tips
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        LiveDatabus.getInstance()
            .with("enumGroupResData", SignGroupResData::class.java)
            .observe(this) { result: SignGroupResData? ->
                if (result != null) {
                    try {
                        val code = result.status
                        ErrorCodeUtils.getInstance().checkResultCode(
                            code, SignGroupCallback(this, result))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

        // Each window operation reply is checked the same way, with a callback that wraps this
        // fragment and, where needed, the data the reply carries.
        LiveDatabus
            .getInstance()
            .with("operateWindowRes", SimpleResponse::class.java)
            .observe(this) { res: SimpleResponse ->
                ErrorCodeUtils.getInstance().checkResultCode(res.status, OperateWindowCallback(this))
            }
        LiveDatabus
            .getInstance()
            .with("moveWindowRes", MoveWindowResponse::class.java)
            .observe(this) { res: MoveWindowResponse ->
                ErrorCodeUtils.getInstance().checkResultCode(res.status, MoveWindowCallback(this, res.record?.item?.window, res))
            }
        LiveDatabus
            .getInstance()
            .with("changeStyleRes", AbsResponse::class.java)
            .observe(this) { res: AbsResponse ->
                ErrorCodeUtils.getInstance().checkResultCode(res.status, ChangeStyleCallback(this))
            }
        LiveDatabus
            .getInstance()
            .with("screenSwitchRes", AbsResponse::class.java)
            .observe(this) { res: AbsResponse ->
                ErrorCodeUtils.getInstance().checkResultCode(res.status, ScreenSwitchCallback(this, res.status))
            }

        LiveDatabus.getInstance()
            .with("closeWindowRes", SimpleResponse::class.java)
            .observe(this) { res: SimpleResponse ->
                ErrorCodeUtils.getInstance().checkResultCode(res.status, CloseWindowCallback(this, res.record?.item?.window?.list, res))
            }
        LiveDatabus
            .getInstance()
            .with("brightnessRes", BrightnessInfoResData::class.java)
            .observe(this) { res: BrightnessInfoResData ->
                ErrorCodeUtils.getInstance().checkResultCode(res.status, BrightnessInfoCallback(this, res))
            }

        // This key is also observed above with ChangeStyleCallback, so each post reaches both
        // callbacks.
        LiveDatabus
            .getInstance()
            .with("changeStyleRes", AbsResponse::class.java)
            .observe(this) { res: AbsResponse ->
                ErrorCodeUtils.getInstance().checkResultCode(res.status, ChangeStyleErrorCallback(this))
            }

        LiveDatabus
            .getInstance()
            .with("addSourceResAbsRes", AbsResponse::class.java)
            .observe(this) { res: AbsResponse ->
                ErrorCodeUtils.getInstance().checkResultCode(res.status, AddSourceCallback(this))
            }

        LiveDatabus
            .getInstance()
            .with("osdInfoResData", OsdInfoResData::class.java)
            .observe(this) { res: OsdInfoResData ->
                ErrorCodeUtils.getInstance().checkResultCode(res.status, OsdInfoCallback(this, res))
            }
        LiveDatabus
            .getInstance()
            .with("osdTypeFaceResData", OsdTypeFaceResData::class.java)
            .observe(
                this
            ) { res: OsdTypeFaceResData -> }
        LiveDatabus
            .getInstance()
            .with("osdInfoSetResData", OsdInfoSetResData::class.java)
            .observe(this) { res: OsdInfoSetResData -> onOsdInfoSetRes(res) }
        LiveDatabus
            .getInstance()
            .with("osdPicBytesResData", OsdPicBytesResData::class.java)
            .observe(this) { res: OsdPicBytesResData -> onOsdPicBytesRes(res) }
        // The first requests go out only after all reply observers are in place: walls and modes
        // ask for details, and signals do not.
        requestAllResData(ResType.RT_WALL, "true")
        requestAllResData(ResType.RT_SIGNAL)
        requestAllResData(ResType.RT_MODE, "true")
    }

    /**
     * A closed group makes the signal list load again and removes the group from the tree on
     * screen.
     */
    private fun onCloseSignGroupMsg(closeSignGroupMsg: CloseSignGroupMsg) {
        try {
            val id = closeSignGroupMsg.record?.itemData?.oid
            if (!TextUtils.isEmpty(id)) {
                //重新请求信号源相关接口
                requestAllResData(ResType.RT_SIGNAL)
                // This is the adapter's own list, changed in place and then redrawn with
                // notifyDataSetChanged.
                val datas = signCharAdapter.data
                var parentNode: SignParentNode? = null
                var currentIndex = -1
                for ((index, mData) in datas.withIndex()) {
                    if (mData is SignParentNode) {
                        val bean = mData
                        if (id == bean.groupId) {
                            parentNode = bean
                            currentIndex = index
                            break
                        }
                    }
                }
                // The tree is changed only while the search box is empty, because during a search
                // the adapter holds search nodes and no group rows.
                if (parentNode != null && TextUtils.isEmpty(box_search.text.toString().trim())) {
                    // removeAll takes out the child rows, which appear in the list only when the
                    // group is expanded. For a group at row 3 with two visible children, removing
                    // them leaves the group still at row 3, so removeAt(currentIndex) takes the
                    // parent.
                    datas.removeAll(parentNode.mChildNode)
                    datas.removeAt(currentIndex)
                    signCharAdapter.notifyDataSetChanged()
                    checkSignEmptyView(
                        iv_sign_char,
                        !TextUtils.isEmpty(box_search.text.toString().trim())
                    )
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Resets the group request flag, reads the scale factors and builds both signal lists; the
     * picture tab starts selected and the group tab stays empty until it is opened.
     */
    private fun initSignListView() {
        hasRequestGroupSign = false
        wScaleValue = UIUtils.getInstance(mContext)!!.horizontalScaleValue
        hScaleValue = UIUtils.getInstance(mContext)!!.verticalScaleValue
        home_container = mview.findViewById(R.id.home_container)
        box_search = mview.findViewById(R.id.box_search)
        ll_sign_empty = mview.findViewById(R.id.ll_sign_empty)
        tv_sign_empty = mview.findViewById(R.id.tv_sign_empty)
        iv_sign_char = mview.findViewById(R.id.iv_sign_char)
        iv_sign_pic = mview.findViewById(R.id.iv_sign_pic)
        rv_signPic = mview.findViewById(R.id.rv_sign_pic)
        tabLayout = mview.findViewById(R.id.my_tab)
        signCommonList = mutableListOf()
        // the scale is truncated to an int before it is multiplied
        rv_signPic.addItemDecoration(VerspaceItemDecoration(0, hScaleValue.toInt() * 6, hScaleValue.toInt() * 6))
        val linearLayoutManager = LinearLayoutManager(mContext)
        rv_signPic.layoutManager = linearLayoutManager
        (rv_signPic.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        signPicAdapter = SignPicAdapter(mContext, R.layout.item_sign_pic, signCommonList)
        rv_signPic.adapter = signPicAdapter

        //前面的先显示
        iv_sign_pic.isSelected = true
        signCharAdapter = SignCharAdapter(mContext)
        rv_signChar = mview.findViewById(R.id.rv_sign_char)
        rv_signChar.layoutManager = LinearLayoutManager(mContext)
        rv_signChar.adapter = signCharAdapter
        handleSignListListener()
    }

    /**
     * A root group reply rebuilds the whole tree, and any other reply fills one group. The root
     * group's items become children of the default group, and every subgroup gets an empty parent
     * whose children are loaded when it is first expanded.
     */
    internal fun handleSignGroupDataResult(signGroupResData: SignGroupResData) {
        try {
            if ("RT_SIGNAL.ROOT.ID" == signGroupResData.record!!.item!!.groupid) {//默认分组数据
                signGroupList = ArrayList()
                val groupNodeList: MutableList<BaseNode> = ArrayList()
                if(signGroupResData.record!!.item!!.itemListData!=null && signGroupResData.record!!.item!!.itemListData!!.list!=null) {
                    for (item in signGroupResData.record!!.item!!.itemListData!!.list!!) {
                        val signChildNode = SignChildNode(
                            item.oid, item.matrixInport,
                            item.name, false, false, R.drawable.sign_null,
                            item.output, item.online, signGroupResData.record!!.item!!.groupid!!
                        )
                        // Items whose model is DIST are left out of the tree, but they stay in
                        // signCommonList, so a search can still list them.
                        if ("DIST" != item.model) {
                            groupNodeList.add(signChildNode)
                        }
                    }
                }

                val signChildParentNode = SignParentNode(
                    groupNodeList, mContext.resources.getString(R.string.default_group), "RT_SIGNAL.ROOT.ID"
                )
                signGroupList!!.add(signChildParentNode)

                // Subgroups start with no children, which is why a click on a collapsed subgroup
                // sends requestGroupSignData for it.
                if(signGroupResData.record!!.item!!.groupListData!=null && signGroupResData.record!!.item!!.groupListData!!.list!=null) {
                    for (item in signGroupResData.record!!.item!!.groupListData!!.list!!) {
                        val signParentNode =
                            SignParentNode(ArrayList(),item.name!!, item.oid)
                        signGroupList!!.add(signParentNode)
                    }
                }

                // With search text present, the new tree is kept in signGroupList while the
                // adapter shows matches from signCommonList, so clearing the search later restores
                // the tree.
                val searchSign = box_search.text.trim()
                if (!TextUtils.isEmpty(searchSign)) {
                    val searchNodes: MutableList<BaseNode> = ArrayList()
                    for (item in signCommonList!!) {
                        if (item.name!!.contains(searchSign.toString())) {
                            val signSearchNode = SignSearchNode(
                                item.oid, item.matrixInport,
                                item.name, false, false, R.drawable.sign_null,
                                item.output, item.online
                            )
                            searchNodes.add(signSearchNode)
                        }
                    }
                    signCharAdapter.setList(searchNodes)
                    checkSignEmptyView(iv_sign_char, true)
                } else {
                    signCharAdapter.setList(signGroupList)
                    checkSignEmptyView(iv_sign_char, false)
                }
            } else {
                // A group reply with no item list changes nothing; otherwise its children replace
                // those of the matching parent row.
                if(signGroupResData.record!!.item!!.itemListData!=null && signGroupResData.record!!.item!!.itemListData!!.list!=null) {
                    val groupNodeList: MutableList<BaseNode> = ArrayList()
                    for (item in signGroupResData.record!!.item!!.itemListData!!.list!!) {
                        val childNode = SignChildNode(
                            item.oid, item.matrixInport,
                            item.name, false, false, R.drawable.plan0,
                            item.output, item.online, signGroupResData.record!!.item!!.groupid!!
                        )
                        if ("DIST" != item.model)
                            groupNodeList.add(childNode)
                    }

                    var groupParentNode: SignParentNode? = null
                    var groupIndex = 0

                    // The parent is found by groupId among the adapter's rows; when no row
                    // matches, for example while search results are shown, the reply is dropped.
                    for ((index ,item) in signCharAdapter.data.withIndex() ) {
                        if (item is SignParentNode && item.groupId == signGroupResData.record!!.item!!.groupid) {
                            groupParentNode = item
                            groupIndex = index
                            break
                        }
                    }

                    if (groupParentNode != null) {
                        // After the children are replaced, the row is expanded and redrawn, so the
                        // requested group opens in one step.
                        signCharAdapter.nodeReplaceChildData(groupParentNode, groupNodeList)
                        signCharAdapter.expandOrCollapse(groupIndex,true,true, SignCharAdapter.EXPAND_COLLAPSE_PAYLOAD)
                        signCharAdapter.notifyItemChanged(groupIndex)
                        checkSignEmptyView(iv_sign_char,false)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The empty panel is shown only when the given tab is selected and its adapter has no rows;
     * isSearch picks the no-results text over the no-signals text.
     */
    private fun checkSignEmptyView(v: ImageView, isSearch: Boolean) {
        if (v == iv_sign_pic) {
            if (v.isSelected && (signPicAdapter.data == null || signPicAdapter.data.isEmpty())) {
                showSignEmptyText(isSearch)
            } else {
                ll_sign_empty.visibility = View.GONE
            }
        } else {
            if (v.isSelected && (signCharAdapter.data == null || signCharAdapter.data.isEmpty())) {
                showSignEmptyText(isSearch)
            } else {
                ll_sign_empty.visibility = View.GONE
            }
        }
    }

    private fun showSignEmptyText(search: Boolean) {
        ll_sign_empty.visibility = View.VISIBLE
        if (search) {
            tv_sign_empty.text = mContext.resources.getString(R.string.no_search_data)
        } else {
            tv_sign_empty.text = mContext.resources.getString(R.string.no_sign_data)
        }
    }

    /**
     * Wires drag and click on both signal lists and the search box. A drag starts only for an item
     * that is selected and online; an offline item shows a toast instead.
     */
    private fun handleSignListListener() {
        signPicAdapter.setOnDragListener(object : SignPicAdapter.OnDragListener {
            override fun onItemDrag(adapter: SignPicAdapter?, view: View?, position: Int) {
                // The position comes from the picture adapter, so its row holds a
                // SignCommonResData.ItemBean2.
                val temp = adapter!!.data.get(position) as SignCommonResData.ItemBean2
                if (temp.isSelected == true) {
                    if (temp.online!!) {
                        currentDragData = temp
                        val shadow = View.DragShadowBuilder(view)
                        // The drag carries no ClipData and no local state; the drop handlers read
                        // the item back from currentDragData.
                        ViewCompat.startDragAndDrop(view, null, shadow, null, 0)
                    } else {
                        Toast.showToast(
                            mContext,
                            mContext.resources.getString(R.string.no_signal_towall)
                        )
                    }
                }
            }
        })

        signCharAdapter.setOnDragListener(object : SignCharAdapter.OnDragListener {
            override fun onItemClick(
                adapter: BaseNodeAdapter?,
                view: View,
                position: Int
            ) {
                // View type 1 is a group row, 2 a child in the tree, and 3 a search result, as the
                // casts in these handlers show.
                if (adapter != null && adapter.getItemViewType(position) == 1) {
                    val parentNode: SignParentNode =
                        adapter.data.get(position) as SignParentNode
                    // The default group already holds its children from the root reply, so it
                    // toggles locally; other groups ask the server for their children before their
                    // first expand.
                    if (parentNode.groupId ==
                        "RT_SIGNAL.ROOT.ID") {
                        signCharAdapter.expandOrCollapse(
                            position,
                            true,
                            true,
                            SignCharAdapter.EXPAND_COLLAPSE_PAYLOAD
                        )
                        signCharAdapter.notifyItemChanged(position)
                    } else {
                        if (!parentNode.isExpanded) {
                            //未展开时先请求该分组内的信号数据
                            requestGroupSignData(parentNode.groupId)
                        } else {
                            signCharAdapter.expandOrCollapse(
                                position,
                                true,
                                true,
                                SignCharAdapter.EXPAND_COLLAPSE_PAYLOAD
                            )
                            signCharAdapter.notifyItemChanged(position)
                        }
                    }
                }
            }

            override fun onItemDrag(
                adapter: BaseNodeAdapter?,
                view: View,
                position: Int
            ) {
                if (adapter == null) {
                    return
                }
                // Tree children and search results drag the same way; only their node class
                // differs.
                if (adapter.getItemViewType(position) == 2) {
                    val item: SignChildNode =
                        adapter.data.get(position) as SignChildNode
                    if (item.isSelect!!) {
                        if (item.online!!) {
                            currentDragData = item
                            val shadow = View.DragShadowBuilder(view)
                            ViewCompat.startDragAndDrop(view, null, shadow, null, 0)
                        } else {
                            Toast.showToast(
                                mContext,
                                mContext.resources.getString(R.string.no_signal_towall)
                            )
                        }
                    }
                } else if (adapter.getItemViewType(position) == 3) {
                    val item: SignSearchNode =
                        adapter.data.get(position) as SignSearchNode
                    if (item.isSelect!!) {
                        if (item.online!!) {
                            currentDragData = item
                            val shadow = View.DragShadowBuilder(view)
                            ViewCompat.startDragAndDrop(view, null, shadow, null, 0)
                        } else {
                            Toast.showToast(
                                mContext,
                                mContext.resources.getString(R.string.no_signal_towall)
                            )
                        }
                    }
                }
            }
        })

        box_search.addTextWatcher(
            object : CustomTextWatcher() {
                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Text changes within one second of the stored language change time are
                    // ignored, for example a stored time of 10000 and a current time of 10500. A
                    // stored -1 never matches.
                    val lanuageTime = MmkvHelper.getInstance().getLong("changLanguageTime",-1)
                    if(lanuageTime>0 && System.currentTimeMillis() - lanuageTime <1000){
                        return
                    }

                    // Both tabs search signCommonList, so an empty list shows the no provider
                    // toast in either tab.
                    if (iv_sign_pic.isSelected) {
                        if(signCommonList == null || signCommonList!!.isEmpty()){
                            Toast.showToast(mContext, mContext.resources.getString(R.string.no_search_data_provider))
                            return
                        }
                        filterCommonSign(s)
                    } else {
                        if (signCommonList == null || signCommonList!!.isEmpty()) {
                            Toast.showToast(
                                mContext,
                                mContext.resources.getString(R.string.no_search_data_provider)
                            )
                            return
                        }

                        filterGroupSign(s)
                    }
                }

                override fun afterTextChanged(s: Editable) {

                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

            }
        )

    }

    /**
     * 普通信号源集合
     */
    @Suppress("INVISIBLE_SETTER")
    fun filterCommonSign(s: CharSequence) {
        // Filters by a case-sensitive substring of the name: with names "Cam1" and "cam2", the
        // text "Cam" keeps only "Cam1". Empty text puts the full list back.
        val empty = TextUtils.isEmpty(s)
        if (!empty) {
            val list1 = ArrayList<SignCommonResData.ItemBean2>()
            signCommonList!!.forEach {
                if (it.name!!.contains(s.toString())) {
                    list1.add(it)
                }
            }
            // The adapter's data is replaced rather than signCommonList, so the full list stays
            // intact for later searches.
            signPicAdapter.data = list1
            signPicAdapter.notifyDataSetChanged()
            checkSignEmptyView(iv_sign_pic, true)
        } else {
            signPicAdapter.data = signCommonList!!
            signPicAdapter.notifyDataSetChanged()
            checkSignEmptyView(iv_sign_pic, false)
        }
    }

    /**
     * 分组信号源集合
     */
    @Suppress("INVISIBLE_SETTER")
    fun filterGroupSign(s: CharSequence) {
        val empty = TextUtils.isEmpty(s)
        if (!empty) {
            // Search results are flat SignSearchNode rows built from signCommonList, not from the
            // group tree, so each matching signal appears once with no group row.
            val list1 = ArrayList<BaseNode>()
            signCommonList!!.forEach {
                if (it.name!!.contains(s.toString())) {
                    list1.add(
                        SignSearchNode(
                            it.oid,
                            it.matrixInport,
                            it.name,
                            false,
                            false,
                            R.drawable.sign_null,
                            it.output,
                            it.online
                        )
                    )
                }
            }
            signCharAdapter.data = list1
            signCharAdapter.notifyDataSetChanged()
            checkSignEmptyView(iv_sign_char, true)
        } else {
            // Clearing the search restores the tree, which needs signGroupList to have been built
            // by a root group reply.
            signCharAdapter.data = signGroupList!!
            signCharAdapter.notifyDataSetChanged()
            checkSignEmptyView(iv_sign_char, false)
        }
    }


    override fun onClick(v: View?) {
        try {
            when (v) {
                // Opening the group tab shows the preview panel. The first open requests the root
                // groups, and later opens reapply the current search to the stored tree.
                iv_sign_char -> {
                    iv_sign_char.isSelected = true
                    iv_sign_pic.isSelected = false
                    ll_previewing.visibility = View.VISIBLE
                    rv_signPic.visibility = View.GONE
                    rv_signChar.visibility = View.VISIBLE
                    if (hasRequestGroupSign && signGroupList != null && !signGroupList!!.isEmpty()) {
                        filterGroupSign(box_search.text.trim())
                    } else {
                        hasRequestGroupSign = true
                        requestGroupSignData()
                    }
                }
                // The picture tab hides the preview panel, which accepts drops only from the tree,
                // and reapplies the current search.
                iv_sign_pic -> {
                    ll_previewing.visibility = View.GONE
                    iv_sign_char.isSelected = false
                    iv_sign_pic.isSelected = true
                    rv_signPic.visibility = View.VISIBLE
                    rv_signChar.visibility = View.GONE
                    filterCommonSign(box_search.text.trim())
                }
                // Screen on and off, brightness and clear act on the shown wall through
                // currentItemFragment and do nothing while no page is shown.
                tv_on -> currentItemFragment?.requestScreenSwitch(true)
                tv_off -> currentItemFragment?.requestScreenSwitch(false)
                tv_fullscreen -> operateFullScreen()
                // Clear asks for confirmation before closing the windows of the shown wall.
                tv_clear -> if (currentItemFragment != null) {
                    MyDialog.showSureDialog(
                        mContext,
                        R.string.sure_clearscreen,
                        object : OnDialogClickListener {
                            override fun onClick(position: Int) {
                                if (position == MyDialog.CHESE_OK) {
                                    currentItemFragment
                                        ?.requestCloseWindow("", true)
                                }
                            }
                        })
                } else {
                    Toast.showToast(mContext, mContext.resources.getString(R.string.screen_has_lock))
                }
                tv_lock -> operateLock()
                tv_osd -> {
                    // The OSD screen receives the wall id and size; the fast double click check
                    // keeps a quick second tap from opening it twice.
                    if (currentItemFragment != null && !ClickUtils.isFastDoubleClick()) {
                        val bundle = Bundle()
                        bundle.putString("wallId", currentItemFragment?.wallId)
                        bundle.putInt("wallWidth", currentItemFragment!!.wallwidth)
                        bundle.putInt("wallHeight", currentItemFragment!!.wallheight)
                        mStartActivity(OsdActivity::class.java, bundle)
                        activity?.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left)
                    }
                }
                tv_camera -> operateCamera()
                tv_brightness -> currentItemFragment?.requestBrightnessInfo()

                tv_save -> showSavePlanDialog()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A plan can be saved only when walls are known and the shown wall has at least one child
     * view; otherwise a toast says there is nothing on the screen.
     */
    private fun showSavePlanDialog() {
        if (mWallList == null || mWallList!!.isEmpty()) {
            //当墙获取不到，或者墙集合为空，都不显示
            return
        }
        if (::currentScreenView.isInitialized && currentScreenView.childCount > 0) {
            MyDialog.showSavePlanDialog(mContext, SavePlanDialogListener(this))
        } else {
            Toast.showToast(mContext, mContext.resources.getString(R.string.no_sign_in_screen))
        }
    }

    private fun initRecycleViewOffset() {
        leftOffset = UIUtils.getInstance(mContext)!!.getWidth(14).toFloat()
        topOffset = UIUtils.getInstance(mContext)!!.getHeight(84).toFloat()
    }

    private fun initWallPager() {
        // The pager gets the initial screen size from ViewSize, and fragments and mWallList start
        // empty until the wall reply arrives.
        cv_content = mview.findViewById(R.id.cv_content)
        // The wall fills the size that its windows and drops are scaled to.
        ViewCalculateUtil.setFrameLayoutParam(cv_content, ViewSize.screenInitW, ViewSize.screenInitH, 0, 0, 0, 0)
        fragments = ArrayList()
        mWallList = ArrayList()
        tabLayout.setBackgroundColor(Color.TRANSPARENT)
        commonNavigator = CommonNavigator(mContext)
    }

    /**
     * 设置当前选择的墙，另一种设置方式是用观察模式
     */
    fun setFragmentItemState(itemFragment: HomeItemFragment, screenView: ScreeFrameLayout) {
        // Called with the page that becomes current. Per-window toolbar state from the previous
        // page is cleared: the camera panel, the brightness button, the full screen button and the
        // lock label.
        currentItemFragment = itemFragment
        currentScreenView = screenView

        resetCameraView()
        resetSetBrightBtn()
        tv_fullscreen.isSelected = false
        // The lock label is reset only when it does not already read lock.
        if (tv_lock.text.toString() != mContext.resources.getString(R.string.lock)) {
            setLockImgAndText(
                mContext.resources.getString(R.string.lock),
                R.drawable.selector_home_lock,
                false
            )
        }
        // The drop listener moves to the new screen view, so drops land on the wall now shown.
        setDragListener()
    }

    fun resetSetBrightBtn(){
        // Needs currentItemFragment to be set; walls that cannot set brightness get a disabled
        // icon and a button that does not take clicks.
        if(currentItemFragment!!.supportSetBright){
            setImage(tv_brightness,R.drawable.selector_home_brightness)
            tv_brightness.isClickable=true
        }else{
            setImage(tv_brightness,R.drawable.icon_brightness_disable)
            tv_brightness.isClickable=false
        }

    }

    fun resetOsdButton(enable:Boolean) {
        // The button stops taking clicks when disabled, and its icon switches to match.
        tv_osd.isClickable=enable
        if (enable){
            setImage(tv_osd, R.drawable.selector_home_osd)
        }else{
            setImage(tv_osd, R.drawable.icon_osd_disable)
        }

    }

    private fun handleWallResDataResult(wallCommonResData :WallCommonResData) {
        // A reply without a wall list gives an empty list, which clears all pages.
        mWallList = wallCommonResData.record?.item?.listData?.list ?: ArrayList()
        initFragments(mWallList)
        initMagicIndector()
        cv_content.setAdapter(pageAdapter)

    }

    /**
     * Builds one page per wall. On a later reply every child fragment already added is removed in
     * one transaction, and notifyDataSetChanged then recreates the pages through POSITION_NONE; on
     * the first reply the adapter is created instead.
     */
    private fun initFragments(list: ArrayList<WallCommonResData.ItemBean2>) {
        fragments.clear()
        for (bean in list) {
            fragments.add(HomeItemFragment.getInstance(bean))
        }
        if (cv_content.adapter != null) {
            val fm = childFragmentManager
            val ft = fm.beginTransaction()
            val mFragments = fm.fragments
            if (mFragments.isNotEmpty()) {
                for (i in 0 until mFragments.size) {
                    val f = mFragments[i]
                    if (f != null && f.isAdded) {
                        ft.remove(mFragments[i])
                    }
                }
            }
            ft.commit()
            pageAdapter!!.notifyDataSetChanged()
        } else {
            pageAdapter = FragmentPagerAdapter(childFragmentManager)
        }
    }

    private fun initMagicIndector() {
        // Colours are read first, because the title and indicator views parse them as they are
        // built.
        initMagicIndectorColor()
        titleAdapter = object : CommonNavigatorAdapter() {

            override fun getCount(): Int {
                return fragments.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ColorTransitionPagerTitleView(context)
                simplePagerTitleView.normalColor = Color.parseColor(tabTextDefault)
                simplePagerTitleView.selectedColor = Color.parseColor(tabTextSelect)
                // Titles are looked up by index in mWallList, which matches fragments, so a click
                // on a title moves the pager to the same wall.
                simplePagerTitleView.text = mWallList[index].name
                simplePagerTitleView.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {

                        cv_content.currentItem = index
                        Log.e("currentActivity", "==========$index")
                    }

                })

                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = 0
                indicator.setColors(Color.parseColor(tabIndictor))
                return indicator
            }
        }
        commonNavigator.adapter = titleAdapter!!
        tabLayout.setNavigator(commonNavigator)
        // Binding keeps the indicator in step with pager swipes, and title clicks drive the pager
        // the other way.
        ViewPagerHelper.bind(tabLayout,  cv_content)
    }

    private fun initMagicIndectorColor() {
        // The stored skin key picks the three colours; a key other than the four listed leaves the
        // previous values in place.
        val skinKey = MmkvHelper.getInstance().getString(ApiConfig.SKIN_KEY, "default")
        when (skinKey){
            "blue"->{
                tabIndictor="#1ED0F8"
                tabTextDefault=   "#BEF3FF"
                tabTextSelect="#1ED0F8"
            }
            "green"->{
                tabIndictor="#00EEDA"
                tabTextDefault="#FFFFFF"
                tabTextSelect="#00EEDA"
            }
            "orange"->{
                tabIndictor="#FF9100"
                tabTextDefault="#333333"
                tabTextSelect="#FF9100"
            }
            "default" ->{
                tabIndictor="#FF9100"
                tabTextDefault="#FFFFFF"
                tabTextSelect="#FF9100"
            }
        }


    }

    private fun changeSkin(){
        // Colours are read again and the title adapter is notified, so the navigator rebuilds its
        // views with the new colours.
        initMagicIndectorColor()

        titleAdapter?.notifyDataSetChanged()

    }

    /**
     * The shown wall takes two kinds of drop: a plan moves to its wall and runs there, and a
     * signal either replaces the window under the drop point or opens as a new window in the cell
     * under it.
     */
    private fun setDragListener() {
        currentScreenView.setOnDragListener(object : View.OnDragListener{
            override fun onDrag(view: View, event: DragEvent): Boolean {
                val action: Int = event.action


                when (action) {

                    // Only ACTION_DROP on this same view is handled; the listener returns true for
                    // every event, so the view keeps receiving the drag events.
                    DragEvent.ACTION_DROP -> if (currentScreenView == view) {
                        if (currentDragData is PlanCommonResData.ItemBean2) {
                            // 如果是dragData是预案 则跳到该预案所在位置
                            try {
                                val planBean = currentDragData as PlanCommonResData.ItemBean2
                                // The pager moves to the plan's wall when a page exists for it,
                                // and the plan request is then sent through currentItemFragment.
                                if (mWallList.isNotEmpty()) {
                                    var index = 0
                                    for (mWallBean in mWallList) {
                                        if (planBean.wallid == mWallBean.oid
                                            && !fragments.isEmpty() && fragments.size > index) {
                                            cv_content.setCurrentItem(index, true)
                                            break
                                        }
                                        index++
                                    }
                                }
                                currentItemFragment?.requestPlanJumpToWall(planBean)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            // 信号切换或者信号跳转
                            val wallView = view as ScreeFrameLayout
                            val width = wallView.width
                            val height = wallView.height
                            val rowsCount = wallView.rowsCount
                            val colsCount = wallView.colsCount
                            // Width is divided by rowsCount and height by colsCount. For a 1920 by
                            // 1080 view with rowsCount 4 and colsCount 3, a cell is 480 by 360.
                            val cellWidth = width.toDouble() / rowsCount.toDouble()
                            val cellHeight = height.toDouble() / colsCount.toDouble()
                            var imageViewDrag: NewDragScaleView? = null
                            for (v in currentScreenView.children) {
                                if (v is NewDragScaleView) {
                                    val scaleImage = v as NewDragScaleView
                                    // The first window in child order that contains the point gets
                                    // the signal in place of its own.
                                    if (scaleImage.containsPoint(event.x, event.y)) {
                                        imageViewDrag = scaleImage
                                        break
                                    }
                                }
                            }
                            if (imageViewDrag != null) {
                                if (currentItemFragment != null) {
                                    val handleId = imageViewDrag.handleId
                                    currentItemFragment?.requestSignalReplaceOnWall(
                                        handleId!!,
                                        imageViewDrag.layoutParams as FrameLayout.LayoutParams,
                                        currentDragData
                                    )
                                }
                            } else {
                                // A new window takes the size of one cell, rounded;
                                // setPointRectLocation then places it at the cell under the drop
                                // point.
                                val params = FrameLayout.LayoutParams(
                                    Math.rint(cellWidth).toInt(),
                                    Math.rint(cellHeight).toInt()
                                )

                                setPointRectLocation(
                                    event, cellWidth, cellHeight, rowsCount, colsCount,
                                    params
                                )

                                // jump to wall
                                currentItemFragment?.requestSignalJumpToWall(params, currentDragData)

                            }
                            Log.e(
                                "setDragListener",
                                event.x.toString() + "=====" + cellWidth
                            )
                        }

                    }
                }
                return true
            }

        })

        // The preview panel takes drops only from the group tab; fillPreviewingView ignores any
        // other item type.
        ll_previewing.setOnDragListener(object :View.OnDragListener{
            override fun onDrag(v: View?, event: DragEvent?): Boolean {
                val action = event?.action
                when (action) {
                    DragEvent.ACTION_DROP -> if (ll_previewing === v) {
                        fillPreviewingView()
                    }
                }
                return true
            }

        })

    }

    /**
     * Shows the dropped tree or search signal in the preview panel with its name and type tag.
     */
    private fun fillPreviewingView() {
        if (currentDragData is SignChildNode) {//拖动的是模组
            val signNodeModel = currentDragData as SignChildNode
            iv_previewing_content.setImageResource(R.drawable.sign_null)
            tv_previewing_name.text = signNodeModel.title
            tv_previewing_name.visibility = View.VISIBLE
            tv_previewing_des.visibility = View.GONE
            iv_previewing_tag.visibility = View.VISIBLE
            // The tag holds the signal oid, and EchoHandler compares it with each frame's oid to
            // update the preview image.
            iv_previewing_content.tag = signNodeModel.oid
            iv_previewing_tag.setImageResource(SignUtil.getTypeTagByName(signNodeModel.output))
        } else if (currentDragData is SignSearchNode) {//拖动的是检索关联得到的模组
            val outSearchModel = currentDragData as SignSearchNode
            iv_previewing_content.setImageResource(R.drawable.sign_null)
            tv_previewing_name.text = outSearchModel.title
            tv_previewing_name.visibility = View.VISIBLE
            tv_previewing_des.visibility = View.GONE
            iv_previewing_tag.visibility = View.VISIBLE
            iv_previewing_tag.setImageResource(SignUtil.getTypeTagByName(outSearchModel.output))
            iv_previewing_content.tag = outSearchModel.oid
        }
    }


    /**
     * Marks the given window as the only selected one and syncs the full screen and lock buttons
     * to it.
     */
    fun resetChildrenState(currentDragView: NewDragScaleView) {
        val count: Int = currentScreenView.childCount
        for (i in 0 until count) {
            val child: View = currentScreenView.getChildAt(i)
            if (child is NewDragScaleView) {
                if (currentDragView == child) {
                    // Runs before setMSelected(true), so requestBringToFront still sees the old
                    // state and sends its request only when the window was not already selected.
                    requestBringToFront(child)
                    child.setMSelected(true)
                    refreshFullScreenState(child)
                    refreshLockState(child.getIsLock())
                } else {
                    child.setMSelected(false)
                }
            }
        }

    }

    /**
     * Deselects the window, clears the full screen button and recomputes the lock label from all
     * windows.
     */
    fun resetSelectState(child: NewDragScaleView) {
        child.setMSelected(false)
        tv_fullscreen.setSelected(false)
        reSetAllNotSelectLockState()
    }


    /**
     * The lock button shows unlock only when there is at least one window and all are locked. With
     * three windows of which two are locked the result is false, and with none it is false too.
     */
    fun reSetAllNotSelectLockState() {
        if (this::currentScreenView.isInitialized) {
            val nodeArray: ArrayList<NewDragScaleView> = currentScreenView.getSignViews()
            var isAllLock = false
            if (nodeArray.size <= 0) {
                isAllLock = false
            } else {
                for (view in nodeArray) {
                    val dragView = view
                    if (!dragView.getIsLock()) {
                        isAllLock = false
                        break
                    }
                    isAllLock = true
                }
            }
            refreshLockState(isAllLock)
            return
        }
        refreshLockState(false)
    }

    /**
     * The label shows the action a press would take: unlock when the windows are locked, lock
     * otherwise.
     */
    private fun refreshLockState(isLock: Boolean) {
        if (isLock) {//显示锁定
            val lockTxt = mContext.getResources().getString(R.string.unlock)
            setLockImgAndText(lockTxt, R.drawable.selector_home_unlock,
                true)
            tv_lock.setSelected(true)
        } else {
            val lockTxt = mContext.getResources().getString(R.string.lock)
            setLockImgAndText(lockTxt, R.drawable.selector_home_lock,
                false)
        }
    }

    /**
     * Returns the first selected window in child order, or null when none is selected or no page
     * has been shown yet.
     */
    fun getSelectDragView(): NewDragScaleView? {
        if (this::currentScreenView.isInitialized) {
            val count: Int = currentScreenView.getChildCount()
            if (count > 0) {
                for (i in 0 until count) {
                    val child: View = currentScreenView.getChildAt(i)
                    if (child is NewDragScaleView) {
                        val dragView = child
                        if (dragView.getMSelected()) {
                            return dragView
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * Hides the camera panel when the given window is not selected.
     */
    fun checkCameraDisplay(scaleView: NewDragScaleView) {
        if (!scaleView.getMSelected()) {
            cv_camera.setVisibility(View.GONE)
            tv_camera.setSelected(false)
        }
    }

    fun resetCameraView() {
        try {
            cv_camera.setVisibility(View.GONE)
            tv_camera.setSelected(false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Finds the cell under the drop point. With 480 by 360 cells and a drop at (1000, 500), x
     * passes 480 and 960 and fits 1440, so mRowIndex is 2; y passes 360 and fits 720, so mColIndex
     * is 1; the margins become 960 and 360.
     */
    private fun setPointRectLocation(event: DragEvent, cellW: Double, cellH: Double,
                                     rowsCount: Int, colsCount: Int, params: FrameLayout.LayoutParams) {
        for (i in 1..rowsCount) {
            if (event.getX() <= cellW * i) { //x坐标点(悬停的中心位置)落在选择的那一列范围内，则记录该列索引
                mRowIndex = i - 1
                //再遍历找到落在区域内的另一个中心位置，记录该行索引
                for (j in 1..colsCount) {
                    if (event.getY() <= cellH * j) {
                        mColIndex = j - 1
                        break
                    } else {
                        if (j == colsCount) {
                            break
                        }
                    }

                }
                break
            } else {
                // A point beyond the last cell sets no index, so the new values come from the
                // previous drop.
                if (i == rowsCount) {
                    break
                }
            }
        }
        //根据记录的索引位置，设置hover view的位置
        params.leftMargin = Math.rint(cellW * mRowIndex).toInt()
        params.topMargin = Math.rint(cellH * mColIndex).toInt()
    }

    private fun initOpearteMenuViews() {
        tv_on = mview.findViewById(R.id.tv_on)
        tv_off = mview.findViewById(R.id.tv_off)
        cv_camera = mview.findViewById(R.id.cv_camera)
        tv_fullscreen = mview.findViewById(R.id.tv_fullscreen)
        tv_clear = mview.findViewById(R.id.tv_clear)
        tv_lock = mview.findViewById(R.id.tv_lock)
        tv_save = mview.findViewById(R.id.tv_save)
        tv_osd = mview.findViewById(R.id.tv_osd)
        tv_brightness = mview.findViewById(R.id.tv_brightness)
        tv_camera = mview.findViewById(R.id.tv_camera)
        switch_tog = mview.findViewById(R.id.switch_tog)
        // The echo switch starts open to match isOpenEcho.
        switch_tog.setOpened(true)
    }

    private fun initPlanListView() {
        rv_planPic = mview.findViewById(R.id.rv_plan_pic)
        tv_bottom_tips = mview.findViewById(R.id.tv_bottom_tips)
        planCommonList = ArrayList()
        // The two values scale differently: with wScaleValue 1.5, the first is (8 * 1.5).toInt() =
        // 12, and the second truncates first, 1 * 18 = 18.
        rv_planPic.addItemDecoration(HrospaceItemDecoration((8 * wScaleValue).toInt(),
            wScaleValue.toInt() * 18, 0, 0))
        val linearLayoutManager: LinearLayoutManager =
            LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        rv_planPic.setLayoutManager(linearLayoutManager)
        planPicAdapter =
            PlanPicAdapter(mContext, R.layout.item_plan_pic, planCommonList)
        rv_planPic.setAdapter(planPicAdapter)
        rv_planPic.setVisibility(View.VISIBLE)
        planPicAdapter.setOnDragListener(object : PlanPicAdapter.OnDragListener {
            // Dragging a plan first selects it alone in the strip, then starts the drag with the
            // plan in currentDragData.
            override fun onItemDrag(adapter: PlanPicAdapter, view: View, position: Int) {
                val itemCommonData = adapter.data[position]
                val selected = itemCommonData.isSelected
                if (selected == null || !selected!!) {//该item没有被选中
                    for (itemCommonData2 in adapter.data) {
                        itemCommonData2.isSelected = false
                    }
                    itemCommonData.isSelected = true
                    planPicAdapter.notifyDataSetChanged()
                }
                currentDragData = itemCommonData
                val shadowBuilder: View.DragShadowBuilder = View.DragShadowBuilder(view)
                ViewCompat.startDragAndDrop(view, null, shadowBuilder, null, 0)
            }

            // A click selects the plan alone if needed and asks to apply it either way.
            override fun onItemClick(adapter: PlanPicAdapter, view: View, position: Int) {
                val itemCommonData = adapter.data[position]
                val selected = itemCommonData.isSelected
                if (selected != null && selected!!) {//该item被选中
                    clickPlanItem(itemCommonData)
                } else {
                    for (itemCommonData2 in adapter.data) {
                        itemCommonData2.isSelected = false
                    }
                    itemCommonData.isSelected = true
                    planPicAdapter.notifyDataSetChanged()
                    clickPlanItem(itemCommonData)
                }
            }
        })

    }

    /**
     * After confirmation, the pager moves to the plan's wall when a page exists for it, and the
     * plan is sent through currentItemFragment.
     */
    private fun clickPlanItem(itemData: PlanCommonResData.ItemBean2) {
        MyDialog.showSureDialog(mContext, R.string.make_plan_towall, object : OnDialogClickListener {
            override fun onClick(position: Int) {
                if (position == MyDialog.CHESE_OK) {
                    try {
                        //1、切换制定大屏页面  wall
                        if (!mWallList.isEmpty()) {
                            // index rises for each wall that does not lead to a page change, so it
                            // matches the page index in fragments.
                            var index = 0
                            for (bean in mWallList) {
                                if (itemData.wallid.equals(bean.oid, ignoreCase = false)) {
                                    if (!fragments.isEmpty()) {
                                        if (fragments.size > index) {
                                            cv_content.setCurrentItem(index, true)
                                            break
                                        }
                                    }
                                }
                                index++
                            }
                        }
                        //2、开始切换对应计划
                        currentItemFragment?.requestPlanJumpToWall(itemData)
                    } catch (e: Exception) { e.printStackTrace() }
                }
            }
        })
    }

    private fun initPreviewingViews() {
        ll_previewing = mview.findViewById(R.id.ll_previewing)
        tv_previewing_title = mview.findViewById(R.id.tv_previewing_title)
        iv_previewing_content = mview.findViewById(R.id.iv_previewing_content)
        iv_previewing_tag = mview.findViewById(R.id.iv_previewing_tag)
        tv_previewing_name = mview.findViewById(R.id.tv_previewing_name)
        tv_previewing_des= mview.findViewById(R.id.tv_previewing_des)

        // Sizes are set in posts so the layout params exist. The image height also scales by
        // wScaleValue, which keeps its shape: with 1.5 it becomes 243 by 138.
        tv_previewing_title.post {
            val layoutParams = tv_previewing_title.layoutParams
            layoutParams.height = (32 * hScaleValue).toInt()
            tv_previewing_title.layoutParams = layoutParams
        }
        iv_previewing_content.post {
            val layoutParams = iv_previewing_content.layoutParams
            layoutParams.width = (162 * wScaleValue).toInt()
            layoutParams.height = (92 * wScaleValue).toInt()
            iv_previewing_content.layoutParams = layoutParams
        }
        // After a short delay, the group list's bottom margin is set to the preview panel's
        // height, so the list ends above the panel.
        iv_previewing_content.postDelayed(Runnable {
            val marginB = ll_previewing.height
            val layoutParams = rv_signChar.layoutParams as RelativeLayout.LayoutParams
            layoutParams.bottomMargin = marginB
            rv_signChar.layoutParams = layoutParams
        },50)
    }

    /**
     * A press while the panel is shown hides it; otherwise the panel attaches to the selected
     * window if that window is an IP video with piz set.
     */
    private fun operateCamera() {
        try {
            val isSelected = tv_camera.isSelected
            if (isSelected) {
                tv_camera.isSelected = false
                cv_camera.visibility = View.GONE
            } else {
                //查找显示是否有选中质源
                val childCount = currentScreenView.childCount
                var dragView: NewDragScaleView? = null
                // The loop does not stop at the first match, so with more than one selected window
                // the last one in child order is used.
                for (i in 0 until childCount) {
                    val view = currentScreenView.getChildAt(i)
                    if (view is NewDragScaleView) {
                        if (view.mSelected) {
                            dragView = view
                        }
                    }
                }
                if (dragView != null) {
                    if (SignType.IPVIDEO == dragView.mSignType && dragView.piz) {
                        cv_camera.attachView(dragView)
                        tv_camera.isSelected = true
                    } else { Toast.showToast(mContext, mContext.resources.getString(R.string.can_not_pit_operation)) }
                } else { Toast.showToast(mContext, mContext.resources.getString(R.string.select_signal_first)) }
            }
        } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * Toggles full screen for each selected window and asks the server to move it; with no
     * selected window a toast asks the user to pick a signal.
     */
    private fun operateFullScreen() {
        try {
            val childCount = currentScreenView.childCount
            var isDoSomething = false
            for (i in 0 until childCount) {
                var view = currentScreenView.getChildAt(i)
                if (view is NewDragScaleView) {
                    if (view.mSelected) {
                        isDoSomething = true
                        val checkFullScreen = view.checkFullScreen()
                        if (checkFullScreen) {
                            // Leaving full screen uses the stored geometry, and the returned value
                            // becomes the button state.
                            val recoveringFull = view.resetNotFullScreenRecode()
                            tv_fullscreen.isSelected = recoveringFull
                        }else{
                            //进入全屏记录当前窗口的坐标及大小
                            view.setNotFullScreenRecode()
                            view.setFullScreen()
                            tv_fullscreen.isSelected =true
                        }
                        //请求服务器移动窗口
                        currentItemFragment?.requestMoveWindow(view)
                    }
                }
            }
            if (!isDoSomething) {
                Toast.showToast(mContext, mContext.resources.getString(R.string.select_signal_first))
            }
        } catch (e: Exception) {  e.printStackTrace() }
    }

    /**
     * Switches the window's fit through switchAdaptDiv, then sends the new geometry.
     */
    fun doubleClickDragView(dragView: NewDragScaleView) {
        //请求服务器移动窗口大小
        dragView.switchAdaptDiv()
        currentItemFragment?.requestMoveWindow(dragView)
    }

    fun refreshFullScreenState(child: NewDragScaleView) {
        tv_fullscreen.isSelected = child.checkFullScreen()
    }

    //同步全屏按钮状态
    fun synchronizeFullScreen(child: NewDragScaleView) {
        // When a window is found not to be full screen, its current geometry is stored as the new
        // place to return to.
        val checkFullScreen = child.checkFullScreen()
        if (!checkFullScreen) { //不是全屏，保存最新的非全屏坐标
            child.setNotFullScreenRecode() //此时已回复为非全屏状态，保存新的坐标
        }
        tv_fullscreen.isSelected = checkFullScreen
    }
    //只对未选中的窗口请求置顶
    private fun requestBringToFront(mDragScaleView: NewDragScaleView) {
        // The show, play and top style constants are added into one option value and sent with the
        // set-top style.
        try {
            if (!mDragScaleView.mSelected) {
                val winOption =
                        WindowStyleType.WNDSTYLE_SHOW + WindowStyleType.WNDSTYLE_PLAY + WindowStyleType.WNDSTYLE_TOP
                currentItemFragment?.requestSetWindowOptions(
                        mDragScaleView.handleId, WindowStyleType.WinImageSetTop, winOption.toLong()
                )
            }
        } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * Locks or unlocks windows according to the button text. A selected window is changed alone;
     * with none selected, a confirmation applies the change to every window on the wall.
     */
    private fun operateLock() {
        val childCount = currentScreenView.childCount
        val butString = tv_lock.text.toString()
        // The button reads lock when the next press should lock, so its text decides the
        // direction.
        val needLock = (butString == mContext.resources.getString(R.string.lock))
        val winZStyle =  if(needLock)  WindowStyleType.WinLock else WindowStyleType.WinUnock
        val needLockWinOption  = WindowStyleType.WNDSTYLE_SHOW + WindowStyleType.WNDSTYLE_LOCKED +WindowStyleType.WNDSTYLE_BOTTOM
        val needUnLockWinOption  = WindowStyleType.WNDSTYLE_SHOW + WindowStyleType.WNDSTYLE_PLAY +WindowStyleType.WNDSTYLE_TOP
        val winOption =  if(needLock)  needLockWinOption else needUnLockWinOption
        //查看当前窗口数
        val signalFragLis = ArrayList<View>()
        for (i in 0 until childCount) {
            var view = currentScreenView.getChildAt(i)
            if (view is NewDragScaleView) {
                signalFragLis.add(view)
            }
        }
        if (signalFragLis.size > 0) {
            //有一个选中到窗口
            if(getSelectDragView()!=null){
                // Only the selected window is sent, with the same style and option values used for
                // all windows.
                currentItemFragment?.requestSetWindowOptions(
                        getSelectDragView()!!.handleId, winZStyle, winOption.toLong()
                )
            }else{
                val tipInfo =
                        if (needLock)
                            R.string.one_key_lock_all_signs
                        else
                            R.string.one_key_unlock_all_signs
                // The all-windows branch sends one request per window after confirmation; the
                // label is left as is here.
                MyDialog.showSureDialog(mContext, tipInfo, object : OnDialogClickListener {
                    override fun onClick(position: Int) {
                        if (position == MyDialog.CHESE_OK) {
                            //对所有窗口设置锁定或解锁
                            for (i in 0 until childCount) {
                                val view = currentScreenView.getChildAt(i)
                                if (view is NewDragScaleView) {
                                    currentItemFragment?.requestSetWindowOptions(
                                            view.handleId, winZStyle, winOption.toLong()
                                    )
                                }
                            }
                        }
                    }
                })
            }
        } else {
            Toast.showToast(
                    mContext,
                    mContext.resources.getString(R.string.no_open_window_info)
            )
        }
    }

    /**
     * Sets the lock label from a known state; the locked branch also marks the button selected.
     */
    fun resetLockState(isLock: Boolean) {
        if (isLock) {
            val butString = mContext.resources.getString(R.string.unlock)
            setLockImgAndText(butString, R.drawable.selector_home_unlock,isLock)
            tv_lock.isSelected =  true
        } else {
            val butString = mContext.resources.getString(R.string.lock)
            setLockImgAndText(butString, R.drawable.selector_home_lock,isLock)
        }
    }


    /**
     * Writes the label and its top icon.
     */
    private fun setLockImgAndText(
            butString: String,
            drawableResId: Int,
            isLock: Boolean
    ) {
        tv_lock.text = butString
        setImage(tv_lock, drawableResId)
    }

    private fun setImage(textVew: TextView, drawableResId: Int) {
        val drawableR =
                SkinCompatVectorResources.getDrawableCompat(
                        mContext,
                        drawableResId
                )
        // setCompoundDrawables uses the bounds already on the drawable, so they are set to its
        // minimum size first; a missing drawable leaves the top icon empty.
        drawableR?.setBounds(0, 0, drawableR.minimumWidth, drawableR.minimumHeight)
        textVew.setCompoundDrawables(null, drawableR, null, null)
    }

    /**
     * After the dialog is dismissed, the network service stops, SocketService is flagged for exit,
     * and the login screen replaces this activity.
     */
    internal fun handleLoginAgain() {
        MyDialog.showLoginAgainDialog(mContext, R.string.login_state_change, OnMdialogDismissListener {
            AppApplication.netWork.finishService()
            SocketService.handExit = true
            mStartActivity(LoginActivity::class.java)
            activity?.finish()
        })
    }

    /**
     * Has an effect only once a page is shown. Closing echo tells every window on the wall;
     * opening only sets isOpenEcho.
     */
    private fun operateFeedBack(isOpen: Boolean) {
        if(::currentScreenView.isInitialized &&currentScreenView != null){
            isOpenEcho = isOpen
            val childCount = currentScreenView.childCount
            if (!isOpen) { //关闭回显，则关闭当前回显，并通知各个子窗口当前回显的状态
                for (i in 0 until childCount) {
                    val dragScaleView = currentScreenView.getChildAt(i)
                    if (dragScaleView is NewDragScaleView) {
                        dragScaleView.setIsOpenFeedBack(false)
                    }
                }
            }
        }
    }

    /** 获取所有基本资源 */
    private fun requestAllResData(rt: String, detail: String? = null) {
        // Requests the whole list of one resource type. detail is sent as given, and mode requests
        // also set isPad.
        val data = EnumAllResReqData()
        val record = EnumAllResReqData.RecordBean()
        val item = EnumAllResReqData.ItemBean()
        item.detail = detail
        if (rt == ResType.RT_MODE) { item.isPad = ("true") }
        item.type = rt
        record.item = item
        data.record = record

        val req = AbsRequest(Command.COMMAND_ENUM_ALL_BASE_RESOURCE, data)
        AppApplication.netWork.sendRequest(req, Command.COMMAND_ENUM_ALL_BASE_RESOURCE);
    }

    /** 服务端-信号源-组播相关接口 */
    private fun requestGroupSignData(groupId: String? = "") {
        // An empty or null group id asks for the root group; both branches send the same request
        // and differ only in groupid.
        val req_data = EnumGroupResReqData()
        val record = EnumGroupResReqData.RecordBean()

        val item = EnumGroupResReqData.ItemBean()
        item.detail = "false"
        item.type = ResType.RT_GROUP

        if (TextUtils.isEmpty(groupId)){
            item.groupid = "RT_SIGNAL.ROOT.ID"
            /** 获取全部的信号源组*/
            record.item = item
            req_data.record = record
            val req = AbsRequest(Command.COMMAND_ENUM_BASE_RESOURCE_BY_GROUP, req_data)
            AppApplication.netWork.sendRequest(req, Command.COMMAND_ENUM_BASE_RESOURCE_BY_GROUP);
        }else{
            item.groupid = groupId
            record.item = item
            req_data.record = record
            val req = AbsRequest(Command.COMMAND_ENUM_BASE_RESOURCE_BY_GROUP, req_data)
            AppApplication.netWork.sendRequest(req, Command.COMMAND_ENUM_BASE_RESOURCE_BY_GROUP);
        }
    }

    /** 服务端-云台控制 */
    private fun requestCameraControl(action: String, videoId: String, speed: Int, isStop: Boolean = false) {
        // Sends one pan, tilt or zoom command for the given handle; speed and the stop flag come
        // from the camera view callbacks.
        val ptzReqData = ControlCameraReqData()
        val record = ControlCameraReqData.RecordBean()
        record.action = (action)
        record.handle = (videoId)
        record.speed = (speed)
        record.stop = (isStop)
        ptzReqData.record = record

        val req = AbsRequest(Command.COMMAND_PTZCONTROL, ptzReqData)
        AppApplication.netWork.sendRequest(req,Command.COMMAND_PTZCONTROL);
    }

    /** 信号删除通知 */
    private fun handleCloseSignMsg(result: CloseSignMsg){
        // A sign removal makes the signal list load again, then removes the sign from its group in
        // the tree; a notice without item data or a group id stops early.
        val record = result.record
        val itemData = record?.itemData
        var groupid = result.record?.groupid
        if (itemData != null) {
            requestAllResData(ResType.RT_SIGNAL)
        } else {
            return
        }
        val mTreeNodes: MutableList<BaseNode> = signCharAdapter.data
        var groupNode: SignParentNode? = null
        var position = 0
        if (!TextUtils.isEmpty(groupid)){
        }else{
            return
        }
        // position ends at the row of the matching group; with no match groupNode stays null and
        // nothing is removed.
        for (node in mTreeNodes) {
            if (node is SignParentNode && groupid == (node).mGroupId) {
                groupNode = node
                break
            }
            position++
        }
        if (groupNode != null) {
            val mChild = groupNode.childNode
            // The default group keeps its children whether or not it is expanded, so they are
            // removed from its child list in both cases and from the shown rows only when
            // expanded.
            if (groupNode.mGroupId == "RT_SIGNAL.ROOT.ID") {
                var index = 0
                loop@ for (sign in mChild) {
                    index++
                    if (sign is SignChildNode) {
                        val signName = sign.oid
                        if (signName == itemData.oid) {
                            if (groupNode.isExpanded) {
                                // Child index is counted from 1. For a group at row 2 and the
                                // third child, position becomes 3 and the row removed is 3 + 3 - 1
                                // = 5, the third row under the group.
                                position++
                                mTreeNodes.removeAt(position + index -1)
                                mChild.removeAt(index -1)
                                signCharAdapter.notifyDataSetChanged()
                                break@loop
                            } else {
                                mChild.removeAt(index -1)
                                break@loop
                            }
                        }
                    }
                }
            } else {
                // Other groups are changed only when expanded; a collapsed group gets its children
                // again from the server on its next expand.
                if (groupNode.isExpanded) {
                    var index = 0
                    broke@ for (sign in mChild) {
                        index++
                        if (sign is SignChildNode) {
                            val signName = sign.oid
                            if (signName == itemData.oid) {
                                position++
                                mTreeNodes.removeAt(position + index -1)
                                mChild.removeAt(index -1)
                                signCharAdapter.notifyDataSetChanged()
                                break@broke
                            }
                        }
                    }
                }
            }
        }
    }

    /** 信号移动通知 */
    private fun handleMoveSignMsg(result: MoveSignMsg,) {
        // Moves a sign from one group to another in the tree; both group ids are required, and the
        // move happens once both parent rows have been found.
        val currentoid = result.record?.itemData
        val oldgid = result.record!!.groupid
        val newgid = result.record!!.newgroupid
        val mTreeNodes: MutableList<BaseNode> = signCharAdapter.data
        var position2 = 0 //目标组位置
        var position1 = 0//源组位置
        var parentNode1: SignParentNode? = null //源组
        var parentNode2: SignParentNode? = null // 目标组
        if (!TextUtils.isEmpty(newgid) && !TextUtils.isEmpty(oldgid)) {
            var position = -1
            for (node in mTreeNodes) {
                position++
                if (node is SignParentNode) {
                    if (oldgid == node.mGroupId) {
                        parentNode1 = node
                        position1 = position
                    } else if (newgid == node.mGroupId) {
                        parentNode2 = node
                        position2 = position
                    }
                    // Both parents are found in one pass, and the move runs at the first group row
                    // where neither is null.
                    if (parentNode1 == null || parentNode2 == null) {
                        continue
                    }
                    val mChild1 = parentNode1!!.childNode

                    var signChild1: SignChildNode? = null
                    var p1 = 0
                    // p1 counts children until the matching oid; when the loop runs to the end, p1
                    // equals the child count and the move is dropped.
                    broke@ for (child1 in mChild1) {
                        if (child1 is SignChildNode) {
                            signChild1 = child1
                            if (signChild1.oid == currentoid!!.oid) {

                                break@broke
                            }
                        }
                        p1++
                    }
                    // Sign not found in the source group
                    if (p1 == mChild1.size) {
                        return
                    }
                    // The sign leaves the source's child list, takes the new group id and goes to
                    // the front of the target's child list.
                    mChild1.removeAt(p1)
                    signChild1!!.groupId = newgid!!
                    parentNode2!!.mChildNode.add(0, signChild1)
                    if (parentNode1!!.isExpanded) {
                        // Children of an expanded group follow its row. With the source at row 0
                        // and the sign as child 1, row 2 is removed.
                        mTreeNodes.removeAt(p1 + position1 + 1)
                    }
                    if (parentNode2!!.isExpanded) {
                        // When the source group lies below the target, removing its row has not
                        // shifted the target, so the moved sign goes just after the target row;
                        // likewise when the source group is collapsed and no row was removed;
                        // when an expanded source lies above, the removal already shifted the
                        // target row up one, so position2 now lands directly after it.
                        if (position1 > position2 || !parentNode1!!.isExpanded) {
                            // Continuing that case with the target at row 4, the target moves up
                            // to row 3, so inserting at position2, row 4, puts the sign right
                            // under it.
                            mTreeNodes.add(position2 + 1, signChild1)
                        } else {
                            mTreeNodes.add(position2, signChild1)
                        }
                    }
                    signCharAdapter.notifyDataSetChanged()
                    break
                }
            }
        }
    }


    /**获取图片的字节流文件 */
    fun getOsdPicByteData(fileName: String?, wallId: String?) {
        // An empty name sends nothing; otherwise a loading dialog is shown until onOsdPicBytesRes
        // closes it.
        if (fileName.isNullOrEmpty()) {
            return
        }
        LoadingDialog.showLoading(mContext, layoutInflater, mContext.resources.getString(R.string.processing), 10000)
        val data  = OsdPicByteReqData()
        val record = OsdPicByteReqData.OsdPicByteRecordData()
        record.wallid = wallId
        record.uri = fileName
        data.record = record
        val req = AbsRequest(Command.COMMAND_GET_DEVICE_IMAGE_DATA, data)
        AppApplication.netWork.sendRequest(req, Command.COMMAND_GET_DEVICE_IMAGE_DATA);
    }

    /**获取所有窗口信息*/
    fun getWallList(): ArrayList<WallCommonResData.ItemBean2>? {
        // Returns null until initWallPager has created the list.
        return if (this::mWallList.isInitialized) {
            mWallList
        } else {
            null
        }
    }

    /**回显图片 */
    inner class EchoHandler : Handler() {
        /**
         * Each frame carries a signal oid and its picture bytes, and is drawn into up to three
         * places: wall windows showing that signal, visible rows of the picture list, and the
         * preview image.
         */
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.obj != null) {
                val data = msg.obj as EchoData

                // 回显bigImage
                if (isOpenEcho) {
                    // Frames reach only the shown page, once it is visible and its view is built.
                    if (currentItemFragment != null && currentItemFragment!!.isVisible && currentItemFragment!!.isViewInitialized) {
                        val currentView = currentItemFragment!!.mview
                        if (currentView is ScreeFrameLayout && currentView.childCount > 0) {
                            val childViews = currentView.children
                            for (view in childViews) {
                                if (view is NewDragScaleView) {
                                    if (view.signalId == data.oid) {
                                        // No disk cache is used for the stream of frames, the
                                        // memory cache stays on, and the current image stays as
                                        // placeholder, so the window does not go blank between
                                        // frames.
                                        Glide.with(mContext).load(data.picByteArr).dontAnimate()
                                            .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(false)
                                            .placeholder(view.contentRes.drawable).into(view.contentRes)
                                    }
                                }
                            }
                        }
                    }
                }

                // 回显图片列表
                if (signPicAdapter.data.isNotEmpty()) {
                    // Only rows that are visible get the new bytes; rows off screen keep their old
                    // picData until a later frame arrives while they are shown.
                    val rvManager = rv_signPic.layoutManager as LinearLayoutManager
                    firstVisibleIndex = rvManager.findFirstVisibleItemPosition()
                    lastVisibleIndex = rvManager.findLastVisibleItemPosition()

                    if (firstVisibleIndex != -1 && lastVisibleIndex != -1) {
                        for (i in firstVisibleIndex..lastVisibleIndex) {
                            if (i < signPicAdapter.data.size) {
                                val item = signPicAdapter.data[i] as SignCommonResData.ItemBean2
                                if (item.oid == data.oid) {//对应点位
                                    item.picData = data.picByteArr
                                    signPicAdapter.notifyItemChanged(i)
                                }
                            }
                        }
                    }
                }

                // 回显图片预览
                if (this@HomeFragment::iv_sign_char.isInitialized && this@HomeFragment::iv_previewing_content.isInitialized && iv_sign_char.isSelected) {
                    // The preview updates only while the group tab is selected and its tag matches
                    // the frame's oid.
                    if (iv_previewing_content.tag == data.oid) {
                        Glide.with(mContext).load(data.picByteArr).dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(false)
                            .placeholder(iv_previewing_content.drawable).into(iv_previewing_content)
                    }
                }
            }
        }
    }

    private fun onOsdTypeFaceData(data: OsdTypeFaceResData) {
    }

    /**
     * A set reply for the shown wall redraws its OSD. A new picture is shown from the local copy when
     * its size matches, otherwise from the picked file's uri, which is then copied under the stored name.
     */
    private fun onOsdInfoSetRes(data: OsdInfoSetResData) {
        try {
            LoadingDialog.closeLoading()
            // The reply is applied only when it names the wall of the visible page.
            if (currentItemFragment != null && currentItemFragment!!.isVisible
                && data.record != null && !data.record!!.wallid.isNullOrEmpty()
                && data.record!!.wallid.equals(currentItemFragment!!.wallId!!)
            ) {
                val osdPicDataNew = data.record!!.osdPicData
                currentItemFragment!!.refreshOsdViewByDatas(data.record!!)
                val imgUrl = osdPicDataNew?.imageResData?.name
                if (!imgUrl.isNullOrEmpty()) {
                    val sizeUrl = osdPicDataNew.imageResData?.size
                    val imgName = FileUtil.getFileNameFromPath(imgUrl)
                    MmkvHelper.getInstance().putString("osdname", imgName)
                    val imgFile = File(AppApplication.getInstance().filesDir, imgName)
                    // The local file is used when its length equals the reported size, for example
                    // a 20480-byte file against a size of 20480; otherwise the picked uri is shown
                    // and the file is written.
                    if (imgFile.exists() && sizeUrl != null && imgFile.length().toInt() == sizeUrl) {
                        currentItemFragment!!.showOsdImageFromFile(imgFile.absolutePath)
                        return
                    }
                    // !! throws when no picture was picked here, and the catch then stops the copy.
                    currentItemFragment!!.showOsdImageFromLocalUri(AppApplication.getApp()!!.osdLocalUri!!)
                    // runBlocking holds this observer until the copy call returns, so the file
                    // under the stored name is written before the observer ends.
                    runBlocking {
                        copyOsdToLocalFile(this@HomeFragment, imgFile, sizeUrl)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onOsdPicBytesRes(data: OsdPicBytesResData) {
        try {
            // Closes the loading dialog from getOsdPicByteData whether or not a page is visible to
            // draw the picture.
            LoadingDialog.closeLoading()
            if (currentItemFragment != null && currentItemFragment!!.isVisible) {
                currentItemFragment!!.showOsdImageFromNet(data.record)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
