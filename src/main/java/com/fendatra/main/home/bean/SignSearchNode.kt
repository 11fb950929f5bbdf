/*
 * Leaf node with the sign fields of SignChildNode except groupId. It has no reset method, so its
 * values are changed through its var properties.
 */
package com.fendatra.main.home.bean

import com.chad.library.adapter.base.entity.node.BaseNode

class SignSearchNode(
    var oid: String? = "",
    var matrixInport: String? = "",
    var title: String? = "",
    var isSelect: Boolean? = false,
    var isNullSign: Boolean? = false,
    var contentId: Int,
    var output: String? = "",
    var online: Boolean? = false
) : BaseNode() {
    /**
     * Null children make every search node a leaf with nothing to expand.
     */
    override val childNode: MutableList<BaseNode>?
        get() {
            return null
        }
}
