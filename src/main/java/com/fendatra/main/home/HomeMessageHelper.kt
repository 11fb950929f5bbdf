/*
 * Applies incoming network messages about walls, windows, signs, sign groups and plans to the home
 * screen's lists and adapters. The helper keeps no state of its own: every handler works only on
 * the lists, adapters and views the caller passes in, edits them in place and then notifies the
 * adapter that shows them. Wall handlers rely on the fragment list and the wall list sharing
 * indices, so fragments[i] belongs to mWallList[i]. Sign handlers keep a flat list and a grouped
 * tree in step, and several refreshes are skipped while the search box holds text.
 */
package com.fendatra.main.home

import android.text.TextUtils
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import com.fendatra.main.R
import com.fendatra.main.home.HomeFragment.FragmentPagerAdapter
import com.fendatra.main.home.adapter.PlanPicAdapter
import com.fendatra.main.home.adapter.SignCharAdapter
import com.fendatra.main.home.adapter.SignPicAdapter
import com.fendatra.main.home.bean.SignChildNode
import com.fendatra.main.home.bean.SignParentNode
import com.fendatra.main.home.view.ScreeFrameLayout
import com.fendatra.main.net.message.AddPlanMsg
import com.fendatra.main.net.message.AddSignGroupMsg
import com.fendatra.main.net.message.AddSignMsg
import com.fendatra.main.net.message.AddWallMsg
import com.fendatra.main.net.message.ChangePlanMsg
import com.fendatra.main.net.message.ChangeSignGroupMsg
import com.fendatra.main.net.message.ChangeSignMsg
import com.fendatra.main.net.message.ChangeWallMsg
import com.fendatra.main.net.message.ChangeWindowStyleMsg
import com.fendatra.main.net.message.ClosePlanMsg
import com.fendatra.main.net.message.CloseWallMsg
import com.fendatra.main.net.message.MoveWindowMsg
import com.fendatra.main.net.response.PlanCommonResData
import com.fendatra.main.net.response.SignCommonResData
import com.fendatra.main.net.response.WallCommonResData.ItemBean2
import com.fendatra.main.view.SearchBox
import com.fendatra.main.view.magicindictor.CommonNavigatorAdapter
import com.chad.library.adapter.base.entity.node.BaseNode

/**
 * Reached through getInstance, so callers share one object; because it has no fields, that object
 * adds no shared data between calls.
 */
class HomeMessageHelper {

    /**
     * Finds the window whose handle matches the message and moves it to the message's rectangle,
     * but only when the message's wall is the one shown in currentItemFragment.
     */
    fun handleMoveWindowMsg(
        result: MoveWindowMsg,
        mWallList: java.util.ArrayList<ItemBean2>,
        fragments: java.util.ArrayList<HomeItemFragment>,
        currentItemFragment: HomeItemFragment
    ) {
        val oid = result.record?.oid
        // The early exit needs both conditions: an empty wall list with a non-empty oid, or an
        // empty oid with walls present, still goes on to the loop.
        if (mWallList.isEmpty() && TextUtils.isEmpty(oid)) return
        // forEachIndexed is inline, so each return inside the lambda leaves the whole method, and
        // only the first wall with a matching oid is handled.
        mWallList.forEachIndexed { index, itemBean2 ->
            if (oid.equals(itemBean2.oid)) {
                if (fragments.isEmpty() || fragments.size <= index) return
                // Messages for walls that are not on screen are dropped; their layouts are not
                // touched here.
                if (!oid.equals(currentItemFragment.wallId)) return
                // The cast throws if the fragment has no view yet or its root is not a
                // ScreeFrameLayout.
                val fLayout = currentItemFragment.view as ScreeFrameLayout
                if (fLayout.childCount <= 0) return
                for (child in fLayout.children) {
                    if (child !is NewDragScaleView) continue
                    // Children without a handle id are never matched, even when the message's
                    // handle is also empty.
                    if (!TextUtils.isEmpty(child.getHandleId()) && child.getHandleId() == result.record!!.handle) {
                        val wndrect = result.record!!.wndrect
                        currentItemFragment.moveDragView(child, wndrect!!)
                        return
                    }
                }
                return
            }
        }
    }

