/*
 * Runs the home screen for controlling a video wall: a searchable panel of signal sources on the
 * side and a row of buttons that act on whichever wall is currently selected. The search text
 * filters two lists. The picture tab shows a flat list, and the grouped tab shows a tree that is
 * loaded the first time it is opened. Most button actions are passed to currentItemFragment, so
 * setFragmentItemState has to run before they do anything. Until it runs, those buttons either do
 * nothing or show a toast.
 */
package com.fendatra.main.home

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendatra.base.fragment.BaseFragment
import com.fendatra.main.R
import com.fendatra.main.home.adapter.SignCharAdapter
import com.fendatra.main.home.adapter.SignPicAdapter
import com.fendatra.main.home.bean.SignSearchNode
import com.fendatra.main.home.view.ScreeFrameLayout
import com.fendatra.main.net.response.SignCommonResData
import com.fendatra.main.net.response.WallCommonResData
import com.fendatra.main.screenmatch.UIUtils
import com.fendatra.main.util.ClickUtils
import com.fendatra.main.view.CustomNoTouchViewPager
import com.fendatra.main.view.MyDialog
import com.fendatra.main.view.OnDialogClickListener
import com.fendatra.main.view.OnDialogSavePlanListener
import com.fendatra.main.view.SearchBox
import com.fendatra.main.view.Toast
import com.fendatra.main.view.magicindictor.CommonNavigator
import com.fendatra.main.view.magicindictor.MagicIndicator
import com.chad.library.adapter.base.entity.node.BaseNode
import java.util.Observer

/**
 * 主管理页面
 */
class HomeFragment : BaseFragment(), View.OnClickListener, Observer {

    lateinit var iv_sign_char: ImageView
    private lateinit var iv_sign_pic: ImageView
    private lateinit var box_search: SearchBox
    private lateinit var tabLayout: MagicIndicator
    /**
     * Becomes true the first time the grouped tab is opened without data. That tab then filters
     * its list instead of reloading, but only while signGroupList is non-null and not empty.
     */
    private var hasRequestGroupSign = false

    private lateinit var cv_content: CustomNoTouchViewPager
    /**
     * Starts as an empty list in initWallPager. showSavePlanDialog does nothing while this is null
     * or empty.
     */
    var mWallList: ArrayList<WallCommonResData.ItemBean2>? = null  //墙列表数据

    private var commonNavigator: CommonNavigator? = null
    private var signCommonList: MutableList<SignCommonResData.ItemBean2>? = null //普通信号源列表数据
    private var signGroupList: MutableList<BaseNode>? = null //分组信号源列表数据
    private lateinit var rv_signPic: RecyclerView
    private lateinit var rv_signChar: RecyclerView
    /**
     * Set only in initRecycleViewOffset, from UIUtils' scaled height and width.
     */
    private var topOffset = 0f
    private var leftOffset = 0f
    private lateinit var signPicAdapter: SignPicAdapter
    private lateinit var signCharAdapter: SignCharAdapter
    private lateinit var ll_previewing: LinearLayout
    /**
     * Stays null until setFragmentItemState runs. Buttons that call it with ?. do nothing until
     * then.
     */
    private var currentItemFragment: HomeItemFragment? = null
    /**
     * Declared lateinit, so showSavePlanDialog checks isInitialized before reading it.
     */
    private lateinit var currentScreenView: ScreeFrameLayout

    private lateinit var tv_on: TextView
    private lateinit var tv_off: TextView
    lateinit var tv_fullscreen: TextView
    private lateinit var tv_clear: TextView
    private lateinit var tv_lock: TextView
    private lateinit var tv_osd: TextView
    private lateinit var tv_camera: TextView
    private lateinit var tv_brightness: TextView
    private lateinit var tv_save: TextView

    /**
     * 普通信号源集合
     */
    @Suppress("INVISIBLE_SETTER")
    fun filterCommonSign(s: CharSequence) {
        // Matching is a case-sensitive substring test. For example, "HD" matches "HDMI1" but not
        // "hdmi2". Both branches require signCommonList to be loaded, because the !! throws
        // otherwise.
        val empty = TextUtils.isEmpty(s)
        if (!empty) {
            val list1 = ArrayList<SignCommonResData.ItemBean2>()
            signCommonList!!.forEach {
                if (it.name!!.contains(s.toString())) {
                    list1.add(it)
                }
            }
            // A new list is built on each call, so filtering never changes signCommonList itself.
            // The full list comes back as soon as the query becomes empty.
            signPicAdapter.data = list1
            signPicAdapter.notifyDataSetChanged()
            checkSignEmptyView(iv_sign_pic, true)
        } else {
            signPicAdapter.data = signCommonList!!
            signPicAdapter.notifyDataSetChanged()
            checkSignEmptyView(iv_sign_pic, false)
        }
    }

    /**
     * 分组信号源集合
     */
    @Suppress("INVISIBLE_SETTER")
    fun filterGroupSign(s: CharSequence) {
        val empty = TextUtils.isEmpty(s)
        if (!empty) {
            val list1 = ArrayList<BaseNode>()
            // Searches the flat signCommonList, not the group tree. Each match becomes a
            // SignSearchNode, so a non-empty query shows a flat result without groups, and an
            // empty query brings the signGroupList tree back.
            signCommonList!!.forEach {
                if (it.name!!.contains(s.toString())) {
                    list1.add(
                        SignSearchNode(
                            it.oid,
                            it.matrixInport,
                            it.name,
                            false,
                            false,
                            R.drawable.sign_null,
                            it.output,
                            it.online
                        )
                    )
                }
            }
            signCharAdapter.data = list1
            signCharAdapter.notifyDataSetChanged()
            checkSignEmptyView(iv_sign_char, true)
        } else {
            signCharAdapter.data = signGroupList!!
            signCharAdapter.notifyDataSetChanged()
            checkSignEmptyView(iv_sign_char, false)
        }
    }


