/*
 * Runs the main screen: a pager that cannot be swiped holds five fragments, and a row of bar items
 * picks the page while marking itself selected. Bus observers registered in initData slide a
 * warning panel in from the right edge for warning and event messages. The same observers send the
 * user back to login when the stored account is deleted or changed, and offer to close the screen
 * when the socket drops. MHandler slides the panel back out 2000 ms after the latest message, and
 * the back key, logout and language handling finish the activity or the process.
 */
package com.jalrotro.kommander.main

import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.fendatra.base.AppManager
import com.fendatra.base.fragment.BaseFragment
import com.fendatra.common.bean.AccountBean
import com.fendatra.common.livedatabus.LiveDatabus
import com.fendatra.common.storage.MmkvHelper
import com.fendatra.common.utils.DensityUtils
import com.fendatra.common.utils.LanguageUtil
import com.fendatra.main.AppApplication
import com.fendatra.main.R
import com.fendatra.main.SocketService
import com.fendatra.main.centralcontrol.CentralControlFragment
import com.fendatra.main.home.HomeFragment
import com.fendatra.main.login.LoginActivity
import com.fendatra.main.net.config.Command
import com.fendatra.main.net.message.AbsResMsg
import com.fendatra.main.net.message.WarnMsg
import com.fendatra.main.net.response.WallCommonResData
import com.fendatra.main.net.resquest.AbsRequest
import com.fendatra.main.reportalarm.ReportAlarmActivity
import com.fendatra.main.screenmatch.UIUtils
import com.fendatra.main.setting.SettringFragment
import com.fendatra.main.view.CustomNoTouchViewPager
import com.fendatra.main.view.MyDialog
import com.fendatra.main.view.OnDialogClickListener
import com.fendatra.main.view.OnMdialogDismissListener
import com.fendatra.main.view.Toast
import com.fendatra.skinlibrary.base.SkinActivity
import kotlin.system.exitProcess

/**
 * The bar items, the warning panel and the pager are all bound in initView, so lateinit fields
 * must not be read before it runs.
 */
class MainActivity : SkinActivity(), View.OnClickListener {
    lateinit var iv_loginout: ImageView
    lateinit var iv_notice: ImageView
    private lateinit var item_control: LinearLayout     //设备控制
    private lateinit var item_manage: LinearLayout      //集中控制
    private lateinit var item_power: LinearLayout       //电源同步
    private lateinit var item_central: LinearLayout     //接入中心
    private lateinit var item_settting: LinearLayout    //系统设置
    private lateinit var cv_content: CustomNoTouchViewPager

    /**
     * Index order is fixed by onClick: control 0, manage 1, power 2, central 3, settings 4 (the
     * last index, which initViewPager also uses).
     */
    lateinit var list: ArrayList<BaseFragment>

    /**
     * Time of the last back press that showed the exit toast; 0 means the first press always shows
     * the toast.
     */
    var mExitTime: Long = 0

    lateinit var homeFragment: HomeFragment
    /**
     * Returns null until initViewPager has created homeFragment.
     */
    fun getWallList(): ArrayList<WallCommonResData.ItemBean2>? {
        return if (this::homeFragment.isInitialized) homeFragment.getWallList() else null
    }

    override fun getLayoutId() = R.layout.activity_main

    /**
     * 告警信息弹框
     */
    lateinit var cv_warn_info: View
    lateinit var tv_warn_title: TextView
    lateinit var tv_warn_des: TextView
    lateinit var btn_warn_sure: View
    /**
     * Panel width in pixels, from 344 dp in initWarnInfoView.
     */
    var wainInfoViewW = 0
    /**
     * True from the moment a slide-in starts until a slide-out starts, not when the animation
     * ends.
     */
    var isShowWainAnim = false
    /**
     * Hidden position of the panel; shown position is deviceWidth - wainInfoViewW, e.g. 1920 - 688
     * = 1232 when 344 dp is 688 px.
     */
    var deviceWidth = 0f
    lateinit var handler: MHandler

