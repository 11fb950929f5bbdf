/*
 * Four display states that a page switches between; showFailure may be given a null message.
 */
package com.fendatra.base.activity

/**
 * 页面状态：内容、加载中、空、失败
 */
interface IBaseView {
    fun showContent()

    fun showLoading()

    fun showEmpty()

    fun showFailure(message: String?)
}
