package com.fendatra.main.net.resquest

/**
 *  请求接口
 */
interface IRequest {
    /**
     * 打包数据
     */
    fun pack(): ByteArray
}
