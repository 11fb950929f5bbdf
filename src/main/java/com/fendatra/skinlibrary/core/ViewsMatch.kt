package com.fendatra.skinlibrary.core

/**
 * 需要匹配皮肤的所有View
 *
 */
interface ViewsMatch {

    /**
     * 皮肤替换
     */
    fun skinnableView()
}
