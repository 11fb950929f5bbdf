/*
 * Shows one HomeItemFragment page per wall in a pager, with a tab strip above it, and passes drops
 * on the current screen view to the page fragment. handleWallResDataResult stores the wall list,
 * rebuilds one page per wall, builds the tab titles from that same list and then sets the pager
 * adapter, so fragments and mWallList share indexes. Tab colours come from a skin key held in
 * MMKV, and changeSkin can apply them again later. A dropped plan item moves the pager to that
 * plan's wall. Any other drop either replaces the signal under the drop point or asks for a new
 * window one cell in size.
 */
package com.fendatra.main.home

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.DragEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import com.fendatra.base.fragment.BaseFragment
import com.fendatra.common.storage.MmkvHelper
import com.fendatra.main.R
import com.fendatra.main.config.ApiConfig
import com.fendatra.main.home.view.ScreeFrameLayout
import com.fendatra.main.net.response.PlanCommonResData
import com.fendatra.main.net.response.WallCommonResData
import com.fendatra.main.view.CustomNoTouchViewPager
import com.fendatra.main.view.magicindictor.ColorTransitionPagerTitleView
import com.fendatra.main.view.magicindictor.CommonNavigator
import com.fendatra.main.view.magicindictor.CommonNavigatorAdapter
import com.fendatra.main.view.magicindictor.IPagerIndicator
import com.fendatra.main.view.magicindictor.IPagerTitleView
import com.fendatra.main.view.magicindictor.LinePagerIndicator
import com.fendatra.main.view.magicindictor.MagicIndicator
import com.fendatra.main.view.magicindictor.ViewPagerHelper
import java.util.Observer

class HomeFragment : BaseFragment() ,View.OnClickListener,Observer {


    /**
     * Colour strings for the tab titles and the indicator, filled by initMagicIndectorColor and
     * read each time a title view or indicator is built.
     */
    private var tabTextDefault = ""
    private var tabTextSelect = ""
    private var tabIndictor = ""


