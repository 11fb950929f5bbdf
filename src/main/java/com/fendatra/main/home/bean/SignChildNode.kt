/*
 * Leaf node for a BaseNode tree adapter that carries one sign's fields, including its group id and
 * content id. All fields are var, so an existing instance can be refilled in place through
 * resetSignChildNode instead of building a new node.
 */
package com.fendatra.main.home.bean

import com.chad.library.adapter.base.entity.node.BaseNode

class SignChildNode(
    var oid: String? = "",
    var matrixInport: String? = "",
    var title: String? = "",
    var isSelect: Boolean? = false,
    var isNullSign: Boolean? = false,
    var contentId: Int,
    var output: String? = "",
    var online: Boolean? = false,
    var groupId: String
) : BaseNode() {

    /**
     * Overwrites every property in one call; any optional argument left out resets that field to
     * its default instead of keeping its current value.
     */
    fun resetSignChildNode(
        oid: String? = "",
        matrixInport: String? = "",
        title: String? = "",
        isSelect: Boolean? = false,
        isNullSign: Boolean? = false,
        contentId: Int,
        output: String? = "",
        online: Boolean? = false,
        groupId: String
    ){
        this.oid = oid
        this.matrixInport = matrixInport
        this.title = title
        this.isSelect = isSelect
        this.isNullSign = isNullSign
        this.contentId = contentId
        this.output = output
        this.online = online
        this.groupId = groupId
    }

    /**
     * A null child list marks this node as a leaf with no second level.
     */
    override val childNode: MutableList<BaseNode>?
        get() = null
}