    /**
     * Same lookup as handleMoveWindowMsg, but the matched window gets the message's style through
     * changeWindowStyle instead of a new position.
     */
    fun handleChangeWindowStyleMsg(
        result: ChangeWindowStyleMsg,
        mWallList: java.util.ArrayList<ItemBean2>,
        fragments: java.util.ArrayList<HomeItemFragment>,
        currentItemFragment: HomeItemFragment
    ) {
        val oid = result.record?.oid
        if (mWallList.isEmpty() && TextUtils.isEmpty(oid)) return
        mWallList.forEachIndexed { index, itemBean2 ->
            if (oid.equals(itemBean2.oid)) {
                if (fragments.isEmpty() || fragments.size <= index) return
                if (!oid.equals(currentItemFragment.wallId)) return
                val fLayout = currentItemFragment.view as ScreeFrameLayout
                if (fLayout.childCount <= 0) return
                for (child in fLayout.children) {
                    if (child !is NewDragScaleView) continue
                    if (!TextUtils.isEmpty(child.getHandleId()) && child.getHandleId() == result.record!!.handle) {
                        currentItemFragment.changeWindowStyle(fLayout, child, result.record!!.style)
                        return
                    }
                }
                return
            }
        }
    }

    /**
     * Adds a newly reported sign to the flat picture list and, when the grouped list has been
     * loaded, to its group in the tree; signs whose model is DIST are ignored.
     */
    fun handleAddSignMsg(
        result: AddSignMsg,
        signCommonList: MutableList<SignCommonResData.ItemBean2>?,
        signPicAdapter: SignPicAdapter,
        ll_sign_empty: LinearLayout,
        hasRequestGroupSign: Boolean,
        signCharAdapter: SignCharAdapter,
        defaultGroup: String
    ) {
        val itemData = result.record?.itemData
        val groupid = result.record?.groupid
        if (itemData != null && "DIST" != itemData.model) {
            signCommonList?.let {
                val sign = it.firstOrNull { item -> item.oid == itemData.oid }
                // The sign is put first in the flat list only when no entry has the same oid, so a
                // repeated message does not add it twice.
                sign ?: let {
                    signCommonList.add(0, itemData)
                    signPicAdapter.notifyDataSetChanged()
                    ll_sign_empty.visibility = GONE
                }
            }
            // Only the first parent node whose groupId equals the message's group is used, because
            // the check skips the rest once parentNode is set.
            if (!TextUtils.isEmpty(groupid)) {
                var parentNode: SignParentNode? = null
                val datas: List<BaseNode> = signCharAdapter.data
                if (datas.isNotEmpty()) {
                    datas.forEach {
                        if (parentNode == null && it is SignParentNode && groupid == it.groupId) parentNode = it
                    }
                }
                // Before the grouped data has been requested the tree is left alone, since it
                // would be filled later from the full request.
                if (hasRequestGroupSign) {
                    // For the root group a missing parent is created at the top of the tree,
                    // titled with defaultGroup and holding just this sign; an existing root gets
                    // the sign as its first child.
                    if ("RT_SIGNAL.ROOT.ID" == groupid) {
                        if (parentNode == null) {
                            val childList = ArrayList<BaseNode>()
                            childList.add(SignChildNode(itemData.oid, itemData.matrixInport, itemData.name, false, false, R.drawable.sign_null, itemData.output, itemData.online, groupid))
                            val newParent = SignParentNode(childList, defaultGroup, "RT_SIGNAL.ROOT.ID")
                            signCharAdapter.addData(0, newParent)
                        } else {
                            val signChildNode = SignChildNode(itemData.oid, itemData.matrixInport, itemData.name, false, false, R.drawable.sign_null, itemData.output, itemData.online, parentNode!!.mGroupId!!)
                            signCharAdapter.nodeAddData(parentNode!!, 0, signChildNode)
                        }
                    } else {
                        // For other groups the sign is inserted only into an expanded parent; a
                        // collapsed or absent group is left unchanged.
                        parentNode?.let {
                            if (it.isExpanded) {
                                val signChildNode = SignChildNode(itemData.oid, itemData.matrixInport, itemData.name, false, false, R.drawable.sign_null, itemData.output, itemData.online, it.mGroupId!!)
                                signCharAdapter.nodeAddData(it, 0, signChildNode)
                            }
                        }
                    }
                    ll_sign_empty.visibility = GONE
                }
            }
        }
    }

