/*
 * Turns server responses into home-screen UI updates: sign-source and plan lists are decoded from
 * their XML payload, filtered into lists the caller owns, and then followed by an adapter refresh
 * and an empty-state check. Move and close failures are mapped back onto the drag view whose
 * handleId matches, but only on the wall the current fragment shows. The caller passes in every
 * view, adapter and list, and the helper keeps no state beyond its lazily created shared instance,
 * reached through getInstance().
 */
package com.fendatra.main.home

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import com.fendatra.base.utils.XmlUtil
import com.fendatra.main.home.adapter.PlanPicAdapter
import com.fendatra.main.home.adapter.SignCharAdapter
import com.fendatra.main.home.adapter.SignPicAdapter
import com.fendatra.main.home.view.ScreeFrameLayout
import com.fendatra.main.net.response.AbsResponse
import com.fendatra.main.net.response.PlanCommonResData
import com.fendatra.main.net.response.SignCommonResData

class HomeResponseHelper {
    fun handleSignListRes(
        result: AbsResponse,
        signCommonList: MutableList<SignCommonResData.ItemBean2>?,
        signPicAdapter: SignPicAdapter,
        signCharAdapter: SignCharAdapter,
        iv_sign_pic: ImageView,
        ll_sign_empty: LinearLayout,
        tv_sign_empty: TextView,
    ) {
        // A missing payload and a failed XML parse both throw IllegalStateException from
        // checkNotNull before the list is cleared, so bad input leaves the old list contents in
        // place.
        val responseStr = checkNotNull(result.record?.item?.data)
        val signCommonResData = XmlUtil.toBean(responseStr,SignCommonResData::class.java)
        checkNotNull(signCommonResData)
        // A null list skips the clearing and adding, but the adapter is still notified and the
        // empty check still runs.
        signCommonList?.clear()
        val signDataList = signCommonResData.record?.item?.listData?.list
        if (signDataList != null) {
            for (element in signDataList) {
                // Drops the default restart and shutdown entries and any entry whose model is
                // DIST; for example, AWMS_DEFAULT_RESTART is skipped whatever its model, and CAM1
                // with model DIST is skipped too, while a null name passes the name checks.
                if (!element.name.equals("AWMS_DEFAULT_RESTART") && !element.name.equals(
                        "AWMS_DEFAULT_SHUTDOWN"
                    ) && "DIST" != element.model
                ) {
                    signCommonList?.add(element)
                }
            }
        }
        signPicAdapter.notifyDataSetChanged()
        // The image view is passed as both the view to check and the reference, so the
        // picture-adapter branch is taken, and false selects the plain not-found text.
        checkSignEmptyView(iv_sign_pic, false, iv_sign_pic, ll_sign_empty, tv_sign_empty, signPicAdapter, signCharAdapter)
    }

    fun handlePlanListRes(
        result: AbsResponse,
        planCommonList: MutableList<PlanCommonResData.ItemBean2>?,
        planPicAdapter: PlanPicAdapter,
        tv_bottom_tips: TextView,
    ) {
        val responseStr = checkNotNull(result.record?.item?.data)
        val planCommonResData = XmlUtil.toBean(responseStr,PlanCommonResData::class.java)
        checkNotNull(planCommonResData)
        planCommonList?.clear()
        val planDataList = planCommonResData.record?.item?.listData?.list
        if (!planDataList.isNullOrEmpty()) {
            for (element in planDataList) {
                // Unlike the sign filter, this matches any name containing AWMS_DEFAULT, so
                // AWMS_DEFAULT_X is dropped and Plan1 is kept; a null name throws
                // NullPointerException out of this method.
                if (!element.name!!.contains("AWMS_DEFAULT") && planCommonList != null) {
                    planCommonList.add(element)
                }
            }
        }
        planPicAdapter.notifyDataSetChanged()
        checkPlanEmptyView(planCommonList, tv_bottom_tips)
    }

