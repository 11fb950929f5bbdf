/*
 * Records, for one view, which resource ID each styleable attribute pointed to, keyed by attribute
 * ID for later lookup.
 */
package com.fendatra.skinlibrary.model

import android.content.res.TypedArray
import android.util.SparseIntArray

/**
 * hold在View中{styleable，整形值}的映射关系  --  将styleable的序号与资源的ID关联
 *
 */
class AttrsBean {

    private val resourcesMap: SparseIntArray = SparseIntArray()    //<IntArray[i],R.drawable.xxx>

    /**
     * 根据styleable：保存其对应的资源ID
     */
    fun saveViewResource(typedArray: TypedArray, styleable: IntArray) {
        // Assumes typedArray was obtained with this same styleable array, so index i names the
        // same attribute in both.
        val indexCount = typedArray.length()
        for (i in 0 until indexCount) {
            val resId = styleable[i]
            val values = typedArray.getResourceId(i, DEFAULT_VALUE)
            //如果找不到对应属性，则返回DEFAULT_VALUE
            resourcesMap.put(resId, values)
        }
    }

    /**
     * 获取匹配
     */
    fun getViewResource(styleable: Int): Int {
        // Attributes that were saved but unset give -1; IDs never saved give SparseIntArray's
        // default of 0.
        return resourcesMap[styleable]
    }


    companion object {
        //获取不到时的默认填充
        private const val DEFAULT_VALUE = -1
    }
}
