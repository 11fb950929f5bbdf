/*
 * Drives a home screen for a display wall: it pages between walls in a view pager, shows a preview
 * panel, and turns toolbar actions (camera control, full screen, lock/unlock, echo) into window
 * requests. Each action scans the NewDragScaleView children of currentScreenView, acts on the
 * selected ones, and sends the change through currentItemFragment. The toolbar buttons tv_camera,
 * tv_fullscreen and tv_lock keep their on/off state in isSelected or in their label text.
 * currentScreenView, the views and the scale values must be assigned before the operate methods or
 * the posted layout runnables run.
 */
package com.fendatra.main.home

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendatra.base.fragment.BaseFragment
import com.fendatra.main.AppApplication
import com.fendatra.main.R
import com.fendatra.main.SocketService
import com.fendatra.main.home.view.ScreeFrameLayout
import com.fendatra.main.login.LoginActivity
import com.fendatra.main.net.config.SignType
import com.fendatra.main.net.config.WindowStyleType
import com.fendatra.main.net.response.PlanCommonResData
import com.fendatra.main.view.CameraControlView
import com.fendatra.main.view.CustomNoTouchViewPager
import com.fendatra.main.view.MyDialog
import com.fendatra.main.view.OnDialogClickListener
import com.fendatra.main.view.OnMdialogDismissListener
import com.fendatra.main.view.Toast
import java.util.Observer
import skin.support.content.res.SkinCompatVectorResources

class HomeFragment : BaseFragment(), Observer, View.OnClickListener {

    private lateinit var cv_content: CustomNoTouchViewPager
    private lateinit var rv_signChar: RecyclerView
    lateinit var currentScreenView: ScreeFrameLayout
    var currentItemFragment: HomeItemFragment? = null
    private var isOpenEcho = true
    private var hScaleValue = 0.0
    private var wScaleValue = 0.0

    /**
     * Asks for confirmation first. On OK it looks up the wall whose oid matches itemData.wallid
     * (case-sensitive) and smoothly pages there, but only if a fragment exists at that index. It
     * then asks currentItemFragment to jump to the plan even when no wall matched.
     */
    private fun clickPlanItem(itemData: PlanCommonResData.ItemBean2) {
        MyDialog.showSureDialog(mContext, R.string.make_plan_towall, object : OnDialogClickListener {
            override fun onClick(position: Int) {
                if (position == MyDialog.CHESE_OK) {
                    try {
                        //1、切换制定大屏页面  wall
                        if (!mWallList.isEmpty()) {
                            // index is the position in mWallList. The break comes before index++,
                            // so a match at the third wall leaves index at 2 and pages to item 2
                            // when fragments.size is at least 3.
                            var index = 0
                            for (bean in mWallList) {
                                if (itemData.wallid.equals(bean.oid, ignoreCase = false)) {
                                    if (!fragments.isEmpty()) {
                                        if (fragments.size > index) {
                                            cv_content.setCurrentItem(index, true)
                                            break
                                        }
                                    }
                                }
                                index++
                            }
                        }
                        //2、开始切换对应计划
                        currentItemFragment?.requestPlanJumpToWall(itemData)
                    } catch (e: Exception) { e.printStackTrace() }
                }
            }
        })
    }

    private lateinit var tv_previewing_title: TextView
    lateinit var iv_previewing_content: ImageView
    private lateinit var iv_previewing_tag: ImageView
    private lateinit var tv_previewing_name: TextView
    private lateinit var tv_previewing_des: TextView
    private lateinit var ll_previewing: LinearLayout
    private fun initPreviewingViews() {
        ll_previewing = mview.findViewById(R.id.ll_previewing)
        tv_previewing_title = mview.findViewById(R.id.tv_previewing_title)
        iv_previewing_content = mview.findViewById(R.id.iv_previewing_content)
        iv_previewing_tag = mview.findViewById(R.id.iv_previewing_tag)
        tv_previewing_name = mview.findViewById(R.id.tv_previewing_name)
        tv_previewing_des= mview.findViewById(R.id.tv_previewing_des)

        // Sizes are base values multiplied by the screen scale and set inside post so the views
        // are attached. With hScaleValue 1.5 the title becomes 48 px high.
        tv_previewing_title.post {
            val layoutParams = tv_previewing_title.layoutParams
            layoutParams.height = (32 * hScaleValue).toInt()
            tv_previewing_title.layoutParams = layoutParams
        }
        // Both the width and the height use wScaleValue, so the 162:92 ratio holds. With
        // wScaleValue 1.5 the image is 243 by 138 px.
        iv_previewing_content.post {
            val layoutParams = iv_previewing_content.layoutParams
            layoutParams.width = (162 * wScaleValue).toInt()
            layoutParams.height = (92 * wScaleValue).toInt()
            iv_previewing_content.layoutParams = layoutParams
        }
        // Delayed 50 ms so ll_previewing has been laid out and its height is no longer 0. That
        // height becomes the bottom margin of rv_signChar, which keeps the list above the preview
        // panel. The cast requires rv_signChar to sit in a RelativeLayout.
        iv_previewing_content.postDelayed(Runnable {
            val marginB = ll_previewing.height
            val layoutParams = rv_signChar.layoutParams as RelativeLayout.LayoutParams
            layoutParams.bottomMargin = marginB
            rv_signChar.layoutParams = layoutParams
        },50)
    }