    fun handleMoveFailRes(
        handleId: String?,
        wallId: String?,
        currentItemFragment: HomeItemFragment,
        tv_fullscreen: TextView,
    ) {
        try {
            // Acts only when both ids are non-empty and the failure belongs to the wall the
            // current fragment shows; failures for other walls are ignored.
            if (!TextUtils.isEmpty(handleId) && !TextUtils.isEmpty(wallId) && wallId.equals(
                    currentItemFragment.wallId
                )
            ) {
                // If the fragment has no view, or its root is not a ScreeFrameLayout, this throws;
                // the catch below prints the trace and nothing changes.
                val curViewGroup = currentItemFragment.view as ScreeFrameLayout?
                val childCount = curViewGroup!!.childCount
                if (childCount > 0) {
                    for (newDragScaleView in curViewGroup.children) {
                        // Only the first child with a matching handleId is restored, and the
                        // fullscreen toggle then mirrors that view's checkLastFullScreen result.
                        if (newDragScaleView is NewDragScaleView && !TextUtils.isEmpty(newDragScaleView.handleId) && newDragScaleView.handleId == handleId) {
                            newDragScaleView.resumeOrigin()
                            tv_fullscreen.isSelected = newDragScaleView.checkLastFullScreen()
                            return
                        }
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    fun handleCloseFailRes(
        handleId: String?,
        wallId: String?,
        currentItemFragment: HomeItemFragment,
    ) {
        try {
            // Uses the same wall and handle matching as handleMoveFailRes, but calls
            // resumeOriginLocation on the match and leaves the fullscreen state alone.
            if (!TextUtils.isEmpty(handleId) && !TextUtils.isEmpty(wallId) && wallId.equals(
                    currentItemFragment.wallId
                )
            ) {
                val curViewGroup = currentItemFragment.view as ScreeFrameLayout?
                val childCount = curViewGroup!!.childCount
                if (childCount > 0) {
                    for (newDragScaleView in curViewGroup.children) {
                        if (newDragScaleView is NewDragScaleView && !TextUtils.isEmpty(newDragScaleView.handleId) && newDragScaleView.handleId == handleId) {
                            newDragScaleView.resumeOriginLocation()
                            return
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun checkSignEmptyView(
        v: ImageView,
        isSearch: Boolean,
        iv_sign_pic: ImageView,
        ll_sign_empty: LinearLayout,
        tv_sign_empty: TextView,
        signPicAdapter: SignPicAdapter,
        signCharAdapter: SignCharAdapter,
    ) {
        // Each branch shows the empty panel only when its view is selected and the matching
        // adapter's data is null or empty; in every other case the panel is hidden.
        if (v == iv_sign_pic) {
            if (v.isSelected) {
                if (signPicAdapter.data.isNullOrEmpty()) {
                    showSignEmptyText(isSearch,
                        ll_sign_empty,
                        tv_sign_empty)
                } else
                    ll_sign_empty.visibility = View.GONE
            } else {
                ll_sign_empty.visibility = View.GONE
            }
        } else {
            if (v.isSelected) {
                if (signCharAdapter.data.isNullOrEmpty()) {
                    showSignEmptyText(isSearch,
                        ll_sign_empty,
                        tv_sign_empty)
                } else
                    ll_sign_empty.visibility = View.GONE
            } else {
                ll_sign_empty.visibility = View.GONE
            }
        }

    }

    private fun showSignEmptyText(
        isSearch: Boolean,
        ll_sign_empty: LinearLayout,
        tv_sign_empty: TextView,
    ) {
        ll_sign_empty.visibility = View.VISIBLE
        if (isSearch) {
            tv_sign_empty.text = "未找搜索到相关内容"
        } else {
            tv_sign_empty.text = "未找到信号源相关内容"
        }
    }

    private fun checkPlanEmptyView(
        datas: List<PlanCommonResData.ItemBean2>?,
        tv_bottom_tips: TextView,
    ) {
        if (datas.isNullOrEmpty()) {
            tv_bottom_tips.visibility = View.VISIBLE
        } else {
            tv_bottom_tips.visibility = View.GONE
        }
    }

    companion object {
        /**
         * Lazily created on first access. The getter checks first, then checks again inside the
         * lock, so concurrent callers still get a single instance.
         */
        private var instance: HomeResponseHelper? = null
            /**
             * This JVM name stops the getter from clashing with getInstance() below, which would
             * otherwise have the same signature.
             */
            @JvmName("getLazyInstance")
            get() {
                if (null == field) {
                    synchronized(HomeResponseHelper::class.java) {
                        if (null == field) {
                            field = HomeResponseHelper()
                        }
                    }
                }
                return field
            }

        /**
         * Goes through the lazy getter, which assigns the field before returning it, so the
         * non-null assertion holds.
         */
        fun getInstance(): HomeResponseHelper {
            return instance!!
        }
    }
}
