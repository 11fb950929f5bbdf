/*
 * Wraps the Logger library so every call is dropped unless PublishConfig.isShowLog is true. Each
 * method checks the flag itself, and the adapter also checks it when Logger decides whether to
 * print.
 */
package com.fendatra.common.utils

import com.fendatra.common.config.PublishConfig
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger

/**
 * 日志输出受 PublishConfig 的 isShowLog 控制
 *
 */
object LogUtils {

    /**
     * Runs once, on the object's first access, so the adapter is added a single time.
     */
    init {
        Logger.addLogAdapter(object : AndroidLogAdapter() {
            override fun isLoggable(priority: Int, tag: String?): Boolean {
                return PublishConfig.isShowLog
            }
        })
    }

    fun i(msg: String?) {
        // msg is forced non-null here and in w, e and v, but d passes it on nullable.
        if (PublishConfig.isShowLog) Logger.i(msg!!)
    }

    fun e(msg: String?) {
        if (PublishConfig.isShowLog) Logger.e(msg!!)
    }

    fun w(msg: String?) {
        if (PublishConfig.isShowLog) Logger.w(msg!!)
    }

    fun d(msg: String?) {
        if (PublishConfig.isShowLog) Logger.d(msg)
    }

    fun v(msg: String?) {
        if (PublishConfig.isShowLog) Logger.v(msg!!)
    }

    fun i(tag: String?, msg: String?) {
        // Passing msg as the %s argument stops percent signs in it from being read as format
        // specifiers, and tag must be non-null.
        if (PublishConfig.isShowLog) Logger.t(tag!!).i("%s", msg)
    }

    fun d(tag: String?, msg: String?) {
        if (PublishConfig.isShowLog) Logger.t(tag!!).d("%s", msg)
    }

    fun e(tag: String?, msg: String?) {
        if (PublishConfig.isShowLog) Logger.t(tag!!).e("%s", msg)
    }

    fun v(tag: String?, msg: String?) {
        if (PublishConfig.isShowLog) Logger.t(tag!!).v("%s", msg)
    }

    fun w(tag: String?, msg: String?) {
        if (PublishConfig.isShowLog) Logger.t(tag!!).w("%s", msg)
    }
}
