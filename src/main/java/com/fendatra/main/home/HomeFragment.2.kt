/*
 * Keeps the home screen's wall pages, sign list and plan list in step with messages that arrive
 * two ways: through java.util.Observer.update and through named LiveDatabus channels observed with
 * this fragment as owner. Each wall in mWallList pairs by index with a HomeItemFragment in
 * fragments, which the inner pager adapter serves. The adapter's setPrimaryItem records the page
 * on screen as currentItemFragment, and window messages only change that page's ScreeFrameLayout.
 * Most sign, plan and wall changes are handed to HomeMessageHelper.instance together with the
 * lists and adapters they modify, while sign moves and closes are handled here through
 * mainHandler. Each page change also schedules RemoveLockRunnable, which clears click locks on the
 * current page's drag views.
 */
package com.fendatra.main.home

import android.annotation.SuppressLint
import android.app.Activity
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.fendatra.base.fragment.BaseFragment
import com.fendatra.common.livedatabus.LiveDatabus
import com.fendatra.main.R
import com.fendatra.main.home.adapter.PlanPicAdapter
import com.fendatra.main.home.adapter.SignCharAdapter
import com.fendatra.main.home.adapter.SignPicAdapter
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
import com.fendatra.main.net.message.CloseSignGroupMsg
import com.fendatra.main.net.message.CloseSignMsg
import com.fendatra.main.net.message.CloseWallMsg
import com.fendatra.main.net.message.CloseWindowMsg
import com.fendatra.main.net.message.MoveSignMsg
import com.fendatra.main.net.message.MoveWindowMsg
import com.fendatra.main.net.message.OpenWindowMsg
import com.fendatra.main.net.message.ReplacedWindowMsg
import com.fendatra.main.net.response.PlanCommonResData
import com.fendatra.main.net.response.SignCommonResData
import com.fendatra.main.net.response.WallCommonResData
import com.fendatra.main.view.magicindictor.CommonNavigatorAdapter
import java.lang.ref.WeakReference
import java.util.Observable
import java.util.Observer

class HomeFragment : BaseFragment(), View.OnClickListener, Observer {
    /**
     * Created on the first page change and then reused, so every post and delayed post on
     * mainHandler refers to the same instance.
     */
    private var removeLockRunnable: RemoveLockRunnable? = null
    /**
     * Set by FragmentPagerAdapter.setPrimaryItem to the page now on screen; null until the pager
     * first reports a primary item, and every window handler returns early while it is null.
     */
    private var currentItemFragment: HomeItemFragment? = null
    /**
     * Mutable because handleMoveSignMsg edits items in place and handleCloseSignMsg removes them;
     * the same list object is given to HomeMessageHelper and to drag views, so they all see one
     * copy.
     */
    private var signCommonList: MutableList<SignCommonResData.ItemBean2> = ArrayList()
    /**
     * Passed to HomeMessageHelper for plan add, change and close messages; this file only reads
     * the reference.
     */
    private var planCommonList: List<PlanCommonResData.ItemBean2> = ArrayList()

    /**
     * Kotlin passes a Boolean by value, so the helper calls receive only the value at call time
     * and cannot change this field.
     */
    private var hasRequestGroupSign = false
    private lateinit var tv_fullscreen: TextView
    private lateinit var tv_camera: TextView
    private lateinit var tv_bottom_tips: TextView
    /**
     * Wall records in pager order: the wall at index i is shown by fragments[i]. Every oid lookup
     * below depends on this pairing.
     */
    lateinit var mWallList: ArrayList<WallCommonResData.ItemBean2>
    private var titleAdapter: CommonNavigatorAdapter? = null
    /**
     * Pager adapter handed to HomeMessageHelper when walls are added or closed; stays null until
     * it is created.
     */
    private var pageAdapter: FragmentPagerAdapter? = null

    private lateinit var ll_sign_empty: LinearLayout
    /**
     * One page fragment per wall, in the same order as mWallList; the pager's getCount and getItem
     * read it directly.
     */
    lateinit var fragments: ArrayList<HomeItemFragment>
    private lateinit var signPicAdapter: SignPicAdapter
    private lateinit var signCharAdapter: SignCharAdapter
    private lateinit var planPicAdapter: PlanPicAdapter