    override fun initView() {
        iv_loginout = findViewById(R.id.iv_loginout)
        iv_notice = findViewById(R.id.iv_notice)
        cv_content = findViewById(com.fendatra.screencontrol.R.id.cv_content)

        item_control = findViewById(R.id.item_control)
        item_manage = findViewById(R.id.item_manage)
        item_power = findViewById(R.id.item_power)
        item_central = findViewById(R.id.item_central)
        item_settting = findViewById(R.id.item_settting)

        // The pager starts on page 0, so the matching bar item is marked selected.
        item_control.isSelected = true

        // Hiding the item only removes its button; page 1 stays in the pager.
        val showCenterControl = MmkvHelper.getInstance().getBoolean("showCenterControl", true)
        if (showCenterControl) {
            item_manage.visibility = View.VISIBLE
        } else {
            item_manage.visibility = View.GONE
        }

        // The bus observers in initData post to this handler.
        handler = MHandler()
        initViewPager()
        initWarnInfoView()
    }

    private fun initWarnInfoView() {
        cv_warn_info = findViewById(R.id.cv_warn_info)
        tv_warn_title = findViewById(R.id.tv_warn_title)
        tv_warn_des = findViewById(R.id.tv_warn_des)
        btn_warn_sure = findViewById(R.id.btn_warn_sure)
        wainInfoViewW = DensityUtils.dip2px(mContext, 344F)
        // Falls back to 0 when no UIUtils instance is returned, which puts the hidden panel at
        // translationX 0.
        deviceWidth = UIUtils.getInstance(mContext)?.deviceWidth?.toFloat() ?: 0F
        cv_warn_info.translationX = deviceWidth
        // Places the panel 44 units down, scaled by the screen's vertical factor.
        cv_warn_info.translationY = 44 * UIUtils.getInstance(mContext)!!.verticalScaleValue.toFloat()
        iv_notice.setOnClickListener(this)
        btn_warn_sure.setOnClickListener(this)
    }

    override fun initData() {
        LiveDatabus.getInstance().with("warnMsg", WarnMsg::class.java)
            .observe(this) { warnMsg: WarnMsg ->
                val des = mContext.resources.getString(R.string.device_warn)
                val warnDes = warnMsg.record?.desc

                // A warning is shown only while the panel is hidden. An event below updates the
                // text even while the panel is out, and slides it in only when it is hidden.
                if (!TextUtils.isEmpty(warnDes) && !isShowWainAnim) {
                    // Drops any pending hide so the 2000 ms timer restarts from this message.
                    handler.removeCallbacksAndMessages(null)
                    handler.sendEmptyMessageDelayed(0, 2000)
                    fillWarnInfoView(des, warnDes!!)
                    showWarnInfoView()
                }
            }
        LiveDatabus.getInstance().with("eventMsg", WarnMsg::class.java)
            .observe(this) { eventMsg: WarnMsg ->
                val des = mContext.resources.getString(R.string.warn_info)
                val eventDes = eventMsg.record?.desc

                if (!TextUtils.isEmpty(eventDes)) {
                    // Unlike warnMsg, the timer restarts even while the panel is out, so a stream
                    // of events keeps it visible until 2000 ms after the last one.
                    handler.removeCallbacksAndMessages(null)
                    handler.sendEmptyMessageDelayed(0, 2000)
                    fillWarnInfoView(des, eventDes!!)
                    if (!isShowWainAnim) {
                        showWarnInfoView()
                    }
                }
            }

        // Acts only when the deleted account's oid equals the stored last account's oid.
        LiveDatabus.getInstance().with("deleteUserMsg", AbsResMsg::class.java)
            .observe(this) { loginInMsg: AbsResMsg ->
                /**
                 * 当前登录账号被删除。
                 */
                val loginOutOid = loginInMsg.record?.item?.oid

                val item = MmkvHelper.getInstance().getLastAccount("lastaccount")
                val oid = item?.oid

                // TextUtils.isEmpty treats null as empty, so a missing stored account is skipped
                // and item is non-null in clearUserData.
                if (!TextUtils.isEmpty(oid) && oid == loginOutOid) {
                    clearUserData(item)
                    handleLoginAgain(R.string.user_delete)
                }
            }

        LiveDatabus.getInstance().with("changeUserMsg", AbsResMsg::class.java)
            .observe(this) { loginInMsg: AbsResMsg ->
                /**
                 * 当前登录账号被修改。
                 */
                val loginOutOid = loginInMsg.record?.item?.oid

                val item = MmkvHelper.getInstance().getLastAccount("lastaccount")
                val oid = item?.oid

                if (!TextUtils.isEmpty(oid) && oid == loginOutOid) {
                    clearUserData(item)
                    handleLoginAgain(R.string.user_change)
                }
            }

        // A false state shows the exit dialog only if the exit was not started by this app
        // (handExit is set by the back-key exit and by loginOut) and this activity is in front.
        LiveDatabus.getInstance().with("socketState", Boolean::class.java)
            .observe(this) { state: Boolean ->
                if (!state) {
                    if (!SocketService.handExit!!) {
                        val currentActivity = AppManager.getInstance().currentActivity()
                        if (currentActivity is MainActivity) {
                            handleExitApp()
                        }
                    }
                }
            }
    }

