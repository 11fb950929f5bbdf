package com.fendatra.common.config

/**
 * @description: app是否发布配置信息
 */
object PublishConfig {
    /**
     * 是否测试环境
     */
    const val IsDevelop: Boolean = false
    /**
     * 是否显示控制台日志
     */
    var isShowLog: Boolean = true
    /**
     * 是否wifi下自动升级
     */
    const val IsWifiUpdate: Boolean = false
}
