package com.fendatra.main.home

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fendatra.base.fragment.BaseFragment
import com.fendatra.main.AppApplication
import com.fendatra.main.R
import com.fendatra.main.SocketService
import com.fendatra.main.home.adapter.PlanPicAdapter
import com.fendatra.main.home.adapter.SignCharAdapter
import com.fendatra.main.home.adapter.SignPicAdapter
import com.fendatra.main.home.view.ScreeFrameLayout
import com.fendatra.main.net.config.CameraAction
import com.fendatra.main.net.response.PlanCommonResData
import com.fendatra.main.net.response.SignCommonResData
import com.fendatra.main.net.response.WallCommonResData
import com.fendatra.main.view.CameraControlView
import com.fendatra.main.view.CustomNoTouchViewPager
import com.fendatra.main.view.SearchBox
import com.fendatra.main.view.SwitchView
import com.fendatra.main.view.magicindictor.CommonNavigator
import com.fendatra.main.view.magicindictor.CommonNavigatorAdapter
import com.fendatra.main.view.magicindictor.MagicIndicator
import com.chad.library.adapter.base.entity.node.BaseNode
import java.util.Observer

/**
 * Home screen hosting the wall pager, sign and plan lists, operation menu and camera control. It
 * also listens to the shared data observable for updates.
 */
class HomeFragment : BaseFragment(), View.OnClickListener, Observer {

    lateinit var fragments: ArrayList<HomeItemFragment>
    lateinit var mWallList: ArrayList<WallCommonResData.ItemBean2>
    lateinit var currentScreenView: ScreeFrameLayout

    var currentItemFragment: HomeItemFragment? = null

    var signGroupList: List<BaseNode>? = null

    var planCommonList: List<PlanCommonResData.ItemBean2>? = null
    var signCommonList: List<SignCommonResData.ItemBean2>? = null

    var topOffset: Float = 0f

    var leftOffset: Float = 0f

    var hScaleValue: Double = 0.0

    var wScaleValue: Double = 0.0

    private var hasRequestGroupSign = false

    var mRowIndex: Int = 0

    var mColIndex: Int = 0

    var firstVisibleIndex: Int = 0

    var lastVisibleIndex: Int = 0

    private var currentDragData: Any? = null

    private var ll_sign_empty: LinearLayout? = null
    private var tv_sign_empty: TextView? = null
    private var rv_signChar: RecyclerView? = null
    private lateinit var iv_sign_char: ImageView
    private var rv_signPic: RecyclerView? = null
    private lateinit var iv_sign_pic: ImageView

    private lateinit var tv_off: TextView
    private lateinit var tv_on: TextView
    private lateinit var tv_save: TextView
    private lateinit var tv_brightness: TextView
    private lateinit var tv_fullscreen: TextView
    private lateinit var tv_osd: TextView
    private lateinit var tv_clear: TextView
    private lateinit var tv_lock: TextView
    private lateinit var tv_camera: TextView

    private var cv_content: CustomNoTouchViewPager? = null
    private var tv_previewing_title: TextView? = null
    private var tv_previewing_name: TextView? = null
    private var tv_previewing_des: TextView? = null
    private var iv_previewing_tag: ImageView? = null
    private var iv_previewing_content: ImageView? = null
    private var ll_previewing: LinearLayout? = null

    private lateinit var cv_camera: CameraControlView
    private lateinit var switch_tog: SwitchView

    private var planPicAdapter: PlanPicAdapter? = null
    private var signCharAdapter: SignCharAdapter? = null
    private var signPicAdapter: SignPicAdapter? = null
    private var rv_planPic: RecyclerView? = null

    private var home_container: FrameLayout? = null

    var isOpenEcho = true

    private var tv_bottom_tips: TextView? = null

    private var pageAdapter: FragmentPagerAdapter? = null
    private var titleAdapter: CommonNavigatorAdapter? = null
    private var commonNavigator: CommonNavigator? = null

    private var tabLayout: MagicIndicator? = null

    private var tabIndictor = ""
    private var tabTextDefault = ""
    private var tabTextSelect = ""

    var supportEcho = true
    var isReconnectEcho = false

    private var box_search: SearchBox? = null

    /**
     * Observers are removed here rather than in a view callback, so updates keep arriving until
     * the fragment itself is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            // This clears every observer on the shared observable, not only this fragment. A
            // failure here is printed and swallowed so that destroy still completes.
            DataHandlerOberverable.observerable.deleteObservers()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getLayoutId() = R.layout.fragment_home

    override fun initView() {
        // The handler is static on SocketService. It is created only when absent, so a recreated
        // fragment reuses the existing instance instead of replacing it.
        if (SocketService.picHandler == null) {
            SocketService.picHandler = EchoHandler()
        }
        initSignListView()
        initRecycleViewOffset()
        initOpearteMenuViews()
        initPreviewingViews()
        initPlanListView()
        initWallPager()
        registSkinChange()
        // Registered last, after every view is set up, so an update arriving right away finds the
        // views in place. This must stay paired with the removal in onDestroy.
        DataHandlerOberverable.observerable.addObserver(this)
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen reaches RESUMED;
     * neighbouring pages stop at STARTED.
     */
    inner class FragmentPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * This reads the lateinit list, so fragments must be assigned before the pager first asks
         * for a count. Otherwise it throws UninitializedPropertyAccessException.
         */
        override fun getCount() = fragments.size

        override fun getItem(position: Int) = fragments[position]

        // Always recreate pages when the data set changes
        override fun getItemPosition(`object`: Any) = POSITION_NONE
    }

    override fun initData() {
        // Request data is started before message data within the same initialisation pass.
        initRequestData()
        initMessageData()
    }

    override fun initListener() {
        // Every view used here is lateinit, so this must run only after initView has bound them,
        // or the first access throws.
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
                // Feedback is sent for both on and off, before any reconnect attempt.
                operateFeedBack(isChecked)

                // A reconnect is tried only when echo is marked unsupported and the switch turns
                // on. Turning it off never reconnects. The flag records that a reconnect was
                // requested.
                if (!supportEcho && isChecked) {
                    AppApplication.netWork.reConnectEcho()
                    isReconnectEcho = true
                }
            }
        })
        cv_camera.setOnActionListener(object : CameraControlView.OnActionListener {
            override fun onReduceClick(isStop: Boolean) {
                // Single clicks pass 50 and long touches pass 10. isStop is forwarded unchanged,
                // so one action covers both pressing and releasing. Zoom has no long-touch
                // variant.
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
}