    private lateinit var tv_camera: TextView
    private lateinit var cv_camera: CameraControlView

    /**
     * Toggles camera control. When it is on, it hides the control. Otherwise it attaches the
     * control to the selected window. The loop keeps the last selected child, so if two are
     * selected the later one in child order wins. Only IPVIDEO signals with piz set are accepted;
     * other cases show a toast.
     */
    private fun operateCamera() {
        try {
            val isSelected = tv_camera.isSelected
            if (isSelected) {
                tv_camera.isSelected = false
                cv_camera.visibility = View.GONE
            } else {
                //查找显示是否有选中质源
                val childCount = currentScreenView.childCount
                var dragView: NewDragScaleView? = null
                for (i in 0 until childCount) {
                    val view = currentScreenView.getChildAt(i)
                    if (view is NewDragScaleView) {
                        if (view.mSelected) {
                            dragView = view
                        }
                    }
                }
                if (dragView != null) {
                    if (SignType.IPVIDEO == dragView.mSignType && dragView.piz) {
                        cv_camera.attachView(dragView)
                        tv_camera.isSelected = true
                    } else { Toast.showToast(mContext, mContext.resources.getString(R.string.can_not_pit_operation)) }
                } else { Toast.showToast(mContext, mContext.resources.getString(R.string.select_signal_first)) }
            }
        } catch (e: Exception) { e.printStackTrace() }
    }

    //全屏
    lateinit var tv_fullscreen: TextView
    /**
     * Applies to every selected window, not just one, and shows a toast when none is selected. A
     * full-screen window is restored, and the button state follows what resetNotFullScreenRecode
     * returns. Any other window has its geometry recorded before setFullScreen, so the restore has
     * the earlier size. Each change is then sent with requestMoveWindow.
     */
    private fun operateFullScreen() {
        try {
            val childCount = currentScreenView.childCount
            var isDoSomething = false
            for (i in 0 until childCount) {
                var view = currentScreenView.getChildAt(i)
                if (view is NewDragScaleView) {
                    if (view.mSelected) {
                        isDoSomething = true
                        val checkFullScreen = view.checkFullScreen()
                        if (checkFullScreen) {
                            val recoveringFull = view.resetNotFullScreenRecode()
                            tv_fullscreen.isSelected = recoveringFull
                        }else{
                            //进入全屏记录当前窗口的坐标及大小
                            view.setNotFullScreenRecode()
                            view.setFullScreen()
                            tv_fullscreen.isSelected =true
                        }
                        //请求服务器移动窗口
                        currentItemFragment?.requestMoveWindow(view)
                    }
                }
            }
            if (!isDoSomething) {
                Toast.showToast(mContext, mContext.resources.getString(R.string.select_signal_first))
            }
        } catch (e: Exception) {  e.printStackTrace() }
    }

    /**
     * Switches the window's size first, then sends the new geometry, so the request carries the
     * switched size.
     */
    fun doubleClickDragView(dragView: NewDragScaleView) {
        //请求服务器移动窗口大小
        dragView.switchAdaptDiv()
        currentItemFragment?.requestMoveWindow(dragView)
    }

    /**
     * Mirrors the given window's full-screen state on the button without changing the window.
     */
    fun refreshFullScreenState(child: NewDragScaleView) {
        tv_fullscreen.isSelected = child.checkFullScreen()
    }

    //同步全屏按钮状态
    fun synchronizeFullScreen(child: NewDragScaleView) {
        // Recording happens only when the window is not full screen. Saving full-screen
        // coordinates would make a later restore go back to full screen.
        val checkFullScreen = child.checkFullScreen()
        if (!checkFullScreen) { //不是全屏，保存最新的非全屏坐标
            child.setNotFullScreenRecode() //此时已回复为非全屏状态，保存新的坐标
        }
        tv_fullscreen.isSelected = checkFullScreen
    }
    //只对未选中的窗口请求置顶
    private fun requestBringToFront(mDragScaleView: NewDragScaleView) {
        try {
            if (!mDragScaleView.mSelected) {
                // The flags are added together and passed as a Long option value along with
                // winImageSetTop and the window's handleId.
                val winOption =
                        WindowStyleType.WNDSTYLE_SHOW + WindowStyleType.WNDSTYLE_PLAY + WindowStyleType.WNDSTYLE_TOP
                currentItemFragment?.requestSetWindowOptions(
                        mDragScaleView.handleId, WindowStyleType.winImageSetTop, winOption.toLong()
                )
            }
        } catch (e: Exception) { e.printStackTrace() }
    }

