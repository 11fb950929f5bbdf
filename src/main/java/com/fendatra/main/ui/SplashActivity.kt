/*
 * Shows the installed version on the splash layout, then after 1.5 seconds opens LoginActivity and
 * closes itself. The delay is an empty message posted to MHandler in initView. MHandler holds the
 * activity only weakly. onDestroy clears any pending message, so a splash closed early never
 * launches the login screen.
 */
package com.fendatra.main.ui

import android.os.Handler
import android.os.Message
import android.widget.TextView
import com.fendatra.main.R
import com.fendatra.main.login.LoginActivity
import com.fendatra.main.screenmatch.UIUtils
import com.fendatra.main.updateapp.LocalAppInfoManager
import com.fendatra.skinlibrary.base.SkinActivity
import java.lang.ref.WeakReference

/**
 * 启动界面
 */
class SplashActivity : SkinActivity() {
    lateinit var mHandler: MHandler

    lateinit var tv_version: TextView

    override fun getLayoutId(): Int = R.layout.activity_splash

    override fun doBeforeSuperOnCreate() {
        super.doBeforeSuperOnCreate()
        //屏幕匹配
        UIUtils.getInstance(applicationContext)
    }

    override fun initView() {
        tv_version = findViewById(R.id.tv_version)
        val ver = LocalAppInfoManager.getVerName(mContext)
        // The version line is the prefix string followed by the name from LocalAppInfoManager,
        // which is empty if the package lookup fails.
        tv_version.text = resources.getString(R.string.verson_des) + ver

        mHandler = MHandler(this@SplashActivity)
        mHandler.sendEmptyMessageDelayed(0, 1500)
    }

    class MHandler(activity: SplashActivity) : Handler() {
        var weak: WeakReference<SkinActivity> = WeakReference(activity)
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Each get() may return null if the activity was already collected, and then that call
            // is skipped.
            weak.get()?.mStartActivity(LoginActivity::class.java)
            weak.get()?.finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mHandler.removeCallbacksAndMessages(null)
    }
}
