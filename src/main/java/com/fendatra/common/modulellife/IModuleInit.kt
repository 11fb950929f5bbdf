package com.fendatra.common.modulellife

import com.fendatra.base.BaseApplication

/**
 * @description: module 生命周期初始回调接口
 */
interface IModuleInit {
    /**
     * module 优先初始化
     *
     * @param application
     */
    fun onInitAhead(application: BaseApplication?):Boolean
    /**
     * module 滞后初始化
     *
     * @param application
     */
    fun onInitLow(application: BaseApplication?):Boolean
}
