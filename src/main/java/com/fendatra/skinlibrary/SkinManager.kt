/*
 * Looks up replacement resources in a skin's Resources by matching the app resource's entry name
 * and type. Callers must check isDefaultSkin first: every lookup dereferences skinCache with !!,
 * so calling one while no skin is set throws.
 */
package com.fendatra.skinlibrary

import android.content.res.ColorStateList
import android.content.res.Resources
import com.fendatra.skinlibrary.model.SkinCache

/**
 * 自制换肤：按资源名与类型到皮肤包的资源里找同名资源；没有皮肤包时为默认皮肤
 */
class SkinManager private constructor(private val appResources: Resources) {
    //当前皮肤包，null 为默认皮肤
    private var skinCache: SkinCache? = null

    val isDefaultSkin: Boolean
        get() = skinCache == null

    /**
     * getIdentifier gives 0 when the skin has no resource of that name and type. The get call that
     * uses it then throws Resources.NotFoundException.
     */
    private fun skinId(resId: Int): Int {
        val cache = skinCache!!
        return cache.skinResources.getIdentifier(
            appResources.getResourceEntryName(resId), appResources.getResourceTypeName(resId), cache.skinPackageName
        )
    }

    //颜色返回 Int，其余返回 Drawable
    fun getBackgroundOrSrc(resId: Int): Any {
        val res = skinCache!!.skinResources
        return if (appResources.getResourceTypeName(resId) == "color") res.getColor(skinId(resId), null)
        else res.getDrawable(skinId(resId), null)
    }

    fun getColorStateList(resId: Int): ColorStateList = skinCache!!.skinResources.getColorStateList(skinId(resId), null)

    companion object {
        private var instance: SkinManager? = null

        fun getInstance(): SkinManager? {
            // Created on the first call; later calls return that same instance.
            if (instance == null) instance = SkinManager(Resources.getSystem())
            return instance
        }
    }
}
