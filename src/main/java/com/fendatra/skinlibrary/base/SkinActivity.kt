/*
 * Base activity whose creation runs in a fixed order: doBeforeSuperOnCreate, super.onCreate,
 * doBeforeSetContentView, setContentView(getLayoutId()), then initView, initData and initListener.
 * It hands its AppCompat delegate to SkinAppCompatDelegateImpl and wraps its base context with a
 * language-adjusted configuration. Loading, empty and content states go through a LoadSir
 * LoadService, which exists only after setLoadSir has been called; until then the show methods do
 * nothing.
 */
package com.fendatra.skinlibrary.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.SkinAppCompatDelegateImpl
import androidx.appcompat.view.ContextThemeWrapper
import com.fendatra.base.activity.IBaseView
import com.fendatra.base.loadsir.EmptyCallback
import com.fendatra.base.loadsir.LoadingCallback
import com.fendatra.common.utils.LanguageUtil
import com.fendatra.skinlibrary.R
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir

/**
 * Base Activity
 */
abstract class SkinActivity : AppCompatActivity(), IBaseView {

    /**
     * Assigned only after setContentView, so reading it in doBeforeSuperOnCreate,
     * doBeforeSetContentView or during inflation throws UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context
    private var mLoadService: LoadService<*>? = null

    /**
     * Becomes true on the first showContent call that finds a registered LoadService, and is never
     * reset here.
     */
    private var isShowedContent: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        doBeforeSuperOnCreate()
        super.onCreate(savedInstanceState)
        doBeforeSetContentView()
        setContentView(getLayoutId())
        mContext = this

        initView()
        initData()
        initListener()
    }

    /**
     * AppCompatActivity obtains its delegate through this method, so delegate work for this
     * activity goes to the instance returned by SkinAppCompatDelegateImpl.get(this, this).
     */
    override fun getDelegate(): AppCompatDelegate {
        return SkinAppCompatDelegateImpl.get(this, this)
    }

    /**
     * 在super.onCreate(savedInstanceState)之前执行：比如设置全屏
     */
    protected open fun doBeforeSuperOnCreate() {
        // Fullscreen, keep-screen-on and landscape lock are defaults; an override that does not
        // call super drops all three.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        //保持屏幕常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        //锁定横屏
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    /**
     * 在onCreate中，setContentView之前执行：比如去除标题栏
     */
    protected open fun doBeforeSetContentView() {

    }

    abstract fun getLayoutId(): Int

    protected open fun initView() {}

    protected open fun initData() {}

    protected open fun initListener() {}

    /**
     * Registers only once; later calls, even with a different view, keep the first registration,
     * and every reload click goes to onRetryBtnClick.
     */
    fun setLoadSir(view: View) {
        if (mLoadService == null) {
            mLoadService = LoadSir.getDefault().register(view, Callback.OnReloadListener {
                //在任何状态下，都可以通过重试按钮重新加载
                onRetryBtnClick()
            })
        }
    }

    /**
     * Like showLoading and showEmpty, this does nothing until setLoadSir has registered a
     * LoadService.
     */
    override fun showContent() {
        if (mLoadService != null) {
            isShowedContent = true
            mLoadService!!.showSuccess()
        }
    }

    override fun showLoading() {
        if (mLoadService != null) {
            mLoadService!!.showCallback(LoadingCallback::class.java)
        }
    }

    override fun showEmpty() {
        if (mLoadService != null) {
            mLoadService!!.showCallback(EmptyCallback::class.java)
        }
    }

    override fun showFailure(message: String?) {

    }

    protected open fun onRetryBtnClick() {
    }

    /**
     * Uses mContext, so it is only valid after onCreate has assigned it; extras are added only
     * when bundle is non-null.
     */
    open fun mStartActivity(clazz: Class<out Activity>, bundle: Bundle? = null) {
        val intent = Intent(mContext, clazz)
        if (bundle != null) intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Reads the saved language through LanguageUtil, builds a localized context, and passes
     * AppCompat a ContextThemeWrapper over it.
     */
    override fun attachBaseContext(newBase: Context?) {
        try {
            val lang: String = LanguageUtil.getLang(newBase!!)

            val context: Context = LanguageUtil.attachBaseContext(newBase, lang)
            val configuration = context.resources.configuration

            /**
             * super.attachBaseContext中调用了 ContextThemeWrapper.attachBaseContext（）.
             */
            super.attachBaseContext(object :
                ContextThemeWrapper(context , R.style.Theme_AppCompat_Empty) {
                override fun applyOverrideConfiguration(overrideConfiguration: Configuration) {
                    // setTo copies every field of the localized configuration into the incoming
                    // override, so that configuration is the one actually applied.
                    overrideConfiguration.setTo(configuration)
                    super.applyOverrideConfiguration(overrideConfiguration)
                }
            })
        } catch (e: Exception) {
            // Any exception, including one from the null check on newBase, is only printed, and
            // super.attachBaseContext is then skipped.
            e.printStackTrace()
        }
    }

}