    /**
     * Pages map one to one onto the fragments list.
     */
    inner class FragmentPagerAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int {
            return fragments.size
        }
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        /**
         * Returning POSITION_NONE marks every page as changed, so each notifyDataSetChanged
         * rebuilds all pages instead of keeping stale ones.
         */
        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }

    }

    /**
     * Needs currentItemFragment to be set first, because it is read with !!. The brightness button
     * only takes clicks when the current page supports brightness.
     */
    fun resetSetBrightBtn(){
        if(currentItemFragment!!.supportSetBright){
            setImage(tv_brightness,R.drawable.selector_home_brightness)
            tv_brightness.isClickable=true
        }else{
            setImage(tv_brightness,R.drawable.icon_brightness_disable)
            tv_brightness.isClickable=false
        }

    }

    /**
     * The OSD button is enabled or disabled together with its matching icon.
     */
    fun resetOsdButton(enable:Boolean) {
        tv_osd.isClickable=enable
        if (enable){
            setImage(tv_osd, R.drawable.selector_home_osd)
        }else{
            setImage(tv_osd, R.drawable.icon_osd_disable)
        }

    }

    private fun handleWallResDataResult(wallCommonResData :WallCommonResData) {
        // A missing record, item or list at any level gives an empty wall list, which leads to
        // zero pages and zero tabs.
        mWallList = wallCommonResData.record?.item?.listData?.list ?: ArrayList()
        initFragments(mWallList)
        initMagicIndector()
        // The adapter is attached only after initFragments has made it, on the first call, and
        // after the indicator is bound.
        cv_content.setAdapter(pageAdapter)

    }

    /**
     * Builds one page per wall bean, in list order, so page index equals wall index.
     */
    private fun initFragments(list: ArrayList<WallCommonResData.ItemBean2>) {
        fragments.clear()
        for (bean in list) {
            fragments.add(HomeItemFragment.getInstance(bean))
        }
        // On later loads the pager already has an adapter. So every added child fragment is
        // removed in one transaction before the adapter is told to rebuild its pages, and the old
        // page instances do not linger in the child fragment manager.
        if (cv_content.adapter != null) {
            val fm = childFragmentManager
            val ft = fm.beginTransaction()
            val mFragments = fm.fragments
            if (mFragments.isNotEmpty()) {
                for (i in 0 until mFragments.size) {
                    val f = mFragments[i]
                    if (f != null && f.isAdded) {
                        ft.remove(mFragments[i])
                    }
                }
            }
            ft.commit()
            pageAdapter!!.notifyDataSetChanged()
        } else {
            // On the first load, this only creates the adapter. handleWallResDataResult sets it on
            // the pager afterwards.
            pageAdapter = FragmentPagerAdapter(childFragmentManager)
        }
    }

    /**
     * The colours are loaded first because getTitleView and getIndicator read the colour fields
     * when they build views.
     */
    private fun initMagicIndector() {
        initMagicIndectorColor()
        titleAdapter = object : CommonNavigatorAdapter() {

            override fun getCount(): Int {
                // Uses fragments.size while the titles use mWallList. The two lists stay the same
                // length because initFragments builds one fragment per wall.
                return fragments.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ColorTransitionPagerTitleView(context)
                simplePagerTitleView.normalColor = Color.parseColor(tabTextDefault)
                simplePagerTitleView.selectedColor = Color.parseColor(tabTextSelect)
                simplePagerTitleView.text = mWallList[index].name
                simplePagerTitleView.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {

                        // Tapping a tab jumps the pager straight to that wall's page.
                        cv_content.currentItem = index
                        Log.e("currentActivity", "==========$index")
                    }

                })

                return simplePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = 0
                indicator.setColors(Color.parseColor(tabIndictor))
                return indicator
            }
        }
        commonNavigator.adapter = titleAdapter!!
        tabLayout.setNavigator(commonNavigator)
        ViewPagerHelper.bind(tabLayout,  cv_content)
    }

    /**
     * Maps the stored skin key to the indicator and title colours. If the key matches none of the
     * four cases, the colour fields keep whatever they held before.
     */
    private fun initMagicIndectorColor() {
        val skinKey = MmkvHelper.getInstance().getString(ApiConfig.SKIN_KEY, "default")
        when (skinKey){
            "blue"->{
                tabIndictor="#1ED0F8"
                tabTextDefault=   "#BEF3FF"
                tabTextSelect="#1ED0F8"
            }
            "green"->{
                tabIndictor="#00EEDA"
                tabTextDefault="#FFFFFF"
                tabTextSelect="#00EEDA"
            }
            "orange"->{
                tabIndictor="#FF9100"
                tabTextDefault="#333333"
                tabTextSelect="#FF9100"
            }
            "default" ->{
                tabIndictor="#FF9100"
                tabTextDefault="#FFFFFF"
                tabTextSelect="#FF9100"
            }
        }


    }

    /**
     * Reloads the colours, then has the navigator adapter rebuild its title views and indicator so
     * they pick up the new colour strings. The pages themselves are not rebuilt.
     */
    private fun changeSkin(){
        initMagicIndectorColor()

        titleAdapter?.notifyDataSetChanged()

    }


    /**
     * What is being dragged, checked on drop: a plan item or signal data handed to the page
     * fragment.
     */
    private var currentDragData: Any? = null
    private lateinit var tabLayout: MagicIndicator
    /**
     * The page that drop requests and the brightness state are forwarded to.
     */
    private var currentItemFragment: HomeItemFragment? = null
    private lateinit var commonNavigator: CommonNavigator
    private lateinit var cv_content: CustomNoTouchViewPager
    lateinit var fragments: ArrayList<HomeItemFragment>
    private lateinit var ll_previewing: LinearLayout
    lateinit var mWallList: ArrayList<WallCommonResData.ItemBean2>
    private var pageAdapter: FragmentPagerAdapter? = null
    private var titleAdapter: CommonNavigatorAdapter? = null
    private lateinit var tv_brightness: TextView
    private lateinit var tv_osd: TextView


    private fun setDragListener() {
        // Returning true for every event, ACTION_DRAG_STARTED included, keeps this view getting
        // drag events up to the drop. Only ACTION_DROP is acted on.
        getCurrentScreenView().setOnDragListener(object : View.OnDragListener{
            override fun onDrag(view: View, event: DragEvent): Boolean {
                val action: Int = event.action


                when (action) {

                    DragEvent.ACTION_DROP -> if (getCurrentScreenView() == view) {
                        // A plan drop first moves the pager to the first wall whose oid equals the
                        // plan's wallid, with a smooth scroll. If no wall matches, the page stays
                        // where it is. Then the drop is forwarded to currentItemFragment. Any
                        // exception along the way is printed and the drop is ignored.
                        if (currentDragData is PlanCommonResData.ItemBean2) {
                            // 如果是dragData是预案 则跳到该预案所在位置
                            try {
                                val planBean = currentDragData as PlanCommonResData.ItemBean2
                                if (mWallList.isNotEmpty()) {
                                    var index = 0
                                    for (mWallBean in mWallList) {
                                        if (planBean.wallid == mWallBean.oid
                                            && !fragments.isEmpty() && fragments.size > index) {
                                            cv_content.setCurrentItem(index, true)
                                            break
                                        }
                                        index++
                                    }
                                }
                                currentItemFragment?.requestPlanJumpToWall(planBean)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            // 信号切换或者信号跳转
                            val wallView = view as ScreeFrameLayout
                            val width = wallView.width
                            val height = wallView.height
                            val rowsCount = wallView.rowsCount
                            val colsCount = wallView.colsCount
                            // The cell size divides the view width by rowsCount and the height by
                            // colsCount. For example, 1920 px wide with rowsCount 4 gives a
                            // cellWidth of 480.0.
                            val cellWidth = width.toDouble() / rowsCount.toDouble()
                            val cellHeight = height.toDouble() / colsCount.toDouble()
                            var imageViewDrag: NewDragScaleView? = null
                            // Hit test: the first NewDragScaleView child, in child order, that
                            // contains the drop point is the target.
                            for (v in getCurrentScreenView().children) {
                                if (v is NewDragScaleView) {
                                    val scaleImage = v as NewDragScaleView
                                    if (scaleImage.containsPoint(event.x, event.y)) {
                                        imageViewDrag = scaleImage
                                        break
                                    }
                                }
                            }
                            // Dropping onto an existing window asks the fragment to replace its
                            // signal, reusing that window's handleId and current layout params.
                            // handleId must not be null here.
                            if (imageViewDrag != null) {
                                if (currentItemFragment != null) {
                                    val handleId = imageViewDrag.handleId
                                    currentItemFragment?.requestSignalReplaceOnWall(
                                        handleId!!,
                                        imageViewDrag.layoutParams as FrameLayout.LayoutParams,
                                        currentDragData
                                    )
                                }
                            } else {
                                // Math.rint rounds halves to the even neighbour, so a cell width
                                // of 480.5 becomes 480 and 481.5 becomes 482.
                                val params = FrameLayout.LayoutParams(
                                    Math.rint(cellWidth).toInt(),
                                    Math.rint(cellHeight).toInt()
                                )

                                // Positions the new cell-sized params from the drop coordinates
                                // before they are sent in the jump request.
                                setPointRectLocation(
                                    event, cellWidth, cellHeight, rowsCount, colsCount,
                                    params
                                )

                                // jump to wall
                                currentItemFragment?.requestSignalJumpToWall(params, currentDragData)

                            }
                            Log.e(
                                "setDragListener",
                                event.x.toString() + "=====" + cellWidth
                            )
                        }

                    }
                }
                return true
            }

        })

        ll_previewing.setOnDragListener(object :View.OnDragListener{
            override fun onDrag(v: View?, event: DragEvent?): Boolean {
                val action = event?.action
                when (action) {
                    // A drop on the previewing area fills it. As above, returning true keeps the
                    // area receiving drag events.
                    DragEvent.ACTION_DROP -> if (ll_previewing === v) {
                        fillPreviewingView()
                    }
                }
                return true
            }

        })

    }


}