    /**
     * Clears the saved last account, then removes the same entry from the stored account list.
     */
    private fun clearUserData(item: AccountBean?) {
        //清除account数据
        MmkvHelper.getInstance().saveLastAccount("lastaccount", null)
        //从账号列表中移除
        MmkvHelper.getInstance().removeInfo("accountList", item!!)
    }

    private fun fillWarnInfoView(title: String, des: String) {
        tv_warn_title.text = title
        tv_warn_des.text = des
    }

    /**
     * Toggles the panel: the flag flips first, then a 200 ms translationX animation moves the
     * panel between deviceWidth and deviceWidth - wainInfoViewW.
     */
    private fun showWarnInfoView() {
        try {
            if (!isShowWainAnim) {
                isShowWainAnim = true
                ObjectAnimator.ofFloat(
                    cv_warn_info,
                    "translationX",
                    deviceWidth,
                    (deviceWidth - wainInfoViewW).toFloat()
                ).apply {
                    this.duration = 200
                    start()
                }
            } else {
                isShowWainAnim = false
                ObjectAnimator.ofFloat(
                    cv_warn_info,
                    "translationX",
                    (deviceWidth - wainInfoViewW).toFloat(),
                    deviceWidth
                ).apply {
                    this.duration = 200
                    start()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fragment order here must match the page indices used in onClick.
     */
    private fun initViewPager() {
        list = ArrayList()
        homeFragment = HomeFragment()
        list.add(homeFragment)
        list.add(CentralControlFragment())
        list.add(ElectricFragment())
        list.add(ConnectFragment())
        list.add(SettringFragment())


        val fragmentPagerAdapter = FragmentPagerAdapter(supportFragmentManager)
        // Keeping all five pages off screen stops the pager from destroying any of them when
        // switching tabs.
        cv_content.offscreenPageLimit = list.size
        cv_content.adapter = fragmentPagerAdapter

        // A time saved within the last 1000 ms means the activity was recreated by a language
        // switch, so it opens on settings; e.g. saved at t, now t+400 opens settings, while t+1500
        // or the default -1 stays on page 0.
        val loginTime = MmkvHelper.getInstance().getLong("changLanguageTime", -1)
        if (loginTime > 0 && System.currentTimeMillis() - loginTime < 1000) {
            //通过语言切换重启app
            resetBar()
            item_settting.isSelected = true
            cv_content.setCurrentItem(list.size - 1)
        }
    }

    override fun initListener() {
        iv_loginout.setOnClickListener(this)
        item_control.setOnClickListener(this)
        item_manage.setOnClickListener(this)
        item_power.setOnClickListener(this)
        item_settting.setOnClickListener(this)
        item_central.setOnClickListener(this)
    }

    /**
     * Tapping the current tab does nothing; the other views are never marked selected, so they
     * always pass.
     */
    override fun onClick(v: View) {
        if (v.isSelected) {
            return
        }
        when (v) {
            iv_loginout -> {
                MyDialog.showSureDialog(mContext, com.fendatra.screencontrol.R.string.sure_loginout, object : OnDialogClickListener {
                    override fun onClick(position: Int) {
                        if (position == MyDialog.CHESE_OK) {
                            loginOut()
                        }
                    }
                })

            }
            iv_notice -> {
                mStartActivity(ReportAlarmActivity::class.java)
            }
            // Only hides, since showWarnInfoView would slide the panel in if it were already
            // hidden.
            btn_warn_sure -> {
                if (isShowWainAnim) {
                    showWarnInfoView()
                }
            }

            // Each tab clears every item before selecting itself, so exactly one item shows as
            // selected.
            item_control -> {
                resetBar()
                v.isSelected = true
                cv_content.setCurrentItem(0, true)
            }
            item_manage -> {
                resetBar()
                v.isSelected = true
                cv_content.setCurrentItem(1, true)
            }
            item_power -> {
                resetBar()
                v.isSelected = true
                cv_content.setCurrentItem(2, true)
            }
            item_settting -> {
                resetBar()
                v.isSelected = true
                cv_content.setCurrentItem(4, true)
            }
            item_central -> {
                resetBar()
                v.isSelected = true
                cv_content.setCurrentItem(3, true)
            }

        }
    }

    /**
     * First back press shows a toast and records the time; a second press within 2000 ms exits,
     * and either way the key is consumed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - mExitTime > 2000) {
                Toast.showToast(mContext, mContext.resources.getString(R.string.next_login_out))
                mExitTime = System.currentTimeMillis()
            } else {
                // Set before the service stops so the socketState observer does not show the exit
                // dialog for this disconnect.
                SocketService.handExit = true
                val absRequest = AbsRequest(Command.COMMAND_USER_LOGOUT, null)
                AppApplication.netWork.sendRequest(absRequest, Command.COMMAND_USER_LOGOUT)

                SocketService.serviceIsRunning = false
                AppApplication.netWork.finishService()
                Toast.getToast()?.removeToast()

                finish()
                // Ends the whole process after finish, not just this activity.
                exitProcess(0)

            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Sends the logout request, stops the network service and marks the exit as chosen by the user
     * before returning to login.
     */
    private fun loginOut() {
        val absRequest = AbsRequest(Command.COMMAND_USER_LOGOUT, null)
        AppApplication.netWork.sendRequest(absRequest, Command.COMMAND_USER_LOGOUT)
        AppApplication.netWork.finishService()
        SocketService.handExit = true

        mStartActivity(LoginActivity::class.java)
        finish()
    }

    private fun resetBar() {
        item_control.isSelected = false
        item_manage.isSelected = false
        item_power.isSelected = false
        item_central.isSelected = false
        item_settting.isSelected = false
    }


    /**
     * Builds a context with the saved language and wraps it so any override configuration applied
     * later is replaced by that language's configuration, keeping the locale.
     */
    override fun attachBaseContext(newBase: Context?) {
        try {
            val lang = LanguageUtil.getLang(newBase!!)
            val context = LanguageUtil.attachBaseContext(newBase, lang)
            val configuration = context.resources.configuration
            super.attachBaseContext(object : ContextThemeWrapper(context, com.jalrotro.kommander.R.style.Theme_AppCompat_Empty) {
                override fun applyOverrideConfiguration(overrideConfiguration: Configuration) {
                    overrideConfiguration.setTo(configuration)
                    super.applyOverrideConfiguration(overrideConfiguration)
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads the activity's shared list, so pages come straight from initViewPager's instances.
     */
    inner class FragmentPagerAdapter(fm: FragmentManager) :
        androidx.fragment.app.FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int {
            return list.size
        }

        override fun getItem(position: Int): Fragment {
            return list[position]
        }
    }

    /**
     * 当前账号被删除或修改，需重新登录
     */
    private fun handleLoginAgain(des: Int) {
        // Login opens only after the dialog is dismissed.
        MyDialog.showLoginAgainDialog(mContext, des, object : OnMdialogDismissListener {
            override fun onMyDismiss() {
                mStartActivity(LoginActivity::class.java)
                finish()
            }

        })
    }

    /**
     * 网络链接断开退出APP
     */
    private fun handleExitApp() {
        // Closes this activity when the dialog is dismissed.
        MyDialog.showExitAppDialog(mContext, object : OnMdialogDismissListener {
            override fun onMyDismiss() {
                finish()
            }

        })

    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases network echo resources after the base cleanup has run.
        AppApplication.netWork.releaseEchoRes()
    }

    /**
     * Any message hides the panel if it is still shown; a panel already closed by the button is
     * left alone.
     */
    inner class MHandler() : Handler() {
        override fun handleMessage(msg: Message) {
            if (isShowWainAnim) {
                showWarnInfoView()
            }
        }
    }
}
