/*
 * Acts as the main home screen of the app. It binds its views, drives an echo on/off switch and
 * subscribes to many LiveDatabus channels. Replies for walls, signal sources, plans, groups,
 * windows, brightness and OSD come in on those channels and are sent either to local handlers or
 * to HomeResponseHelper, which updates the sign and plan adapters. Change and close messages go to
 * HomeMessageHelper together with the shared pager state: fragments, mWallList, pageAdapter and
 * titleAdapter. Wall results and wall change messages are handled only while currentItemFragment
 * exists and is visible. supportEcho and isReconnectEcho track the echo connection across drops
 * and reconnects.
 */
package com.fendatra.main.home

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import com.fendatra.base.fragment.BaseFragment
import com.fendatra.base.utils.XmlUtil
import com.fendatra.common.livedatabus.LiveDatabus
import com.fendatra.main.AppApplication
import com.fendatra.main.R
import com.fendatra.main.home.adapter.PlanPicAdapter
import com.fendatra.main.home.adapter.SignCharAdapter
import com.fendatra.main.home.adapter.SignPicAdapter
import com.fendatra.main.home.bean.SignParentNode
import com.fendatra.main.net.config.ResType
import com.fendatra.main.net.message.ChangePlanMsg
import com.fendatra.main.net.message.ChangeSignGroupMsg
import com.fendatra.main.net.message.ChangeSignMsg
import com.fendatra.main.net.message.ChangeWallMsg
import com.fendatra.main.net.message.CloseSignGroupMsg
import com.fendatra.main.net.message.CloseWallMsg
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
import com.fendatra.main.util.ErrorCodeUtils
import com.fendatra.main.util.ResponseStatusImp
import com.fendatra.main.view.SearchBox
import com.fendatra.main.view.SwitchView
import com.fendatra.main.view.Toast
import com.fendatra.main.view.magicindictor.CommonNavigatorAdapter
import java.util.Observable
import java.util.Observer

class HomeFragment : BaseFragment(), View.OnClickListener, Observer {

    /**
     * Also handed to HomeResponseHelper.handlePlanListRes, so plan list replies can change its
     * text.
     */
    private lateinit var tv_bottom_tips: TextView
    /**
     * Last value received on "echoConnectState". It starts as true, which matches the switch being
     * opened by default in initView.
     */
    private var supportEcho = true
    private lateinit var switch_tog: SwitchView
    /**
     * Pages of the wall pager. FragmentPagerAdapter reads them by index, and HomeMessageHelper
     * receives this same list when walls change or close.
     */
    lateinit var fragments: ArrayList<HomeItemFragment>
    /**
     * Stays nullable, and is passed to HomeMessageHelper even while it is still null.
     */
    private var pageAdapter: FragmentPagerAdapter? = null
    private var titleAdapter: CommonNavigatorAdapter? = null
    /**
     * Set when the echo connection is reported lost. The next report that the connection is back
     * triggers one reRequestEcho and then clears the flag.
     */
    private var isReconnectEcho = false
    /**
     * Gate for wall traffic: while this is null or not visible, both enumAllWallResData replies
     * and ChangeWallMsg are dropped.
     */
    private var currentItemFragment: HomeItemFragment? = null
    /**
     * Wall title data, shared with HomeMessageHelper for both wall change and wall close messages.
     */
    lateinit var mWallList: ArrayList<WallCommonResData.ItemBean2>
    /**
     * Declared with the read-only List type. It is only passed along to the helpers and is never
     * reassigned here.
     */
    private var signCommonList: List<SignCommonResData.ItemBean2> = mutableListOf()
    private var planCommonList: List<PlanCommonResData.ItemBean2> = mutableListOf()
    private lateinit var box_search: SearchBox
    private lateinit var ll_sign_empty: LinearLayout
    private lateinit var tv_sign_empty: TextView
    private lateinit var iv_sign_char: ImageView
    private lateinit var iv_sign_pic: ImageView
    private lateinit var signPicAdapter: SignPicAdapter
    private lateinit var signCharAdapter: SignCharAdapter
    private lateinit var planPicAdapter: PlanPicAdapter

    override fun isMainView(): Boolean {
        return true
    }

