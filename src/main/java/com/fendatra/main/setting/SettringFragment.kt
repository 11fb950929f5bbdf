/*
 * Settings screen: it shows the last signed-in account name and the app version, displays the
 * current language and skin, and lets the user switch language or skin, view the about dialog, or
 * log out. initView reads the saved language and skin and sets langPosition and skinPosition,
 * which each choice dialog then shows as its preselected row. A language change reloads the
 * translated error-code and operation-name tables, saves the choice and recreates the host
 * activity. A skin change loads the theme, saves its key in MMKV and posts true on the LiveDatabus
 * channel "changeSkinMsg".
 */
package com.fendatra.main.setting

import android.os.Build
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.fendatra.base.fragment.BaseFragment
import com.fendatra.common.livedatabus.LiveDatabus
import com.fendatra.common.storage.MmkvHelper
import com.fendatra.common.utils.LanguageUtil
import com.fendatra.main.AppApplication
import com.fendatra.main.R
import com.fendatra.main.SocketService
import com.fendatra.main.config.ApiConfig
import com.fendatra.main.login.LoginActivity
import com.fendatra.main.net.config.Command
import com.fendatra.main.net.resquest.AbsRequest
import com.fendatra.main.updateapp.LocalAppInfoManager
import com.fendatra.main.util.ErrorCodeUtils
import com.fendatra.main.util.OperateNameUtils
import com.fendatra.main.view.MyDialog
import com.fendatra.main.view.OnDialogClickListener
import com.fendatra.main.view.Toast

import skin.support.SkinCompatManager

class SettringFragment : BaseFragment(), View.OnClickListener {

    private lateinit var switch_language: RelativeLayout
    private lateinit var switch_skin: RelativeLayout
    private lateinit var update_version: RelativeLayout
    private lateinit var about_waresoft: RelativeLayout
    private lateinit var tv_lang: TextView
    private lateinit var tv_skin: TextView
    private lateinit var login_out: TextView

    private lateinit var iv_userIcon: ImageView
    private lateinit var tv_userName: TextView
    private lateinit var tv_version: TextView