    private lateinit var tv_lock: TextView
    /**
     * The button label holds the state. If it reads the lock string, this call locks; otherwise it
     * unlocks. Locking sends winLock with LOCKED and BOTTOM flags. Unlocking sends winUnock with
     * PLAY and TOP flags. The request goes to selectDragView alone when it is set; otherwise a
     * confirmation dialog applies it to every window.
     */
    private fun operateLock() {
        val childCount = currentScreenView.childCount
        val butString = tv_lock.text.toString()
        val needLock = (butString == mContext.resources.getString(R.string.lock))
        val winZStyle =  if(needLock)  WindowStyleType.winLock else WindowStyleType.winUnock
        val needLockWinOption  = WindowStyleType.WNDSTYLE_SHOW + WindowStyleType.WNDSTYLE_LOCKED +WindowStyleType.WNDSTYLE_BOTTOM
        val needUnLockWinOption  = WindowStyleType.WNDSTYLE_SHOW + WindowStyleType.WNDSTYLE_PLAY +WindowStyleType.WNDSTYLE_TOP
        val winOption =  if(needLock)  needLockWinOption else needUnLockWinOption
        //查看当前窗口数
        val signalFragLis = ArrayList<View>()
        for (i in 0 until childCount) {
            var view = currentScreenView.getChildAt(i)
            if (view is NewDragScaleView) {
                signalFragLis.add(view)
            }
        }
        // With no NewDragScaleView children there is nothing to lock or unlock, so the user gets a
        // toast instead of a request.
        if (signalFragLis.size > 0) {
            //有一个选中到窗口
            if(selectDragView!=null){
                currentItemFragment?.requestSetWindowOptions(
                        selectDragView!!.handleId, winZStyle, winOption.toLong()
                )
            }else{
                val tipInfo =
                        if (needLock)
                            R.string.one_key_lock_all_signs
                        else
                            R.string.one_key_unlock_all_signs
                MyDialog.showSureDialog(mContext, tipInfo, object : OnDialogClickListener {
                    override fun onClick(position: Int) {
                        if (position == MyDialog.CHESE_OK) {
                            //对所有窗口设置锁定或解锁
                            for (i in 0 until childCount) {
                                val view = currentScreenView.getChildAt(i)
                                if (view is NewDragScaleView) {
                                    currentItemFragment?.requestSetWindowOptions(
                                            view.handleId, winZStyle, winOption.toLong()
                                    )
                                }
                            }
                        }
                    }
                })
            }
        } else {
            Toast.showToast(
                    mContext,
                    mContext.resources.getString(R.string.no_open_window_info)
            )
        }
    }

    /**
     * The label shows the action still open, so a locked state displays the unlock text and icon,
     * which operateLock then reads as unlocking.
     */
    fun resetLockState(isLock: Boolean) {
        if (isLock) {
            val butString = mContext.resources.getString(R.string.unlock)
            setLockImgAndText(butString, R.drawable.selector_home_unlock,isLock)
            tv_lock.isSelected =  true
        } else {
            val butString = mContext.resources.getString(R.string.lock)
            setLockImgAndText(butString, R.drawable.selector_home_lock,isLock)
        }
    }


    private fun setLockImgAndText(
            butString: String,
            drawableResId: Int,
            isLock: Boolean
    ) {
        tv_lock.text = butString
        setImage(tv_lock, drawableResId)
    }

    /**
     * setCompoundDrawables uses the drawable's existing bounds, so the bounds are set from its
     * minimum size first; without this the icon would not show. The icon goes in the top slot and
     * replaces any other compound drawables. A null drawable clears them.
     */
    private fun setImage(textVew: TextView, drawableResId: Int) {
        val drawableR =
                SkinCompatVectorResources.getDrawableCompat(
                        mContext,
                        drawableResId
                )
        drawableR?.setBounds(0, 0, drawableR.minimumWidth, drawableR.minimumHeight)
        textVew.setCompoundDrawables(null, drawableR, null, null)
    }

    internal fun handleLoginAgain() {
        // Runs when the dialog is dismissed. It finishes the network service, sets
        // SocketService.handExit, opens LoginActivity and closes the host activity.
        MyDialog.showLoginAgainDialog(mContext, R.string.login_state_change, OnMdialogDismissListener {
            AppApplication.getNetWork().finishService()
            SocketService.handExit = true
            mStartActivity(LoginActivity::class.java)
            activity?.finish()
        })
    }

    private fun operateFeedBack(isOpen: Boolean) {
        // The isInitialized check lets this run before any screen view is assigned; in that case
        // isOpenEcho is not updated.
        if(::currentScreenView.isInitialized &&currentScreenView != null){
            isOpenEcho = isOpen
            val childCount = currentScreenView.childCount
            // Only closing is pushed to the windows. Opening just records the flag in isOpenEcho.
            if (!isOpen) { //关闭回显，则关闭当前回显，并通知各个子窗口当前回显的状态
                for (i in 0 until childCount) {
                    val dragScaleView = currentScreenView.getChildAt(i)
                    if (dragScaleView is NewDragScaleView) {
                        dragScaleView.setIsOpenFeedBack(false)
                    }
                }
            }
        }
    }

    private fun requestAllResData(type: String, detail: String = "false") {

    }

}
