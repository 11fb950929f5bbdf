/*
 * Runs the home screen: a horizontal list of plan thumbnails whose items start drag-and-drop, a
 * preview panel filled from the dragged node, and an operate menu whose lock, fullscreen and
 * camera controls follow the selected NewDragScaleView on the current screen view. The drag
 * listener stores the dragged item in currentDragData, and fillPreviewingView later reads that
 * field back. setPointRectLocation snaps a hover point to a grid cell and keeps the last cell in
 * mRowIndex and mColIndex between calls. The init methods must run after mview is available and
 * before any method that touches the lateinit views.
 */
package com.fendatra.main.home

import android.view.DragEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fendatra.base.fragment.BaseFragment
import com.fendatra.main.R
import com.fendatra.main.home.adapter.PlanPicAdapter
import com.fendatra.main.home.bean.SignChildNode
import com.fendatra.main.home.bean.SignSearchNode
import com.fendatra.main.net.response.PlanCommonResData
import com.fendatra.main.util.SignUtil
import com.fendatra.main.view.CameraControlView
import com.fendatra.main.view.HrospaceItemDecoration
import com.fendatra.main.view.SwitchView
import java.util.Observer

class HomeFragment : BaseFragment(), View.OnClickListener, Observer {
    private lateinit var rv_planPic: RecyclerView
    private lateinit var iv_previewing_content: ImageView
    private lateinit var tv_previewing_name: TextView
    private lateinit var tv_previewing_des: TextView
    private lateinit var iv_previewing_tag: ImageView

    private lateinit var tv_bottom_tips: TextView

    private lateinit var tv_on: TextView
    private lateinit var tv_off: TextView
    private lateinit var cv_camera: CameraControlView
    private lateinit var tv_fullscreen: TextView
    private lateinit var tv_clear: TextView
    private lateinit var tv_lock: TextView
    private lateinit var tv_save: TextView
    private lateinit var tv_osd: TextView
    private lateinit var tv_brightness: TextView
    private lateinit var tv_camera: TextView
    private lateinit var switch_tog: SwitchView

    /**
     * Scale used to size list gaps; at its default of 0.0 both gaps come out as 0.
     */
    private var wScaleValue: Double = 0.0


    /**
     * Backing list handed to PlanPicAdapter, created empty in initPlanListView.
     */
    private var planCommonList: MutableList<PlanCommonResData.ItemBean2>? = null
    /**
     * Set when a list item starts dragging; only SignChildNode and SignSearchNode values change
     * the preview.
     */
    private var currentDragData: Any? = null

    private lateinit var planPicAdapter: PlanPicAdapter


    private var mRowIndex = 0 //drag悬停行列索引
    private var mColIndex = 0

    /**
     * Shows the dragged node's title and output-type tag, hides the description and stores the
     * node's oid as the image view's tag; for any other value, including null, the panel is left
     * unchanged.
     */
    private fun fillPreviewingView() {
        if (currentDragData is SignChildNode) {//拖动的是模组
            val signNodeModel = currentDragData as SignChildNode
            iv_previewing_content.setImageResource(R.drawable.sign_null)
            tv_previewing_name.text = signNodeModel.getTitle()
            tv_previewing_name.visibility = View.VISIBLE
            tv_previewing_des.visibility = View.GONE
            iv_previewing_tag.visibility = View.VISIBLE
            iv_previewing_content.tag = signNodeModel.getOid()
            iv_previewing_tag.setImageResource(SignUtil.getTypeTagByName(signNodeModel.getOutput()))
        } else if (currentDragData is SignSearchNode) {//拖动的是检索关联得到的模组
            val outSearchModel = currentDragData as SignSearchNode
            iv_previewing_content.setImageResource(R.drawable.sign_null)
            tv_previewing_name.text = outSearchModel.getTitle()
            tv_previewing_name.visibility = View.VISIBLE
            tv_previewing_des.visibility = View.GONE
            iv_previewing_tag.visibility = View.VISIBLE
            iv_previewing_tag.setImageResource(SignUtil.getTypeTagByName(outSearchModel.getOutput()))
            iv_previewing_content.tag = outSearchModel.getOid()
        }
    }


