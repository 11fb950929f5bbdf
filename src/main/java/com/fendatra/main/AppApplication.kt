/*
 * The Application entry point: onCreate stores the instance, starts activity tracking, runs the
 * module initialisers, restores the saved skin, and loads error codes, operation names and fonts
 * for the device language. The companion exposes that instance and one SocketService shared by the
 * whole process.
 */
package com.fendatra.main

import android.net.Uri
import com.fendatra.base.AppManager
import com.fendatra.base.BaseApplication
import com.fendatra.common.modulellife.ModuleLifecycleConfig
import com.fendatra.common.storage.MmkvHelper
import com.fendatra.common.utils.LanguageUtil
import com.fendatra.main.config.ApiConfig
import com.fendatra.main.util.ErrorCodeUtils
import com.fendatra.main.util.FontTypeUtils
import com.fendatra.main.util.OperateNameUtils
import com.fendatra.main.view.SkinRecycleViewInflater
import skin.support.SkinCompatManager

class AppApplication : BaseApplication() {
    //本地保存的OSD图片
    var osdLocalUri: Uri? = null

    override fun onCreate() {
        super.onCreate()
        // Set before everything else, so getInstance works in code called from the steps below.
        instance = this
        // Registered before any activity is created, so AppManager sees all of them.
        AppManager.getInstance().register(this)
        // 各 module 初始化 (Logger, ARouter, MMKV)
        ModuleLifecycleConfig.instance.initModuleAhead(this)
        ModuleLifecycleConfig.instance.initModuleLow(this)

        // 换肤：恢复上次选择的皮肤
        SkinCompatManager.withoutActivity(this).addInflater(SkinRecycleViewInflater())
        val skin = MmkvHelper.getInstance().getString(ApiConfig.SKIN_KEY, ApiConfig.SKIN_default)
        // A saved default value restores the built-in theme; any other name loads that skin from
        // the app's own resources.
        if (skin == ApiConfig.SKIN_default) {
            SkinCompatManager.getInstance().restoreDefaultTheme()
        } else {
            SkinCompatManager.getInstance().loadSkin(skin, SkinCompatManager.SKIN_LOADER_STRATEGY_BUILD_IN)
        }

        // 错误码、操作名称、字体
        val lang = LanguageUtil.getLang(this)
        ErrorCodeUtils.getInstance().initErrorCode(this, lang)
        OperateNameUtils.getInstance().initOperateName(this, lang)
        FontTypeUtils.getInstance().initFontType()
    }

    companion object {
        private var instance: AppApplication? = null

        //网络服务，全局唯一
        val netWork: SocketService by lazy { SocketService() }

        /**
         * Throws before onCreate has run; getApp returns null instead.
         */
        fun getInstance(): AppApplication = instance!!

        fun getApp(): AppApplication? = instance

        /**
         * smallestScreenWidthDp is the narrower side in dp, so 800 gives true and 360 gives false.
         */
        fun isPad(): Boolean = getInstance().resources.configuration.smallestScreenWidthDp >= 600
    }
}