    /**
     * Adds an empty parent node for a new sign group once the grouped data has been requested;
     * itemData.name must not be null or the call throws.
     */
    fun handleAddSignGroupMsg(
        result: AddSignGroupMsg,
        hasRequestGruopSign: Boolean,
        signCharAdapter: SignCharAdapter
    ) {
        val itemData = result.record?.itemData
        if (hasRequestGruopSign && itemData != null) {
            val childList = ArrayList<BaseNode>()
            val newParent = SignParentNode(childList, itemData.name!!, itemData.oid)
            var defaultNode: SignParentNode? = null
            val datas: List<BaseNode> = signCharAdapter.data
            if (datas.isNotEmpty()) {
                val baseNode = datas[0]
                // The root group counts only when it sits at position 0 of the adapter data.
                if (baseNode is SignParentNode && "RT_SIGNAL.ROOT.ID" == baseNode.groupId) defaultNode = baseNode
            }
            // the new group goes right after the root group and its visible children
            defaultNode?.let {
                if (it.isExpanded) {
                    // Example: an expanded root with 3 children fills positions 0 to 3, so the new
                    // group is added at 4; collapsed it goes to 1, and with no root to 0.
                    val position = it.mChildNode.size + 1
                    signCharAdapter.addData(position, newParent)
                } else signCharAdapter.addData(1, newParent)
            } ?:let { signCharAdapter.addData(0, newParent) }
        }
    }

    /**
     * Puts a new plan first in the plan list, refreshes the whole list and then updates the bottom
     * tip, which is hidden because the list is no longer empty.
     */
    fun hanldeAddPlanMsg(
        result: AddPlanMsg,
        planCommonList: MutableList<PlanCommonResData.ItemBean2>?,
        planPicAdapter: PlanPicAdapter,
        tv_bottom_tips: TextView
    ) {
        val itemData = result.record?.itemData
        itemData?.let {
            planCommonList?.let {
                it.add(0, itemData)
                planPicAdapter.notifyDataSetChanged()
                checkPlanEmptyView(it, tv_bottom_tips)
            }
        }
    }

    /**
     * Appends a page for a new wall; nothing happens until the pager adapter exists.
     */
    fun handleAddWallMsg(
        result: AddWallMsg,
        fragments: java.util.ArrayList<HomeItemFragment>,
        pageAdapter: FragmentPagerAdapter?,
        mWallList: java.util.ArrayList<ItemBean2>,
        titleAdapter: CommonNavigatorAdapter?
    ) {
        val itemData = result.record?.itemData
        pageAdapter?.let {
            // itemData is asserted non-null, so a message without a record or item throws here.
            fragments.add(HomeItemFragment.getInstance(itemData!!))
            // The fragment and the wall are appended together so both lists keep the same index
            // for this wall.
            mWallList.add(itemData)
            titleAdapter?.notifyDataSetChanged()
            // The title navigator is notified before the pager, so both show the new count.
            it.notifyDataSetChanged()
        }
    }

    /**
     * Replaces the stored wall with the same oid and refreshes its page; the pager adapter is only
     * checked for presence and is not notified.
     */
    fun handleChangeWallMsg(
        result: ChangeWallMsg,
        pageAdapter: FragmentPagerAdapter?,
        fragments: java.util.ArrayList<HomeItemFragment>,
        mWallList: java.util.ArrayList<ItemBean2>,
        titleAdapter: CommonNavigatorAdapter?,
        currentItemFragment: HomeItemFragment
    ) {
        val itemData = result.record?.itemData
        pageAdapter?.let {
            itemData?.let {
                mWallList.forEachIndexed { index, itemBean2 ->
                    if (itemBean2.oid == itemData.oid) {
                        // itemBean2 still holds the old entry after this assignment, but its oid
                        // equals the new one, so the check below is unaffected.
                        mWallList[index] = itemData
                        titleAdapter?.notifyDataSetChanged()

                        // The wall on screen rebuilds its layout and enumerates its data again;
                        // any other wall's fragment only gets the new parameters, found at the
                        // same index in fragments.
                        if (itemBean2.oid.equals(currentItemFragment.wallId)) {
                            currentItemFragment.reSetScreeFrameLayout(itemData)
                            currentItemFragment.enumCurrentWallData()
                        } else {
                            fragments[index].reSetFragmentParam(itemData)
                        }
                        // Returning here ends the scan at the first wall with a matching oid.
                        return
                    }
                }
            }
        }
    }