    /**
     * Looks up every view through requireView(), so it must run after the fragment's view exists;
     * otherwise requireView() throws IllegalStateException.
     */
    override fun initView() {
        mContext = requireActivity()
        box_search = requireView().findViewById<View>(R.id.box_search) as SearchBox
        iv_sign_pic = requireView().findViewById<ImageView>(R.id.iv_sign_pic)
        iv_sign_char = requireView().findViewById<ImageView>(R.id.iv_sign_char)
        iv_sign_pic.setOnClickListener(this)
        iv_sign_char.setOnClickListener(this)
        requireView().findViewById<View>(R.id.ll_bottom).setOnClickListener(this)
        tv_bottom_tips = requireView().findViewById<View>(R.id.tv_bottom_tips) as TextView
        tv_bottom_tips.setOnClickListener(this)
        tv_sign_empty = requireView().findViewById<View>(R.id.tv_sign_empty) as TextView
        ll_sign_empty = requireView().findViewById<View>(R.id.ll_sign_empty) as LinearLayout
        switch_tog = requireView().findViewById<View>(R.id.switch_tog) as SwitchView
        switch_tog.setOpened(true) //默认开启回显功能
        switch_tog.setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
            // Turning the switch on only sends the request and shows no toast.
            override fun toggleToOn(view: View) {
                //请求是否开启回显
                AppApplication.netWork.requestEchoService(true)
            }

            // Turning the switch off always sends the request. The explanatory toast appears only
            // when the TCP client reports that it is connected.
            override fun toggleToOff(view: View) {
                //请求是否开启回显
                AppApplication.netWork.requestEchoService(false)
                //判断服务器是否已连接
                if (UserTcpClient.getInstance().connectStatus == Constants.CONNECTED) {
                    Toast.showToast(mContext, resources.getString(R.string.echo_desc))
                }
            }
        })
        initBox()
        setCurRecorder(SharedPreferencesUtils.getInstance().getRecordItem(mContext))
    }

    override fun initData() {
        // The skin observer is registered before the data observers and the initial requests.
        registSkinChange()
        initRequestData()
    }


    override fun initListener() {
        // Each of the six message channels below is keyed by a Constants name and sends its typed
        // message to the matching private on... handler.
        LiveDatabus
            .getInstance()
            .with(Constants.MESSAGE_CLOSESIGNGROUPMSG, CloseSignGroupMsg::class.java)
            .observe(this) { closeSignGroupMsg: CloseSignGroupMsg ->
                onCloseSignGroupMsg(
                    closeSignGroupMsg
                )
            }
        LiveDatabus
            .getInstance()
            .with(Constants.MESSAGE_CLOSEWALLMSG, CloseWallMsg::class.java)
            .observe(this) { closeWallMsg: CloseWallMsg ->
                onCloseWallMsg(
                    closeWallMsg
                )
            }
        LiveDatabus
            .getInstance()
            .with(Constants.MESSAGE_CHANGESIGNGROUPMSG, ChangeSignGroupMsg::class.java)
            .observe(this) { changeSignGroupMsg: ChangeSignGroupMsg ->
                onChangeSignGroupMsg(
                    changeSignGroupMsg
                )
            }
        LiveDatabus
            .getInstance()
            .with(Constants.MESSAGE_CHANGESIGNMSG, ChangeSignMsg::class.java)
            .observe(this) { changeSignMsg: ChangeSignMsg ->
                onChangeSignMsg(
                    changeSignMsg
                )
            }
        LiveDatabus
            .getInstance()
            .with(Constants.MESSAGE_CHANGEPLANMSG, ChangePlanMsg::class.java)
            .observe(this) { changePlanMsg: ChangePlanMsg ->
                onChangePlanMsg(
                    changePlanMsg
                )
            }
        LiveDatabus
            .getInstance()
            .with(Constants.MESSAGE_CHANGEWALLMSG, ChangeWallMsg::class.java)
            .observe(this) { wallMsg: ChangeWallMsg -> onChangeWallMsg(wallMsg) }
    }
    /**
     * 监听换肤消息
     */
    private fun registSkinChange() {
        // The channel carries a primitive boolean, and a false value is ignored. Any exception
        // from changeSkin is caught and printed, so it does not escape the observer.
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
                // Trace: a false report sets isReconnectEcho to true and, only if the fragment is
                // resumed, turns the switch off and shows a toast. A later true report clears the
                // flag and calls reRequestEcho. A true report with no false before it only stores
                // supportEcho.
                if (isSupportEcho) {
                    if (isReconnectEcho) {
                        isReconnectEcho = false
                        AppApplication.netWork.reRequestEcho()
                    }
                } else {
                    // The flag is set even when the fragment is not resumed, so a reconnect still
                    // re-requests echo although the switch and toast were skipped.
                    isReconnectEcho = true
                    if (isResumed) {
                        // supportEcho is false in this branch, so this call closes the switch to
                        // match the lost connection.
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
                    // The current signCommonList, both sign adapters and the empty-state views are
                    // passed to the helper, which reads the response against them.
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
                    // If record, item or data is null, xml becomes null and the !! throws. The
                    // same happens if toBean returns null at the next !!. The catch below only
                    // prints the exception, so the reply is dropped.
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
                    // The reply is dropped when no page is current or the current page is hidden.
                    // In that case isCanCreate is not reset either.
                    if (currentItemFragment == null || !currentItemFragment!!.isVisible) {
                        return@observe
                    }
                    val code = wallResData.status
                    // checkResultCode sends the status to exactly one of the four callbacks below.
                    ErrorCodeUtils.getInstance().checkResultCode(
                        code,
                        object : ResponseStatusImp {
                            override fun success() {
                                val result = wallResData.data
                                (mContext as MainActivity).isCanCreate = true
                                doUiWorkForWall(result)
                            }

                            override fun fail() {
                                (mContext as MainActivity).isCanCreate = true
                                Toast.showToast(
                                    mContext,
                                    mContext.resources.getString(
                                        R.string.result_fail
                                    )
                                )
                            }

                            override fun noNet() {
                                (mContext as MainActivity).isCanCreate = true
                                Toast.showToast(
                                    mContext, mContext.resources.getString(
                                        R.string.net_fail_try_again
                                    )
                                )
                            }

                            // No echo: the flag is released but no toast is shown.
                            override fun noEcho() {
                                (mContext as MainActivity).isCanCreate = true
                            }
                        })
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
        // A null group reply is ignored without any toast.
        LiveDatabus.getInstance()
            .with("enumGroupResData", SignGroupResData::class.java)
            .observe(this) { result: SignGroupResData? ->
                if (result != null) {
                    try {
                        val code = result.status
                        ErrorCodeUtils.getInstance().checkResultCode(
                            code,
                            object : ResponseStatusImp {
                                override fun success() {
                                    doUiWorkForSign(result.data)
                                }

                                override fun fail() {
                                    Toast.showToast(
                                        mContext, mContext.resources.getString(
                                            R.string.result_fail
                                        )
                                    )
                                }

                                override fun noNet() {
                                    Toast.showToast(
                                        mContext, mContext.resources.getString(
                                            R.string.net_fail_try_again
                                        )
                                    )
                                }

                                // The no-echo outcome does nothing for group replies.
                                override fun noEcho() {}
                            })
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

        LiveDatabus
            .getInstance()
            .with("operateWindowRes", SimpleResponse::class.java)
            .observe(this) { res: SimpleResponse ->
                onOperateWindowRes(res)
            }
        LiveDatabus
            .getInstance()
            .with("moveWindowRes", MoveWindowResponse::class.java)
            .observe(this) { res: MoveWindowResponse -> onMoveWindowRes(res) }
        // Replies on this key are received and discarded here.
        LiveDatabus
            .getInstance()
            .with("changeStyleRes", AbsResponse::class.java)
            .observe(this) { res: AbsResponse -> }
        LiveDatabus
            .getInstance()
            .with("screenSwitchRes", AbsResponse::class.java)
            .observe(this) { res: AbsResponse -> }

        LiveDatabus.getInstance()
            .with("closeWindowRes", SimpleResponse::class.java)
            .observe(this) { res: SimpleResponse ->
                onCloseWindowRes(res)
            }
        LiveDatabus
            .getInstance()
            .with("brightnessRes", BrightnessInfoResData::class.java)
            .observe(this) { res: BrightnessInfoResData -> onBrightnessRes(res) }

        // Uses the same changeStyleRes key as the empty observer above. This observer is the one
        // that passes the reply to onChangeStyleResUpdate.
        LiveDatabus
            .getInstance()
            .with("changeStyleRes", AbsResponse::class.java)
            .observe(this) { res: AbsResponse -> onChangeStyleResUpdate(res) }

        LiveDatabus
            .getInstance()
            .with("addSourceResAbsRes", AbsResponse::class.java)
            .observe(this) { res: AbsResponse -> onAddSourceRes(res) }

        LiveDatabus
            .getInstance()
            .with("osdInfoResData", OsdInfoResData::class.java)
            .observe(this) { res: OsdInfoResData -> onOsdInfoRes(res) }
        LiveDatabus
            .getInstance()
            .with("osdInfoSetResData", OsdInfoSetResData::class.java)
            .observe(this) { res: OsdInfoSetResData -> onOsdInfoSetRes(res) }
        // Typeface replies are received and discarded.
        LiveDatabus
            .getInstance()
            .with("osdTypeFaceResData", OsdTypeFaceResData::class.java)
            .observe(
                this
            ) { res: OsdTypeFaceResData -> }
        LiveDatabus
            .getInstance()
            .with("osdPicBytesResData", OsdPicBytesResData::class.java)
            .observe(this) { res: OsdPicBytesResData -> onOsdPicBytesRes(res) }
        // The wall and mode requests pass "true" as the second argument. The signal request uses
        // the call's default.
        requestAllResData(ResType.RT_WALL, "true")
        requestAllResData(ResType.RT_SIGNAL)
        requestAllResData(ResType.RT_MODE, "true")
    }
    /**
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach RESUMED while the
     * others stay STARTED. getItem returns the existing instances from fragments instead of
     * creating new ones.
     */
    inner class FragmentPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(
        fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
    ) {
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        /**
         * Because every page counts as changed, adding, removing or reordering walls in fragments
         * is reflected after notifyDataSetChanged. The cost is that all attached pages are rebuilt
         * on every notify.
         */
        override fun getItemPosition(obj: Any): Int {
            // 这是ViewPager适配器的特点,有两个值 POSITION_NONE，POSITION_UNCHANGED，默认就是POSITION_UNCHANGED,
            // 表示数据没变化不用更新.notifyDataChange的时候重新调用getViewForPage
            return PagerAdapter.POSITION_NONE
        }
    }

    override fun update(o: Observable, wallResData: Any) {

    }
    private fun onCloseSignGroupMsg(closeSignGroupMsg: CloseSignGroupMsg) {
        try {
            // A null or empty id does nothing, not even the signal refresh.
            val id = closeSignGroupMsg.record?.itemData?.oid
            if (!TextUtils.isEmpty(id)) {
                //重新请求信号源相关接口
                requestAllResData(ResType.RT_SIGNAL)
                val datas = signCharAdapter.data
                var parentNode: SignParentNode? = null
                var currentIndex = -1
                // Finds the first SignParentNode whose groupId equals the id and stops there.
                // Other node types are skipped.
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
                // The group is removed locally only while the search box is empty. During a search
                // the list is left for the refresh. The argument passed to checkSignEmptyView is
                // therefore always false on this path.
                if (parentNode != null && TextUtils.isEmpty(box_search.text.toString().trim())) {
                    // The children are removed before the parent, using the index found earlier.
                    // Example: for [P(g1), c1, c2, P(g2)] with id g1, currentIndex is 0; removing
                    // c1 and c2 and then index 0 leaves [P(g2)].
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

    private fun onCloseWallMsg(closeWallMsg: CloseWallMsg) {
        try {
            // pageAdapter and titleAdapter may still be null here; the helper receives them as
            // they are.
            HomeMessageHelper.getInstance().handleCloseWallMsg(
                msg = closeWallMsg,
                adapter = pageAdapter,
                fragments = fragments,
                wallCommonTitleData = mWallList,
                navigatorAdapter = titleAdapter
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onChangeSignGroupMsg(changeSignGroupMsg: ChangeSignGroupMsg) {
        try {
            // Gets the search box so the group change can take the current filter into account.
            // Exceptions are caught and printed.
            HomeMessageHelper.getInstance().handleChangeSignGroupMsg(
                changeSignGroupMsg = changeSignGroupMsg,
                signCharAdapter = signCharAdapter,
                boxSearch = box_search
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onChangeSignMsg(changeSignMsg: ChangeSignMsg) {
        try {
            // Gets both sign adapters, the current signCommonList and the search box. Any
            // exception is caught and printed.
            HomeMessageHelper.getInstance().handleChangeSignMsg(
                changeSignMsg = changeSignMsg,
                signCommonList = signCommonList,
                signPicAdapter = signPicAdapter,
                signCharAdapter = signCharAdapter,
                boxSearch = box_search
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onChangePlanMsg(changePlanMsg: ChangePlanMsg) {
        try {
            // Gets the current planCommonList and planPicAdapter. Any exception is caught and
            // printed.
            HomeMessageHelper.getInstance().handleChangePlanMsg(
                changePlanMsg = changePlanMsg,
                planCommonList = planCommonList,
                planPicAdapter = planPicAdapter
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onChangeWallMsg(wallMsg: ChangeWallMsg) {
        try {
            // Uses the same gate as the wall reply: no current page, or a hidden one, means the
            // message is dropped.
            val currentFragment = currentItemFragment ?: return
            if (!currentFragment.isVisible) {
                return
            }
            // The non-null local copy is passed on, so the helper works with the page that was
            // checked as visible.
            HomeMessageHelper.getInstance().handleChangeWallMsg(
                msg = wallMsg,
                adapter = pageAdapter,
                fragments = fragments,
                wallCommonTitleData = mWallList,
                navigatorAdapter = titleAdapter,
                currentItemFragment = currentFragment
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