    override fun onClick(v: View?) {
        try {
            // Each branch compares the clicked view with the bound views. Any exception inside,
            // such as a failed !!, is printed and swallowed, so a click that fails leaves the
            // screen unchanged.
            when (v) {
                iv_sign_char -> {
                    iv_sign_char.isSelected = true
                    iv_sign_pic.isSelected = false
                    ll_previewing.visibility = View.VISIBLE
                    rv_signPic.visibility = View.GONE
                    rv_signChar.visibility = View.VISIBLE
                    // If the group list came back empty, each later click on this tab requests it
                    // again instead of filtering.
                    if (hasRequestGroupSign && signGroupList != null && !signGroupList!!.isEmpty()) {
                        // The current search text is applied again on every tab switch, so the
                        // visible list always matches the search box.
                        filterGroupSign(box_search.text.trim())
                    } else {
                        hasRequestGroupSign = true
                        requestGroupSignData()
                    }
                }
                iv_sign_pic -> {
                    ll_previewing.visibility = View.GONE
                    iv_sign_char.isSelected = false
                    iv_sign_pic.isSelected = true
                    rv_signPic.visibility = View.VISIBLE
                    rv_signChar.visibility = View.GONE
                    filterCommonSign(box_search.text.trim())
                }
                tv_on -> currentItemFragment?.requestScreenSwitch(true)
                tv_off -> currentItemFragment?.requestScreenSwitch(false)
                tv_fullscreen -> operateFullScreen()
                // With no wall selected, a toast is shown instead of the dialog. With a wall
                // selected, nothing is cleared until the user confirms with CHESE_OK.
                tv_clear -> if (currentItemFragment != null) {
                    MyDialog.showSureDialog(
                        mContext,
                        R.string.sure_clearscreen,
                        object : OnDialogClickListener {
                            override fun onClick(position: Int) {
                                if (position == MyDialog.CHESE_OK) {
                                    currentItemFragment
                                        ?.requestCloseWindow("", true)
                                }
                            }
                        })
                } else {
                    Toast.showToast(mContext, mContext.resources.getString(R.string.screen_has_lock))
                }
                tv_lock -> operateLock()
                tv_osd -> {
                    // isFastDoubleClick stops a quick double tap from opening OsdActivity twice.
                    if (currentItemFragment != null && !ClickUtils.isFastDoubleClick()) {
                        val wallId = currentItemFragment?.wallId
                        val width = currentItemFragment?.wallwidth
                        val height = currentItemFragment?.wallheight
                        val bundle = Bundle()
                        bundle.putString("wallId", wallId)
                        // If the wall's width or height is null, the !! throws here and the catch
                        // in onClick swallows it, so OsdActivity does not open.
                        bundle.putInt("wallWidth", width!!)
                        bundle.putInt("wallHeight", height!!)
                        mStartActivity(OsdActivity::class.java, bundle)
                        // The slide transition is set right after the activity start, so it
                        // applies to that start.
                        activity?.overridePendingTransition(
                            R.anim.slide_in_left,
                            R.anim.slide_out_left
                        )
                    }
                }
                tv_camera -> operateCamera()
                tv_brightness -> currentItemFragment?.requestBrightnessInfo()

                tv_save -> showSavePlanDialog()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showSavePlanDialog() {
        if (mWallList == null || mWallList!!.isEmpty()) {
            //当墙获取不到，或者墙集合为空，都不显示
            return
        }
        // The save dialog opens only when the selected screen view holds at least one child view.
        // Otherwise the no_sign_in_screen toast is shown.
        if (::currentScreenView.isInitialized && currentScreenView.childCount > 0) {
            MyDialog.showSavePlanDialog(mContext, object : OnDialogSavePlanListener {
                override fun onSave(planName: String) {
                    currentItemFragment?.requestSavePlan(planName)
                }
            })
        } else {
            Toast.showToast(mContext, mContext.resources.getString(R.string.no_sign_in_screen))
        }
    }

    private fun initRecycleViewOffset() {
        // Converts 14 and 84 through UIUtils' width and height scaling, so the offsets follow the
        // device's screen size.
        leftOffset = UIUtils.getInstance(mContext)!!.getWidth(14)
        topOffset = UIUtils.getInstance(mContext)!!.getHeight(84)
    }

    private fun initWallPager() {
        // Resets the pager to no fragments and the wall list to empty. tabLayout must already be
        // bound, because it is lateinit and reading it earlier throws.
        cv_content = mview.findViewById(R.id.cv_content)
        setFragments(ArrayList())
        mWallList = ArrayList()
        tabLayout.setBackgroundColor(Color.TRANSPARENT)
        commonNavigator = CommonNavigator(mContext)
    }

    /**
     * 设置当前选择的墙，另一种设置方式是用观察模式
     */
    fun setFragmentItemState(itemFragment: HomeItemFragment, screenView: ScreeFrameLayout) {
        // Both fields are assigned before the resets and setDragListener run, so those steps act
        // on the newly selected wall.
        currentItemFragment = itemFragment
        currentScreenView = screenView

        resetCameraView()
        resetSetBrightBtn()
        tv_fullscreen.isSelected = false
        // The lock button is compared by its displayed text. It is reset to the lock label and
        // icon only when it currently shows some other text.
        if (tv_lock.text.toString() != mContext.resources.getString(R.string.lock)) {
            setLockImgAndText(
                mContext.resources.getString(R.string.lock),
                R.drawable.selector_home_lock,
                false
            )
        }
        setDragListener()
    }
}