    /**
     * Removes a closed wall's fragment and entry at the same index, which keeps the two lists
     * aligned, then refreshes titles and pages.
     */
    fun handleCloseWallMsg(
        result: CloseWallMsg,
        pageAdapter: FragmentPagerAdapter?,
        fragments: java.util.ArrayList<HomeItemFragment>,
        mWallList: java.util.ArrayList<ItemBean2>,
        titleAdapter: CommonNavigatorAdapter?
    ) {
        pageAdapter?.let {
            val itemData = result.record?.itemData
            itemData?.let {
                for ((index,value) in mWallList.withIndex()) {
                    if (value.oid == itemData.oid) {
                        fragments.removeAt(index)
                        mWallList.removeAt(index)
                        titleAdapter?.notifyDataSetChanged()
                        pageAdapter.notifyDataSetChanged()
                        // The return stops the loop right after removal, so its iterator is not
                        // advanced over the changed list.
                        return
                    }
                }
            }
        }
    }

    /**
     * Removes the first plan with the closed plan's oid, animates that one row away and updates
     * the empty tip; an empty oid does nothing.
     */
    fun handleClosePlanMsg(
        result: ClosePlanMsg,
        planCommonList: MutableList<PlanCommonResData.ItemBean2>?,
        planPicAdapter: PlanPicAdapter,
        tv_bottom_tips: TextView
    ) {
        val plandid = result.record?.itemData?.oid
        if (!TextUtils.isEmpty(plandid)) {
            planCommonList?.let {
                for ((index, item) in it.withIndex()) {
                    if (item.oid == plandid) {
                        it.removeAt(index)
                        planPicAdapter.notifyItemRemoved(index)
                        checkPlanEmptyView(it, tv_bottom_tips)
                        return
                    }
                }
            }
        }
    }

    /**
     * Renames the sign group node whose groupId matches the message; name must not be null.
     */
    fun handleChangeSignGroupMsg(
        result: ChangeSignGroupMsg,
        signCharAdapter: SignCharAdapter,
        box_search: SearchBox
    ) {
        val gruopid = result.record?.itemData?.oid
        val groupName = result.record?.itemData
        if (!TextUtils.isEmpty(gruopid) && groupName != null) {
            for ((index,node) in signCharAdapter.data.withIndex()) {
                if (node is SignParentNode && gruopid == node.groupId) {
                    node.mTitle = groupName.name!!
                    // While the search box has text, the title is changed on the node but its row
                    // is not redrawn.
                    if (TextUtils.isEmpty(box_search.text.toString().trim())) {
                        signCharAdapter.notifyItemChanged(index)
                    }
                    return
                }
            }
        }
    }