    /**
     * Row of the language dialog: 0 simplified Chinese, 1 traditional Chinese, 2 English. It keeps
     * its last value (0 at first) when the saved language matches none of these.
     */
    private var langPosition: Int = 0
    /**
     * Row of the skin dialog: 0 default (shown as black), 1 orange, 2 blue, 3 green. It is set
     * only when the saved key matches one of these.
     */
    private var skinPosition: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.fragment_setting
    }

    override fun initView() {
        switch_language = mview.findViewById(R.id.rl_switch_language)
        switch_skin = mview.findViewById(R.id.rl_switch_skin)
        update_version = mview.findViewById(R.id.rl_update_version)
        about_waresoft = mview.findViewById(R.id.rl_about_waresoft)
        tv_lang = mview.findViewById(R.id.tv_lang)
        tv_skin = mview.findViewById(R.id.tv_skin)
        login_out = mview.findViewById(R.id.tv_login_out)

        iv_userIcon = mview.findViewById(R.id.iv_setting_userIcon)
        tv_userName = mview.findViewById(R.id.tv_setting_userName)
        tv_version = mview.findViewById(R.id.tv_version)
        // The account comes from the MMKV entry "lastaccount". When the entry or its account is
        // null or empty, the name view keeps the text from its layout.
        val accountBean =
            MmkvHelper.getInstance().getLastAccount("lastaccount")
        val account = accountBean?.account
        if (!TextUtils.isEmpty(account)) {
            tv_userName.text = account
        }
        // The label is the version prefix string followed by the installed version name, for
        // example prefix plus "1.2.0".
        val s =
            resources.getString(R.string.verson_des) + LocalAppInfoManager.getVerName(
                mContext
            )
        tv_version.text = s
        resetLangName()
        resetSkinName()
    }

    private fun resetSkinName() {
        // A missing skin key counts as "default". An unknown key leaves the label empty and
        // skinPosition unchanged.
        val skinKey = MmkvHelper.getInstance().getString(ApiConfig.SKIN_KEY, "default")
        var skinName = ""
        when (skinKey) {
            "default" -> {
                skinName = mContext.resources.getString(R.string.skin_black)
                skinPosition = 0
            }
            "orange" -> {
                skinName = mContext.resources.getString(R.string.skin_orange)
                skinPosition = 1
            }
            "blue" -> {
                skinName = mContext.resources.getString(R.string.skin_blue)
                skinPosition = 2
            }
            "green" -> {
                skinName = mContext.resources.getString(R.string.skin_green)
                skinPosition = 3
            }
        }
        tv_skin.text = skinName
    }

    private fun resetLangName() {
        // Only the values "chinese", "taiwan" and "english" are mapped. Any other value shows an
        // empty label.
        val lang = LanguageUtil.getLang(mContext)
        var langName = ""
        when (lang) {
            "chinese" -> {
                langName = mContext.resources.getString(R.string.simple_chinese)
                langPosition = 0
            }
            "taiwan" -> {
                langName = mContext.resources.getString(R.string.traditional_chinese)
                langPosition = 1
            }
            "english" -> {
                langName = mContext.resources.getString(R.string.english)
                langPosition = 2
            }
        }
        tv_lang.text = langName
    }

    override fun initListener() {
        switch_language.setOnClickListener(this)
        switch_skin.setOnClickListener(this)
        update_version.setOnClickListener(this)
        about_waresoft.setOnClickListener(this)
        login_out.setOnClickListener(this)
    }

    /**
     * Matches the clicked view by reference against the views stored in initView, so a view that
     * is not one of these does nothing.
     */
    override fun onClick(v: View) {
        if (v === switch_language) {
            toChangeLang()
        } else if (v === update_version) {
            Toast.showToast(
                mContext,
                mContext.resources.getString(R.string.latest_version)
            )
        } else if (v === about_waresoft) {
            MyDialog.showAboutSoftDialog(mContext, null)
        } else if (v === login_out) {
            MyDialog.showSureDialog(
                mContext,
                R.string.sure_loginout,
                object : OnDialogClickListener {
                    override fun onClick(position: Int) {
                        // Logs out only when the sure-dialog reports CHESE_OK. Any other position
                        // does nothing.
                        if (position == MyDialog.CHESE_OK) {
                            loginOut()
                        }
                    }
                })
        } else if (v === switch_skin) {
            toChangeSkin()
        }
    }

    private fun loginOut() {
        //发出登出请求
        val request = AbsRequest(Command.COMMAND_USER_LOGOUT, null)
        // The logout command is queued on the network object before finishService is called on
        // that same object.
        AppApplication.netWork.sendRequest(
            request,
            Command.COMMAND_USER_LOGOUT
        )
        AppApplication.netWork.finishService()
        // Sets the static handExit flag on SocketService before the login screen opens.
        SocketService.handExit = true
        mStartActivity(LoginActivity::class.java)
        (activity)?.finish()
    }

    private fun toChangeLang() {
        MyDialog.showChooseLangDialog(
            mContext,
            layoutInflater,
            langPosition,
            object : OnDialogClickListener {
                override fun onClick(position: Int) {
                    // The saved language is read first, so picking the current one updates only
                    // the label. For example, with "english" saved, choosing row 2 gives nowLang
                    // "english" and nothing else runs.
                    val lang = LanguageUtil.getLang(mContext)
                    var nowLang: String = ""
                    if (position == 0) {
                        tv_lang.text = mContext.resources.getString(R.string.simple_chinese)
                        nowLang = "chinese"
                    } else if (position == 1) {
                        tv_lang.text = mContext.resources.getString(R.string.traditional_chinese)
                        nowLang = "taiwan"
                    } else if (position == 2) {
                        tv_lang.text = mContext.resources.getString(R.string.english)
                        nowLang = "english"
                    }
                    if (lang != nowLang) {
                        //中英文切换保存本次切换设置
                        ErrorCodeUtils.getInstance().initErrorCode(
                            AppApplication.getInstance().applicationContext,
                            nowLang
                        ) //语言转换 错误码更新
                        OperateNameUtils.getInstance().initOperateName(
                            AppApplication.getInstance().applicationContext,
                            nowLang
                        ) //语言转换 操作名更新
                        // Below Android N the application context's language is changed directly
                        // here. On N and later this step is skipped, and only the saved value and
                        // the recreate below remain.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            LanguageUtil.changeLang(
                                AppApplication.getInstance().applicationContext,
                                nowLang
                            ) //更改系统语言
                        }
                        LanguageUtil.saveLang(nowLang)
                        // Stores the switch time in milliseconds under "changLanguageTime".
                        MmkvHelper.getInstance().putLong(
                            "changLanguageTime",
                            System.currentTimeMillis()
                        )

                        // Recreating the activity rebuilds this fragment, and initView then runs
                        // resetLangName again, which is what sets langPosition for the new
                        // language.
                        activity?.recreate()
                    }
                }
            })
    }

    private fun toChangeSkin() {
        MyDialog.showChooseSkinDialog(mContext, skinPosition, object : OnDialogClickListener {
            override fun onClick(position: Int) {
                // The saved key is compared with the chosen row so that picking the active skin
                // skips the reload, save and broadcast. The label is still set either way.
                val skinKey = MmkvHelper.getInstance().getString(ApiConfig.SKIN_KEY, "default")
                if (position == 0) {
                    tv_skin.text = mContext.resources.getString(R.string.skin_black)
                    if (skinKey != "default") {
                        //恢复
                        SkinCompatManager.getInstance().restoreDefaultTheme()
                        // The key and skinPosition are updated together, so the next dialog
                        // preselects this row.
                        MmkvHelper.getInstance().putString(ApiConfig.SKIN_KEY, "default")
                        skinPosition = 0
                        // Observers of "changeSkinMsg" receive true after each actual skin change.
                        LiveDatabus.getInstance().with("changeSkinMsg", Boolean::class.java)
                            .setValue(true)
                    }
                } else if (position == 1) {
                    tv_skin.text = mContext.resources.getString(R.string.skin_orange)
                    if (skinKey != "orange") {
                        // The built-in strategy loads the skin named "orange" from the app's own
                        // resources, not from a separate skin file.
                        SkinCompatManager.getInstance().loadSkin("orange", SkinCompatManager.SKIN_LOADER_STRATEGY_BUILD_IN)
                        MmkvHelper.getInstance().putString(ApiConfig.SKIN_KEY, "orange")
                        skinPosition = 1
                        LiveDatabus.getInstance().with("changeSkinMsg", Boolean::class.java)
                            .setValue(true)
                    }
                } else if (position == 2) {
                    tv_skin.text = mContext.resources.getString(R.string.skin_blue)
                    if (skinKey != "blue") {
                        // Same steps as the orange branch, with the key "blue" and row 2.
                        SkinCompatManager.getInstance().loadSkin("blue", SkinCompatManager.SKIN_LOADER_STRATEGY_BUILD_IN)
                        MmkvHelper.getInstance().putString(ApiConfig.SKIN_KEY, "blue")
                        skinPosition = 2
                        LiveDatabus.getInstance().with("changeSkinMsg", Boolean::class.java)
                            .setValue(true)
                    }
                } else if (position == 3) {
                    tv_skin.text = mContext.resources.getString(R.string.skin_green)
                    if (skinKey != "green") {
                        // Same steps as the orange branch, with the key "green" and row 3.
                        SkinCompatManager.getInstance().loadSkin("green", SkinCompatManager.SKIN_LOADER_STRATEGY_BUILD_IN)
                        MmkvHelper.getInstance().putString(ApiConfig.SKIN_KEY, "green")
                        skinPosition = 3
                        LiveDatabus.getInstance().with("changeSkinMsg", Boolean::class.java)
                            .setValue(true)
                    }
                }
            }

        })
    }
}