    /**
     * Walks every NewDragScaleView child of the current screen view: the one passed in is raised,
     * marked selected and has the fullscreen and lock controls synced to it, while every other
     * child is deselected, so at most this one stays selected.
     */
    fun resetChildrenState(currentDragView: NewDragScaleView) {
        val count: Int = getCurrentScreenView().childCount
        for (i in 0 until count) {
            val child: View = getCurrentScreenView().getChildAt(i)
            if (child is NewDragScaleView) {
                if (currentDragView == child) {
                    requestBringToFront(child)
                    child.setMSelected(true)
                    refreshFullScreenState(child)
                    refreshLockState(child.getIsLock())
                } else {
                    child.setMSelected(false)
                }
            }
        }

    }

    /**
     * Deselects one view, clears the fullscreen button and recomputes the lock button from the
     * remaining views.
     */
    fun resetSelectState(child: NewDragScaleView) {
        child.setMSelected(false)
        tv_fullscreen.setSelected(false)
        reSetAllNotSelectLockState()
    }


    /**
     * The lock button shows "locked" only when the current screen has at least one sign view and
     * every one of them is locked; an empty screen, any unlocked view, or an uninitialized
     * screenViewList all give false.
     */
    fun reSetAllNotSelectLockState() {
        if (this::screenViewList.isInitialized) {
            val nodeArray: ArrayList<NewDragScaleView> = getCurrentScreenView().getSignViews()
            var isAllLock = false
            if (nodeArray.size <= 0) {
                isAllLock = false
            } else {
                // isAllLock turns true after each locked view and stops at the first unlocked one,
                // so for views locked, unlocked, locked it ends false.
                for (view in nodeArray) {
                    val dragView = view
                    if (!dragView.getIsLock()) {
                        isAllLock = false
                        break
                    }
                    isAllLock = true
                }
            }
            refreshLockState(isAllLock)
            return
        }
        refreshLockState(false)
    }

    /**
     * true shows the unlock text and icon and marks tv_lock selected; false shows the lock text
     * and icon.
     */
    private fun refreshLockState(isLock: Boolean) {
        if (isLock) {//显示锁定
            val lockTxt = mContext.getResources().getString(R.string.unlock)
            setLockImgAndText(lockTxt, R.drawable.selector_home_unlock,
                true)
            tv_lock.setSelected(true)
        } else {
            val lockTxt = mContext.getResources().getString(R.string.lock)
            setLockImgAndText(lockTxt, R.drawable.selector_home_lock,
                false)
        }
    }