    /**
     * Updates a changed sign in both the flat list and every tree group that holds it.
     */
    fun handleChangeSignMsg(
        result: ChangeSignMsg,
        signCommonList: MutableList<SignCommonResData.ItemBean2>?,
        signPicAdapter: SignPicAdapter,
        signCharAdapter: SignCharAdapter,
        box_search: SearchBox
    ) {
        val result_sign = result.record?.itemData
        val groupId = result.record?.groupid
        result_sign?.let {
            signCommonList?.let {
                var oldIndex = -1
                for ((index, item) in it.withIndex()) {
                    if (item.oid == result_sign.oid) {
                        oldIndex = index
                        break
                    }
                }
                // Only the first matching entry in the flat list is replaced; if none matches, the
                // flat list is unchanged.
                if (oldIndex >= 0) {
                    it[oldIndex] = result_sign
                    if (TextUtils.isEmpty(box_search.text.toString().trim())) {
                        signPicAdapter.notifyItemChanged(oldIndex)
                    }
                }
            }

            val datas: List<BaseNode> = signCharAdapter.data
            // The group id is only checked for being non-empty; all parent nodes are searched, and
            // each child with the sign's oid is reset while keeping its own group id.
            if (!TextUtils.isEmpty(groupId)) {
                datas.forEach { baseNode ->
                    if (baseNode is SignParentNode) {
                        baseNode.mChildNode.forEach {
                            // The cast throws if a parent holds a child that is not a
                            // SignChildNode.
                            val childNode = it as SignChildNode
                            if (childNode.oid == result_sign.oid) {
                                childNode.resetSignChildNode(result_sign.oid, result_sign.matrixInport, result_sign.name, false, false, R.drawable.dot_sign_audio, result_sign.output, result_sign.online, childNode.groupId)
                            }
                        }
                    }
                }
            }
            // The tree is fully redrawn only when the search box is empty after trimming.
            if (TextUtils.isEmpty(box_search.text.toString().trim())) signCharAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Replaces every plan with the message's oid and redraws each replaced row; unlike the close
     * handler, the loop does not stop at the first match.
     */
    fun handleChangePlanMsg(
        result: ChangePlanMsg,
        planCommonList: MutableList<PlanCommonResData.ItemBean2>?,
        planPicAdapter: PlanPicAdapter
    ) {
        val itemData = result.record?.itemData
        val plandid = itemData?.oid
        if (!TextUtils.isEmpty(plandid)) {
            planCommonList?.let {
                for ((index, item) in it.withIndex()) {
                    if (item.oid == plandid) {
                        // Setting an element by index does not change the list's size, so the loop
                        // can continue safely.
                        it[index] = result.record!!.itemData!!
                        planPicAdapter.notifyItemChanged(index)
                    }
                }
            }
        }
    }

    /**
     * The tip is shown exactly when the plan list is empty and hidden otherwise.
     */
    private fun checkPlanEmptyView(datas: List<PlanCommonResData.ItemBean2>, tv_bottom_tips: TextView) {
        if (datas.isEmpty()) tv_bottom_tips.visibility = VISIBLE
        else tv_bottom_tips.visibility = GONE
    }

    /**
     * Picks which adapter to test by comparing v with iv_sign_pic by reference: the picture
     * adapter for that view, the tree adapter for any other.
     */
    private fun checkSignEmptyView(
        v: ImageView,
        isSearch: Boolean,
        iv_sign_pic: ImageView,
        ll_sign_empty: LinearLayout,
        tv_sign_empty: TextView,
        signPicAdapter: SignPicAdapter,
        signCharAdapter: SignCharAdapter
    ) {
        if (v == iv_sign_pic) {
            // The empty message is shown only when the tested view is selected and its adapter has
            // no data; in every other case the empty layout is hidden.
            if (v.isSelected && (signPicAdapter.data == null || signPicAdapter.data.isEmpty())) {
                showSignEmptyText(isSearch, ll_sign_empty, tv_sign_empty)
            } else {
                ll_sign_empty.visibility = GONE
            }
        } else {
            if (v.isSelected && (signCharAdapter.data == null || signCharAdapter.data.isEmpty())) {
                showSignEmptyText(isSearch, ll_sign_empty, tv_sign_empty)
            } else {
                ll_sign_empty.visibility = GONE
            }
        }
    }

    private fun showSignEmptyText(
        search: Boolean,
        ll_sign_empty: LinearLayout,
        tv_sign_empty: TextView
    ) {
        // The layout is made visible first, then the text is chosen: the no-search-data string
        // during a search, the no-sign-data string otherwise.
        ll_sign_empty.visibility = VISIBLE
        val context = tv_sign_empty.context
        if (search) tv_sign_empty.text = context.resources.getString(R.string.no_search_data)
        else tv_sign_empty.text = context.resources.getString(R.string.no_sign_data)
    }

    companion object {
        private var instance: HomeMessageHelper? = null
        /**
         * Creates the single helper on first use; the second null check inside the class lock
         * keeps a thread that waited on the lock from creating another instance.
         */
        fun getInstance(): HomeMessageHelper {
            if (instance == null) {
                synchronized(HomeMessageHelper::class.java) {
                    if (instance == null) {
                        instance = HomeMessageHelper()
                    }
                }
            }
            return instance!!
        }
    }

}
