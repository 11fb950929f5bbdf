/*
 * Common-layer setup for the early init pass. It lets Logger print only in debug builds, and
 * starts ARouter with logging and debug mode turned on in debug. It also initializes MMKV so that
 * later storage calls can open the default store.
 */
package com.fendatra.common.modulellife

import com.fendatra.base.BaseApplication
import com.alibaba.android.arouter.launcher.ARouter
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.tencent.mmkv.MMKV

/**
 * @description: com.fendatra.common 模块自己初始化
 */
class CommonModuleInit:IModuleInit{
    override fun onInitAhead(application: BaseApplication?):Boolean {
        Logger.addLogAdapter(object : AndroidLogAdapter() {
            override fun isLoggable(priority: Int, tag: String?): Boolean {
                // Checked on every log call, so logging follows the application's current
                // issDebug() result.
                return application!!.issDebug()
            }
        })

        if (application!!.issDebug()) {
            // debug环境
            ARouter.openLog()
            ARouter.openDebug()
        }
        ARouter.init(application)

        // 腾讯高性能轻量级 key-kv 存储库
        MMKV.initialize(application)

        Logger.i("基础层初始化完毕 -- onInitAhead")

        return false
    }

    override fun onInitLow(application: BaseApplication?):Boolean {
        return false
    }
}
