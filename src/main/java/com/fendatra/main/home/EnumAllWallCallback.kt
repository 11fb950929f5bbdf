/*
 * The wall-list callback: on success it fills the current item fragment's views from the response
 * and the fragment's signCommonList; on failure it toasts the server text.
 */
package com.fendatra.main.home

import com.fendatra.main.net.response.EnumAllWallResData
import com.fendatra.main.util.ResponseStatusImp
import com.fendatra.main.view.Toast

/**
 * 枚举全部屏控的接口回调
 */
class EnumAllWallCallback(
    private val fragment: HomeFragment,
    private val result: EnumAllWallResData
) : ResponseStatusImp {

    override fun onHasNotLogin() {
        fragment.handleLoginAgain()
    }

    /**
     * The current item fragment is dereferenced with !!, so this callback must succeed only while
     * one is set.
     */
    override fun onSuccess() {
        // 接口调用成功后用数据填充界面
        fragment.currentItemFragment!!.fillViewsByDatas(
            result,
            fragment.signCommonList
        )
    }

    /**
     * No fallback text is used, and errorCode is ignored.
     */
    override fun onFail(errorCode: Long, errorDes: String?) {
        Toast.showToast(
            fragment.mContext,
            errorDes
        )
    }
}