    /**
     * Returns the first selected NewDragScaleView in child order, or null when screenViewList is
     * not yet initialized or no child is selected.
     */
    fun getSelectDragView(): NewDragScaleView? {
        if (this::screenViewList.isInitialized) {
            val count: Int = getCurrentScreenView().getChildCount()
            if (count > 0) {
                for (i in 0 until count) {
                    val child: View = getCurrentScreenView().getChildAt(i)
                    if (child is NewDragScaleView) {
                        val dragView = child
                        if (dragView.getMSelected()) {
                            return dragView
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * Hides the camera control when the given view is not selected.
     */
    fun checkCameraDisplay(scaleView: NewDragScaleView) {
        if (!scaleView.getMSelected()) {
            cv_camera.setVisibility(View.GONE)
            tv_camera.setSelected(false)
        }
    }

    fun resetCameraView() {
        // Reading a lateinit view before initOpearteMenuViews throws, so the failure is caught and
        // printed instead of propagating.
        try {
            cv_camera.setVisibility(View.GONE)
            tv_camera.setSelected(false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Picks the first cell whose right edge is at or past the hover x and whose bottom edge is at
     * or past the hover y, then places params at that cell's corner.
     */
    private fun setPointRectLocation(event: DragEvent, cellW: Double, cellH: Double,
                                     rowsCount: Int, colsCount: Int, params: FrameLayout.LayoutParams) {
        // Example: cellW 100, x 250 and rowsCount 4 give mRowIndex 2 at i 3, so leftMargin becomes
        // 200; if x is past the last edge, neither index changes and the previous cell is reused.
        for (i in 1..rowsCount) {
            if (event.getX() <= cellW * i) { //x坐标点(悬停的中心位置)落在选择的那一列范围内，则记录该列索引
                mRowIndex = i - 1
                //再遍历找到落在区域内的另一个中心位置，记录该行索引
                for (j in 1..colsCount) {
                    // If y lies below every cell, mColIndex keeps its previous value.
                    if (event.getY() <= cellH * j) {
                        mColIndex = j - 1
                        break
                    } else {
                        if (j == colsCount) {
                            break
                        }
                    }

                }
                break
            } else {
                if (i == rowsCount) {
                    break
                }
            }
        }
        //根据记录的索引位置，设置hover view的位置
        params.leftMargin = Math.rint(cellW * mRowIndex).toInt()
        params.topMargin = Math.rint(cellH * mColIndex).toInt()
    }

    private fun initOpearteMenuViews() {
        tv_on = mview.findViewById(R.id.tv_on)
        tv_off = mview.findViewById(R.id.tv_off)
        cv_camera = mview.findViewById(R.id.cv_camera)
        tv_fullscreen = mview.findViewById(R.id.tv_fullscreen)
        tv_clear = mview.findViewById(R.id.tv_clear)
        tv_lock = mview.findViewById(R.id.tv_lock)
        tv_save = mview.findViewById(R.id.tv_save)
        tv_osd = mview.findViewById(R.id.tv_osd)
        tv_brightness = mview.findViewById(R.id.tv_brightness)
        tv_camera = mview.findViewById(R.id.tv_camera)
        switch_tog = mview.findViewById(R.id.switch_tog)
        // The toggle starts in the opened state.
        switch_tog.setOpened(true)
    }

    private fun initPlanListView() {
        rv_planPic = mview.findViewById(R.id.rv_plan_pic)
        tv_bottom_tips = mview.findViewById(R.id.tv_bottom_tips)
        planCommonList = ArrayList()
        // The first gap scales before truncating and the second truncates the scale first, so
        // wScaleValue 1.5 gives gaps of 12 and 18.
        rv_planPic.addItemDecoration(HrospaceItemDecoration((8 * wScaleValue).toInt(),
            wScaleValue.toInt() * 18, 0, 0))
        val linearLayoutManager: LinearLayoutManager =
            LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        rv_planPic.setLayoutManager(linearLayoutManager)
        planPicAdapter =
            PlanPicAdapter(mContext, R.layout.item_plan_pic, planCommonList)
        rv_planPic.setAdapter(planPicAdapter)
        rv_planPic.setVisibility(View.VISIBLE)
        // Both callbacks keep exactly one item selected: they clear every item's flag, set the
        // touched one and refresh the list.
        planPicAdapter.setOnDragListener(object : PlanPicAdapter.OnDragListener {
            override fun onItemDrag(adapter: PlanPicAdapter, view: View, position: Int) {
                val itemCommonData = adapter.getData()[position]
                val selected = itemCommonData.isSelected()
                // A null selected flag counts as not selected.
                if (selected == null || !selected!!) {//该item没有被选中
                    for (itemCommonData2 in adapter.getData()) {
                        itemCommonData2.setSelected(false)
                    }
                    itemCommonData.setSelected(true)
                    planPicAdapter.notifyDataSetChanged()
                }
                // The item is stored in the field because the drag below carries no ClipData and
                // no local state.
                currentDragData = itemCommonData
                val shadowBuilder: View.DragShadowBuilder = View.DragShadowBuilder(view)
                // A flag value of 0 starts the drag with a shadow built from the touched view.
                ViewCompat.startDragAndDrop(view, null, shadowBuilder, null, 0)
            }

            // Either branch ends in clickPlanItem; an unselected item is first made the only
            // selected one.
            override fun onItemClick(adapter: PlanPicAdapter, view: View, position: Int) {
                val itemCommonData = adapter.getData()[position]
                val selected = itemCommonData.isSelected()
                if (selected != null && selected!!) {//该item被选中
                    clickPlanItem(itemCommonData)
                } else {
                    for (itemCommonData2 in adapter.getData()) {
                        itemCommonData2.setSelected(false)
                    }
                    itemCommonData.setSelected(true)
                    planPicAdapter.notifyDataSetChanged()
                    clickPlanItem(itemCommonData)
                }
            }
        })

    }
}
