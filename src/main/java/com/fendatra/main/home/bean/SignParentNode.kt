/*
 * Expandable group node for a BaseNode tree adapter. The constructor copies the children, title
 * and group id into backing fields, and read-only getters expose them. The node starts collapsed.
 */
package com.fendatra.main.home.bean

import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.chad.library.adapter.base.entity.node.BaseNode

/**
 * 屏幕组节点
 */
class SignParentNode(
    childNode: MutableList<BaseNode>?,
    title: String,
    groupId: String? = ""
) : BaseExpandNode() {

    var mChildNode: MutableList<BaseNode>
    var mTitle: String = ""
    var mGroupId: String?

    val title: String
        get() {
            return mTitle
        }

    val groupId: String?
        get() {
            return mGroupId
        }

    init {
        mGroupId = groupId
        // A null childNode argument throws NullPointerException here, even though the parameter
        // type allows null.
        mChildNode = childNode!!
        mTitle = title
        isExpanded =
            false //是否展开。false：展开一级时，不会出现二级节点。 true：展开一级的时候，有二级节点在集合中
    }

    /**
     * Returns the same list reference held in mChildNode, not a copy.
     */
    override val childNode: MutableList<BaseNode>
        get() {
            return mChildNode
        }

}