    /**
     * Dispatches by the runtime type of result, and each branch handles one message kind. Any
     * exception from a branch is caught and printed at the end, so a failed cast or a null view
     * drops that message without stopping later ones.
     */
    override fun update(o: Observable?, result: Any?) {
        try {
            if (result is OpenWindowMsg) {
                // Inside apply, this is the message's wall oid, so the bare equals(x, false) calls
                // below compare that oid to x, case-sensitively.
                result.record?.oid.apply {
                    if (mWallList.isEmpty() && TextUtils.isEmpty(this)){
                        return
                    }
                    // Starts at -1 and is incremented before each compare, so on a match it holds
                    // that wall's position; for example, oids [w1, w2] and a message for w2 give
                    // index 1.
                    var walltIndex = -1
                    for (item in mWallList) {
                        walltIndex++
                        if (equals(item.oid, false)) {
                            // Returns when the paired page does not exist yet, because fragments
                            // can be shorter than mWallList.
                            if (fragments.isEmpty() || fragments.size <= walltIndex) {
                                return
                            } else {
                                // Only the wall on screen is updated; a window opened on another
                                // wall is dropped here.
                                if (currentItemFragment == null || !equals(currentItemFragment?.wallId, false)) {
                                    return
                                }

                                // Creating the drag view needs the page's root view, so nothing
                                // happens until that page reports its view as initialized.
                                if (currentItemFragment!!.isViewInitialized) {
                                    currentItemFragment!!.createDragView(
                                        currentItemFragment!!.view as ScreeFrameLayout,
                                        result.record!!.window!!, signCommonList)
                                    // With no drag view still selected after the add, selection
                                    // mode is cleared on every drag view of the current page.
                                    if (getSelectDragView() == null){
                                        reSetAllNotSelectLockState()
                                    }
                                }
                                return
                            }
                        }
                    }
                }

            } else if (result is CloseWindowMsg) {
                result.record?.oid.apply {
                    if (mWallList.isEmpty() && TextUtils.isEmpty(this)){
                        return
                    }
                    var walltIndex = -1
                    for (item in mWallList) {
                        walltIndex++
                        if (equals(item.oid, false)) {
                            if (fragments.isEmpty() || fragments.size <= walltIndex) {
                                return
                            } else {
                                // Same rule as for opening: only a window on the wall currently
                                // displayed is removed.
                                if (!equals(currentItemFragment?.wallId, false)) {
                                    return
                                }
                                // Casting a null view throws, and the catch at the end of update
                                // absorbs it, so the message is dropped.
                                var  drag = currentItemFragment?.view as ScreeFrameLayout
                                if (drag.childCount > 0)
                                    for (view in drag.children.iterator()){
                                        if (view is NewDragScaleView){
                                            // Windows are matched by handle, not by oid, and an
                                            // empty handleId never matches.
                                            var windowHandleId = result.record!!.handle
                                            if (!TextUtils.isEmpty(view.handleId) && view.handleId == windowHandleId){
                                                drag.removeSignView(view)

                                                // Looked up after the removal, so it reflects only
                                                // the drag views that remain.
                                                var isHave = getSelectDragView()

                                                // Removing the selected window also clears every
                                                // selection and turns off the camera and fullscreen
                                                // buttons, because they were acting on that window.
                                                if (view.mSelected){
                                                    reSetAllNotSelectLockState()

                                                    if (tv_camera.isSelected){
                                                        resetCameraView()
                                                    }
                                                    if (tv_fullscreen.isSelected){
                                                        tv_fullscreen.isSelected = false
                                                    }
                                                }else{
                                                    // Removing an unselected window still clears
                                                    // selection mode when no other view is left
                                                    // selected.
                                                    if (isHave == null){
                                                        reSetAllNotSelectLockState()
                                                    }
                                                }
                                                // Stops after the first view with that handle, which
                                                // also avoids going on iterating children after one
                                                // was removed.
                                                break
                                            }
                                        }
                                    }
                                return
                            }
                        }
                    }
                }

            } else if (result is AddSignMsg) {
                // The default-group label is resolved here from resources and passed as plain text
                // to the helper.
                HomeMessageHelper.instance.handleAddSignMsg(result,
                    signCommonList,
                    signPicAdapter,
                    ll_sign_empty,
                    hasRequestGroupSign,
                    signCharAdapter,
                    mContext.resources.getString(R.string.default_group)
                )

            } else if (result is CloseSignMsg) {
                handleCloseSignMsg(result)
            } else if (result is MoveSignMsg) {
                handleMoveSignMsg(result)
            } else if (result is MoveWindowMsg) {
                // Window moves and style changes are applied only when the current page is visible
                // and its view initialized; otherwise the message is ignored, not queued.
                if (currentItemFragment != null && currentItemFragment!!.isVisible
                    && currentItemFragment!!.isViewInitialized) {
                    HomeMessageHelper.instance.handleMoveWindowMsg(
                        result,
                        mWallList,
                        fragments,
                        currentItemFragment!!
                    )
                }
            } else if (result is ChangeWindowStyleMsg) {
                if (currentItemFragment != null && currentItemFragment!!.isVisible
                    && currentItemFragment!!.isViewInitialized) {
                    HomeMessageHelper.instance.handleChangeWindowStyleMsg(
                        result,
                        mWallList,
                        fragments,
                        currentItemFragment!!
                    )
                }
            } else if (result is ClosePlanMsg) {
                // Plan closes are delegated; tv_bottom_tips is passed so the helper can update the
                // bottom hint together with the adapter.
                HomeMessageHelper.instance.handleClosePlanMsg(result,
                    planCommonList,
                    planPicAdapter,
                    tv_bottom_tips)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 初始化消息数据
     */
    private fun initMessageData() {

        // Each channel is looked up by its string key and typed class and observed with this
        // fragment as owner. The keys must match the ones senders use, or the messages never reach
        // these observers.
        LiveDatabus.getInstance()
            .with("replacedWindowMsg", ReplacedWindowMsg::class.java)
            .observe(this) { msg: ReplacedWindowMsg ->
                try {
                    // Same lookup as the OpenWindowMsg branch in update: the message's oid is
                    // matched against mWallList, and only the visible, initialized page has its
                    // drag view replaced using msg.record.
                    msg.record?.oid.apply {
                        if (mWallList.isEmpty() && TextUtils.isEmpty(this)){
                            return@observe
                        }
                        var walltIndex = -1
                        for (item in mWallList) {
                            walltIndex++
                            if (equals(item.oid, false)) {
                                if (fragments.isEmpty() || fragments.size <= walltIndex) {
                                    return@observe
                                } else {
                                    var fragment = fragments[walltIndex]
                                    // A replacement for a wall other than the one on screen is
                                    // dropped.
                                    if (currentItemFragment == null || !equals(currentItemFragment!!.wallId, false)) {
                                        return@observe
                                    }

                                    if (currentItemFragment!!.isViewInitialized) {
                                        currentItemFragment!!.replaceDragView(
                                            currentItemFragment!!.view as ScreeFrameLayout,
                                            msg.record, signCommonList
                                        )
                                    }
                                    return@observe
                                }
                            }
                        }

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        // The group, plan and wall channels below each forward the message together with the lists
        // and adapters it changes, so HomeMessageHelper edits these shared objects in place.
        LiveDatabus.getInstance()
            .with("addSignGroupMsg", AddSignGroupMsg::class.java)
            .observe(this) { msg: AddSignGroupMsg ->
                try {
                    HomeMessageHelper.instance.handleAddSignGroupMsg(
                        msg,
                        hasRequestGroupSign,
                        signCharAdapter
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        LiveDatabus.getInstance()
            .with("addPlanMsg", AddPlanMsg::class.java)
            .observe(this) { msg: AddPlanMsg ->
                try {
                    HomeMessageHelper.instance.hanldeAddPlanMsg(
                        msg,
                        planCommonList,
                        planPicAdapter,
                        tv_bottom_tips
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        LiveDatabus.getInstance()
            .with("addWallMsg", AddWallMsg::class.java)
            .observe(this) { msg: AddWallMsg ->
                try {
                    // Adding a wall changes fragments, mWallList and both adapters, so the pager
                    // and the title bar are updated together.
                    HomeMessageHelper.instance.handleAddWallMsg(
                        msg,
                        fragments,
                        pageAdapter,
                        mWallList,
                        titleAdapter
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        LiveDatabus.getInstance()
            .with("closeSignGroupMsg", CloseSignGroupMsg::class.java)
            .observe(this) { msg: CloseSignGroupMsg ->
                try {
                    HomeMessageHelper.instance.handleCloseSignGroupMsg(
                        msg,
                        hasRequestGroupSign,
                        signCharAdapter,
                        ll_sign_empty
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        // This handler and the change handlers below call the helper without a try/catch, unlike
        // the ones above.
        LiveDatabus.getInstance()
            .with("closeWallMsg", CloseWallMsg::class.java)
            .observe(this) { msg: CloseWallMsg ->
                HomeMessageHelper.instance.handleCloseWallMsg(msg,
                    fragments,
                    titleAdapter,
                    mWallList,
                    pageAdapter)
            }
        LiveDatabus.getInstance()
            .with("changeSignGroupMsg", ChangeSignGroupMsg::class.java)
            .observe(this) { msg: ChangeSignGroupMsg ->
                try {
                    HomeMessageHelper.instance.handleChangeSignGroupMsg(msg)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        LiveDatabus.getInstance()
            .with("changeSignMsg", ChangeSignMsg::class.java)
            .observe(this) { msg: ChangeSignMsg ->
                HomeMessageHelper.instance.handleChangeSignMsg(
                    msg,
                    mContext,
                    signCommonList,
                    signPicAdapter,
                    ll_sign_empty
                )
            }
        LiveDatabus.getInstance()
            .with("changePlanMsg", ChangePlanMsg::class.java)
            .observe(this) { msg: ChangePlanMsg ->
                HomeMessageHelper.instance.handleChangePlanMsg(msg,
                    planCommonList,
                    planPicAdapter,
                    tv_bottom_tips)
            }
        LiveDatabus.getInstance()
            .with("changeWallMsg", ChangeWallMsg::class.java)
            .observe(this) { msg: ChangeWallMsg ->
                HomeMessageHelper.instance.handleChangeWallMsg(msg,
                    mContext,
                    fragments,
                    mWallList,
                    titleAdapter)
            }
    }


    /**
     * 如果切屏 所有的选中效果去掉
     */
    fun reSetAllNotSelectLockState() {
        // Reads the page at the pager's current index, which may differ from currentItemFragment
        // while a page change is in progress; a null mview makes the forced non-null children
        // throw.
        if (fragments.isNotEmpty()) {
            for (item in (fragments[vp_home_wall.getCurrentItem()].mview as ViewGroup?)?.children!!) {
                if (item is NewDragScaleView) {
                    item.setSelectMode(false)
                }
            }
        }
    }

    /**
     * 解锁
     */
    private fun cleanLockState() {
        // Returns while the page at the current index has not initialized its view; an index of -1
        // skips this check and goes straight to the reset.
        if ((vp_home_wall.getCurrentItem() != -1) && (!fragments[vp_home_wall.getCurrentItem()]
                .isViewInitialized)
        ) {
            return
        }
        reSetAllNotSelectLockState()
        resetCameraView()

    }



    @SuppressLint("SetTextI18n")
    private fun addRemoveLockRunnable() {
        // Created once and then reused, so later calls post the same runnable again.
        if (removeLockRunnable == null)
            removeLockRunnable = RemoveLockRunnable(WeakReference<Activity>(requireActivity()))
        // Blocks the calling thread for 200 ms before posting; setPrimaryItem calls this, so the
        // pause falls in the pager's page-change handling.
        SystemClock.sleep(200)
        mainHandler?.post(removeLockRunnable!!)
        // Runs once right away and again after 120 * 1000 = 120000 ms, two minutes. Earlier
        // delayed posts are not removed, so each page change adds another run.
        mainHandler?.postDelayed(removeLockRunnable!!, 120 * 1000)
    }

    /**
     * A nested class, not an inner one, so it holds no reference to the fragment; it reaches the
     * fragment through the activity held by a weak reference.
     */
    private class RemoveLockRunnable(var activityRef: WeakReference<Activity>?) : Runnable {
        override fun run() {
            // Runs only while the activity is still referenced and is either not finishing or not
            // destroyed; because of the ||, an activity that is finishing but not yet destroyed
            // still passes.
            if (activityRef?.get() != null && (!activityRef!!.get()!!.isFinishing || !activityRef!!
                    .get()!!.isDestroyed())
            ) {
                try {
                    // Assumes the host is a HomeActivity whose visible fragment is this
                    // HomeFragment; any other case throws a ClassCastException, which is caught
                    // and printed.
                    val homeFragment: HomeFragment =
                        (activityRef!!.get() as HomeActivity).fragmentVisible as HomeFragment
                    removeSpecialLock(homeFragment)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        companion object {
            /**
             * Declared in the companion object but still able to read HomeFragment's private
             * fields, because the class is nested inside HomeFragment.
             */
            private fun removeSpecialLock(homeFragment: HomeFragment) {
                if (homeFragment.fragments.isNotEmpty()) {
                    // Skips the unlock while the page at the current index has no initialized
                    // view.
                    if ((homeFragment.vp_home_wall.getCurrentItem() != -1) && (!homeFragment.fragments[homeFragment.vp_home_wall.getCurrentItem()]
                            .isViewInitialized)
                    ) {
                        return
                    }
                    // Only drag views reporting isClickLock are changed; unlocked and non-drag
                    // children are left as they are.
                    if (homeFragment.currentItemFragment != null && homeFragment.currentItemFragment?.mview != null && (homeFragment.currentItemFragment?.mview as ViewGroup?)?.children != null) {
                        for (item in (homeFragment.currentItemFragment?.mview as ViewGroup?)?.children!!) {
                            if (item is NewDragScaleView && item.isClickLock()) {
                                item.setClickLock(false)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onClick(v: View?) {
        if (v == null) {
            return
        }

    }

    /**
     * Backed directly by fragments, so getCount and getItem stay correct only if that list and
     * mWallList are changed together, as the wall add and close handlers do.
     */
    inner class FragmentPagerAdapter constructor(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm) {
        private var currentFragment: Fragment? = null
        /**
         * An out-of-range position is caught, and null is returned instead of a page.
         */
        override fun getItem(position: Int): HomeItemFragment? {
            var result:HomeItemFragment?=null
            try {
                result = fragments[position]
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return result
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
            try {

                // Compares by reference, so setPrimaryItem calls that repeat the same page neither
                // reset currentItemFragment nor schedule another lock removal.
                if (currentFragment !== `object`) {
                    currentFragment = `object` as Fragment
                    currentItemFragment = currentFragment as HomeItemFragment?

                    addRemoveLockRunnable()
                }
                super.setPrimaryItem(container, position, `object`)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 处理移动信号消息
     */
    private fun handleMoveSignMsg(moveSignMsg: MoveSignMsg) {

        // The list search and update run on the main thread through mainHandler, as do all view
        // changes.
        mainHandler?.post {
            try {
                var isContains = false
                // Nothing to update when no signs are loaded or the message carries no record with
                // the new text and speed.
                if (signCommonList.isEmpty() || (moveSignMsg.record == null))
                    return@post

                // Same pre-increment search as in update: for example, list oids [a, b, c] and
                // message oid b stop with index 1.
                var index = -1
                for (item in signCommonList) {
                    index++
                    if (item.oid.equals(moveSignMsg.oid, false)) {
                        isContains = true
                        break
                    }
                }

                // Updates the stored sign first, so views built later from signCommonList show the
                // new text and speed.
                if (isContains) {
                    val finalIndex: Int = index
                    signCommonList[finalIndex].sign_context = moveSignMsg.record!!.context
                    signCommonList[finalIndex].sign_speed = moveSignMsg.record!!.speed
                    // Posted again, so the view change runs in a later main-loop pass after this
                    // block has finished.
                    mainHandler?.post {
                        // Uses the pager's current index, not currentItemFragment, to find the
                        // page whose sign views are restarted.
                        var currentItemFragment = fragments!![vp_home_wall.getCurrentItem()]
                        if (currentItemFragment.mview != null && (currentItemFragment.mview as ViewGroup?)?.childCount!! > 0) {
                            var children = (currentItemFragment.mview as ViewGroup?)?.children
                            for (item in children!!) {
                                if (item is NewDragScaleView) {
                                    if (moveSignMsg.oid.equals(
                                            item.oid,
                                            false
                                        )
                                    ) {
                                        // Sets the speed before the text and then calls start, so
                                        // the scrolling restarts with both new values; only the
                                        // first view with the matching oid is changed.
                                        item.getSpecialView()!!.signtextview.setTextSpeed(
                                            moveSignMsg.record!!.speed
                                        )
                                        item.getSpecialView()!!.setText(moveSignMsg.record!!.context)
                                        item.getSpecialView()!!.signtextview.start()
                                        break
                                    }
                                }
                            }
                        }
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * 处理关闭信号消息
     */
    private fun handleCloseSignMsg(closeSignMsg: CloseSignMsg) {
        // Removal is done on the main thread through mainHandler; the adapter and sign views are
        // changed only in posted main-thread blocks.
        mainHandler?.post {
            try {
                // isContains, not the value of index, tells whether a match was found, because
                // index ends at size - 1 even when nothing matches.
                var isContains = false
                var index = -1
                if (signCommonList.isEmpty())
                    return@post

                for (item in signCommonList) {
                    index++
                    if (item.oid.equals(closeSignMsg.oid, false)) {
                        isContains = true
                        break
                    }
                }
                // The list item is removed at once, while the empty-state layout, the adapter
                // refresh and the removal of the page's sign view are posted to run afterwards.
                if (isContains) {
                    signCommonList.removeAt(index)
                    // When the last sign is removed, the empty-state layout is shown.
                    if (signCommonList.isEmpty()) {
                        mainHandler?.post {
                            ll_sign_empty.visibility = View.VISIBLE
                        }
                    }

                    // Refreshes the picture adapter from the shortened list and removes the sign's
                    // view from the page now on screen, if there is one.
                    mainHandler?.post {
                        signPicAdapter.notifyDataSetChanged()
                        currentItemFragment?.removeSignView(closeSignMsg.oid!!)
                    }

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}
