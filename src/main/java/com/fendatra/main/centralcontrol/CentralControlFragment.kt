/*
 * Hosts a central-control screen: four tab items switch between voice, light, air and curtain
 * child fragments in one container, and a drop-down box picks which control record is current.
 * initData registers LiveDatabus observers, then sends an enumeration request. The observers fill
 * controlList from the initial response and later patch it in place from modify, delete, add and
 * change messages. The chosen record lives in the process-wide ResData object, and after each
 * change every child fragment that exists gets resetView. initView must run before the observers
 * and listeners because the views are lateinit fields.
 */
package com.fendatra.main.centralcontrol

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fendatra.base.fragment.BaseFragment
import com.fendatra.base.utils.XmlUtil
import com.fendatra.common.livedatabus.LiveDatabus
import com.fendatra.common.utils.DensityUtils
import com.fendatra.main.AppApplication
import com.fendatra.main.R
import com.fendatra.main.centralcontrol.adapter.ControlAdapter
import com.fendatra.main.login.LoginActivity
import com.fendatra.main.net.config.Command
import com.fendatra.main.net.config.ResType
import com.fendatra.main.net.message.CenterControlMsgData
import com.fendatra.main.net.response.AbsResponse
import com.fendatra.main.net.response.CenterControlData
import com.fendatra.main.net.response.CenterControlResData
import com.fendatra.main.net.response.CenterControlResponse
import com.fendatra.main.net.resquest.AbsRequest
import com.fendatra.main.net.resquest.EnumAllResReqData
import com.fendatra.main.screenmatch.UILinearLayout
import com.fendatra.main.util.ErrorCodeUtils
import com.fendatra.main.util.ResponseStatusImp
import com.fendatra.main.view.DropDownPopup
import com.fendatra.main.view.MenuItem
import com.fendatra.main.view.MyDialog
import com.fendatra.main.view.OnMdialogDismissListener
import com.fendatra.main.view.Toast
import com.fendatra.main.view.UIInputBox

class CentralControlFragment : BaseFragment(), View.OnClickListener {
    /**
     * Process-wide holder for the selected control record; null means none is selected. The list
     * handlers set it, and onDestroy clears it because it outlives this fragment.
     */
    object ResData {
        var controlData: CenterControlData? = null
    }

    /**
     * Tags for showFragment; an unknown value only hides the current child and commits an
     * otherwise empty transaction.
     */
    object FragmentTag {
        /**
         * 声音
         */
        const val VOICE = 1

        /**
         * 灯光
         */
        const val LIGHT = 2

        /**
         * 空调
         */
        const val AIR = 3

        /**
         * 窗帘
         */
        const val CURTAIN = 4
    }

    private lateinit var fl_container: FrameLayout
    lateinit var menu_voice: MenuItem
    lateinit var menu_light: MenuItem
    lateinit var menu_air: MenuItem
    private lateinit var menu_curtain: MenuItem
    lateinit var fm: FragmentManager
    private lateinit var control_radio: UILinearLayout
    private lateinit var box_control_name: UIInputBox
    lateinit var controlTxt: TextView
    lateinit var control_mostRightImg: ImageView
    private lateinit var ll_control_name: View
    /**
     * Rebuilt on every showControlPopupWindow call; the item click handler dismisses it with !!,
     * so it must exist before any item can be clicked.
     */
    private var popupWindow: DropDownPopup? = null
    /**
     * Stays null until the first popup opens, and so also marks whether control_popu has been
     * inflated yet.
     */
    private var rv_control: RecyclerView? = null
    /**
     * Assigned only inside initControlRecycleView, so it is read only after that has run.
     */
    lateinit var control_popu: View
    /**
     * Local cache of control records, null until a response or an add or modify message arrives.
     * The handlers edit it in place, and the adapter is built over the list reference held when
     * the popup last opened.
     */
    var controlList: ArrayList<CenterControlData>? = null
    override fun getLayoutId(): Int = R.layout.fragment_centralcontrol

    /**
     * The child currently shown; showFragment hides it at the start of the next transaction.
     */
    var lastSelectFragment: BaseFragment? = null
    /**
     * Each child is created on its first show, then reused through show and hide, so its state
     * persists between tab switches.
     */
    var voiceFragment: ControlVoiceFragment? = null
    var lightFragment: ControlLightFragment? = null
    var airFragment: ControlAirFragment? = null
    var curtainFragment: ControlCurtainFragment? = null
    private var controlAdapter: ControlAdapter? = null
    /**
     * The highlighted tab; onClick ignores clicks on it, so re-clicking the current tab rebuilds
     * nothing.
     */
    lateinit var lastSelectItem: MenuItem
    override fun initView() {
        fm = childFragmentManager
        ll_control_name = mview.findViewById(R.id.ll_control_name)
        box_control_name = mview.findViewById(R.id.box_control_name)
        box_control_name.resetWidth(180)
        controlTxt = box_control_name.textView
        control_mostRightImg = box_control_name.mostRightImg
        fl_container = mview.findViewById(R.id.fl_container)
        // 选项卡
        control_radio = mview.findViewById(R.id.control_radio)
        // 声音
        menu_voice = mview.findViewById(R.id.menu_voice)
        // 灯光
        menu_light = mview.findViewById(R.id.menu_light)
        // 空调
        menu_air = mview.findViewById(R.id.menu_air)
        // 窗帘
        menu_curtain = mview.findViewById(R.id.menu_curtain)

        // Light starts highlighted to match showFragment(LIGHT), which the first resource response
        // triggers.
        menu_light.setSelected(true)
        lastSelectItem = menu_light
        val ft = fm.beginTransaction()
        // Removes children the manager already holds, because the fragment fields start null and
        // showFragment would otherwise add a second copy on top of them.
        if (fm.fragments.size > 0) {
            for (fragment in fm.fragments) {
                ft.remove(fragment)
            }
            ft.commit()
        }
        // The name box stays hidden until a response or message brings at least one record.
        ll_control_name.visibility = View.GONE
    }

    private fun showControlPopupWindow() {
        // No popup when there is nothing to choose from.
        if (controlList == null || controlList!!.isEmpty()) return
        initControlRecycleView()
        val popuHeight: Int
        val size = controlList!!.size
        // Height in dp grows 25 per row plus 20 of padding, capped at 95: 2 records give 2*25+20 =
        // 70, 3 give 95, and any more stay at 95 and scroll.
        popuHeight = if (size > 3) {
            DensityUtils.dip2px(mContext, 95f)
        } else {
            DensityUtils.dip2px(mContext, (size * 25 + 20).toFloat())
        }
        // The popup is as wide as the box, and dismissing it rotates the arrow back up, undoing
        // the downward turn started in onClick.
        popupWindow = DropDownPopup(control_popu, box_control_name.width, popuHeight, true).apply {
            showAsDropDown(box_control_name, 4, 0)
            setOnDismissListener(object : DropDownPopup.MyDismissListener {
                override fun onDismiss() {
                    showArrowAnim(false, control_mostRightImg)
                }
            })
        }
    }

    private fun initControlRecycleView() {
        // Inflates the popup view and sets its layout manager only once; the adapter is rebuilt on
        // every call so it wraps the current controlList.
        if (rv_control == null) {
            control_popu = layoutInflater.inflate(
                R.layout.popu_list,
                null
            )
            rv_control = control_popu.findViewById(R.id.rv_content)
            val padding = DensityUtils.dip2px(mContext, 10f)
            rv_control!!.setPadding(0, padding, 0, padding)
            rv_control!!.layoutManager = LinearLayoutManager(mContext)
        }
        controlAdapter =
            ControlAdapter(R.layout.item_dropdown, controlList!!).apply {
                // A pick makes the clicked record the shared selection, updates the label, resets
                // the children so they redraw for it, then closes the popup.
                setOnItemClickListener { adapter, view, position ->
                    ResData.controlData = adapter.data[position] as CenterControlData
                    controlTxt.text = ResData.controlData?.name
                    handleModify()
                    popupWindow!!.dismiss()
                }
            }
        rv_control!!.adapter = controlAdapter
    }

    /**
     * roationstate
     * true 向下
     * false 向上
     */
    private fun showArrowAnim(roationstate: Boolean, view: View) {
        // fillAfter keeps the arrow at its end rotation instead of snapping back; true turns it
        // down, false up.
        val animation: Animation
        if (roationstate) {
            animation = AnimationUtils.loadAnimation(mContext, R.anim.roate_down)
            animation.fillAfter = true
            view.startAnimation(animation)
        } else {
            animation = AnimationUtils.loadAnimation(mContext, R.anim.roate_up)
            animation.fillAfter = true
            view.startAnimation(animation)
        }
    }

    private fun requestControlData() {
        // Asks for every RT_CREATOR resource with detail and isPad sent as the string "true"; the
        // reply is not returned here but handled by the bus observers.
        val request = AbsRequest(
            Command.COMMAND_ENUM_ALL_BASE_RESOURCE,
            EnumAllResReqData().apply {
                record = EnumAllResReqData.RecordBean().apply {
                    item = EnumAllResReqData.ItemBean().apply {
                        detail = "true"
                        isPad = "true"
                        type = ResType.RT_CREATOR
                    }
                }
            }
        )
        AppApplication.netWork.sendRequest(request, Command.COMMAND_ENUM_ALL_BASE_RESOURCE)
    }

    override fun initData() {
        // Observers are registered before the request goes out.
        initDataMsgData()
        requestControlData()
    }

    private fun initDataMsgData() {
        // The payload is an XML string inside the response record; any null in the chain makes the
        // !! throw, which the catch below swallows, leaving the screen as it was.
        LiveDatabus.getInstance()
            .with("centerControlResData", AbsResponse::class.java)
            .observe(this, Observer { t ->
                try {
                    val responseData = XmlUtil.toBean(
                        t!!.record?.item?.data!!,
                        CenterControlResData::class.java
                    ) as CenterControlResData
                    // The tab bar is shown only once a response has parsed.
                    control_radio.visibility = View.VISIBLE
                    controlList = responseData.record?.item?.listData?.controlItems
                    // An empty or missing list clears the selection and disables the box;
                    // otherwise the first record becomes current.
                    if (controlList == null || controlList!!.isEmpty()) {
                        ResData.controlData = null
                        box_control_name.isClickable = false
                        control_mostRightImg.visibility = View.GONE
                        ll_control_name.visibility = View.GONE
                    } else {
                        ResData.controlData = controlList!![0]
                        box_control_name.isClickable = true
                        control_mostRightImg.visibility = View.VISIBLE
                        ll_control_name.visibility = View.VISIBLE
                        controlTxt.text = ResData.controlData?.name
                    }
                    // Runs on every such response; if Light is already shown, the same transaction
                    // hides and then shows it.
                    showFragment(FragmentTag.LIGHT)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            })
        // Only the status code is checked: not logged in opens the re-login dialog, a failure
        // toasts its description, and success does nothing.
        LiveDatabus.getInstance()
            .with("hardwareRes", CenterControlResponse::class.java)
            .observe(this, Observer { t ->
                ErrorCodeUtils.getInstance()
                    .checkResultCode(t!!.status, object : ResponseStatusImp {
                        override fun onHasNotLogin() {
                            handleLoginAgain()
                        }

                        override fun onSuccess() {
                            return
                        }

                        override fun onFail(errorCode: Long, errorDes: String?) {
                            Toast.showToast(mContext, errorDes)
                        }
                    })
            })
        // A modified record replaces the cached one with the same oid, or is appended if none
        // matches. For example, [A, B] plus B' with B's oid gives [A, B'], and the label changes
        // only if B was selected.
        LiveDatabus.getInstance().with("modifyControlMsg", CenterControlMsgData::class.java)
            .observe(this, Observer { t ->
                try {
                    val controlData = t!!.record?.item
                    var controlIndex = -1
                    // With no cache yet, the incoming record becomes both the whole list and the
                    // selection.
                    if (controlList == null || controlList!!.isEmpty()) {
                        ResData.controlData = controlData
                        controlList = arrayListOf()
                        controlList!!.add(ResData.controlData!!)
                    } else {
                        for ((index, centerControlData) in controlList!!.withIndex()) {
                            if (centerControlData.oid == controlData!!.oid) {
                                controlIndex = index
                                break
                            }
                        }
                        if (controlIndex >= 0) {
                            controlList!![controlIndex] = controlData!!
                        } else {
                            controlList!!.add(controlData!!)
                        }
                    }
                    // Throws if nothing is selected, which the catch below absorbs after the list
                    // has already been updated.
                    if (controlData!!.oid == ResData.controlData!!.oid) {
                        ResData.controlData = controlData
                        controlTxt.text = ResData.controlData?.name
                    }
                    controlAdapter?.notifyDataSetChanged()
                    handleModify()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            })
        // Removes the record whose oid equals the message string. Returning right after removeAt
        // stops the loop before it continues over the shortened list.
        LiveDatabus.getInstance().with("deleteControlsMsg", String::class.java)
            .observe(this, Observer { t ->
                try {
                    for ((click, centerControlData) in controlList!!.withIndex()) {
                        if (centerControlData.oid == t) {
                            controlList!!.removeAt(click)
                            // Deleting the selected record moves the selection to the first one
                            // left, or clears it and disables the box when none remain. For
                            // example, [A, B, C] with B selected becomes [A, C] with A selected.
                            if (ResData.controlData!!.oid == t) {
                                if (controlList!!.size == 0) {
                                    ResData.controlData = null
                                    box_control_name.isClickable = false
                                    control_mostRightImg.visibility = View.GONE
                                    ll_control_name.visibility = View.GONE
                                } else {
                                    ResData.controlData = controlList!![0]
                                    controlTxt.text = ResData.controlData?.name
                                    controlAdapter?.notifyDataSetChanged()
                                }
                            } else {
                                controlAdapter?.notifyDataSetChanged()
                            }
                            handleModify()
                            return@Observer
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            })

        // The first added record becomes the selection and re-enables the box; later ones are only
        // appended and leave the selection alone. A message with a null record or item is ignored.
        LiveDatabus.getInstance().with("addControlMsg", CenterControlMsgData::class.java)
            .observe(this, Observer { t ->
                try {
                    if (controlList == null || controlList!!.isEmpty()) {
                        controlList = arrayListOf()
                        if (t!!.record != null && t.record!!.item != null) {
                            controlList!!.add(t.record!!.item!!)
                            ResData.controlData = controlList!![0]
                            box_control_name.isClickable = true
                            control_mostRightImg.visibility = View.VISIBLE
                            ll_control_name.visibility = View.VISIBLE
                            controlTxt.text = ResData.controlData?.name
                            // controlList was just replaced by a new list, so the adapter, if
                            // built, is handed that new list rather than only notified.
                            controlAdapter?.setDiffNewData(controlList)
                            handleModify()
                        }
                    } else {
                        if (t!!.record != null && t.record!!.item != null) {
                            controlList!!.add(t.record!!.item!!)
                            controlAdapter?.notifyDataSetChanged()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            })

        // Device-state changes for one record are merged by handleChange; a null item is ignored
        // there.
        LiveDatabus.getInstance().with("changeControlMsg", CenterControlMsgData::class.java)
            .observe(this, Observer { t ->
                try {
                    val changeData = t!!.record?.item
                    handleChange(changeData)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            })
    }

    override fun initListener() {
        menu_voice.setOnClickListener(this)
        menu_light.setOnClickListener(this)
        menu_air.setOnClickListener(this)
        menu_curtain.setOnClickListener(this)
        box_control_name.setOnClickListener(this)
    }

    /**
     * Each tab first reveals the name box if a record is selected, then swaps the child fragment
     * and moves the highlight. The box never equals lastSelectItem, so clicking it always opens
     * the popup and turns the arrow down.
     */
    override fun onClick(v: View) {
        try {
            if (lastSelectItem == v) return
            when (v) {
                menu_voice -> {
                    handleBoxView()
                    showFragment(FragmentTag.VOICE)
                    menu_voice.setSelected(true)
                    lastSelectItem.setSelected(false)
                    lastSelectItem = menu_voice
                }
                menu_light -> {
                    handleBoxView()
                    showFragment(FragmentTag.LIGHT)
                    menu_light.setSelected(true)
                    lastSelectItem.setSelected(false)
                    lastSelectItem = menu_light
                }
                menu_air -> {
                    handleBoxView()
                    showFragment(FragmentTag.AIR)
                    menu_air.setSelected(true)
                    lastSelectItem.setSelected(false)
                    lastSelectItem = menu_air
                }
                menu_curtain -> {
                    handleBoxView()
                    showFragment(FragmentTag.CURTAIN)
                    menu_curtain.setSelected(true)
                    lastSelectItem.setSelected(false)
                    lastSelectItem = menu_curtain
                }
                box_control_name -> {
                    showControlPopupWindow()
                    showArrowAnim(true, control_mostRightImg)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only ever shows the box; hiding is left to the list handlers when the list empties.
     */
    private fun handleBoxView() {
        if (ResData.controlData != null) {
            ll_control_name.visibility = View.VISIBLE
            controlTxt.text = ResData.controlData?.name
        }
    }

    /**
     * One transaction hides the previous child and then adds or shows the requested one. Each
     * child is added to fl_container once and afterwards only toggled, so its view state survives
     * tab changes.
     */
    private fun showFragment(index: Int) {
        val ft = fm.beginTransaction()
        hideLastFragment(ft)
        when (index) {
            FragmentTag.VOICE -> {
                if (voiceFragment == null) {
                    voiceFragment = ControlVoiceFragment.getInstance()
                    ft.add(R.id.fl_container, voiceFragment!!)
                } else {
                    ft.show(voiceFragment!!)
                }
                lastSelectFragment = voiceFragment!!
            }
            FragmentTag.LIGHT -> {
                if (lightFragment == null) {
                    lightFragment = ControlLightFragment.getInstance()
                    ft.add(R.id.fl_container, lightFragment!!)
                } else {
                    ft.show(lightFragment!!)
                }
                lastSelectFragment = lightFragment!!
            }
            FragmentTag.AIR -> {
                if (airFragment == null) {
                    airFragment = ControlAirFragment.getInstance()
                    ft.add(R.id.fl_container, airFragment!!)
                } else {
                    ft.show(airFragment!!)

                }
                lastSelectFragment = airFragment!!
            }
            FragmentTag.CURTAIN -> {
                if (curtainFragment == null) {
                    curtainFragment = ControlCurtainFragment.getInstance()
                    ft.add(R.id.fl_container, curtainFragment!!)
                } else {
                    ft.show(curtainFragment!!)
                }
                lastSelectFragment = curtainFragment!!
            }
        }
        ft.commit()
    }

    /**
     * Merges partial device updates into the cached record with the same oid. Within each
     * category, an incoming item replaces the cached item whose oid matches; unmatched items are
     * dropped, and an empty cached list is never filled. For example, cached lights [L1, L2] with
     * changes [L2'] become [L1, L2'].
     */
    private fun handleChange(changeData: CenterControlData?) {
        if (changeData != null) {
            if (controlList == null || controlList!!.isEmpty()) return
            for (controlData in controlList!!) {
                if (controlData.oid != changeData.oid) continue
                val changeVoices = changeData.volumeList?.volumeList
                val changeAirs = changeData.airList?.airList
                val changeLights = changeData.lightList?.lightList
                val changeCurtains = changeData.curtainList?.curtainList
                // Each category is merged only when both the change and the cache have items; the
                // same steps repeat for lights, airs and curtains below.
                if (changeVoices != null && !changeVoices.isEmpty()) {
                    val cacheVoices = controlData.volumeList?.volumeList
                    if (cacheVoices != null && !cacheVoices.isEmpty()) {
                        for (changeVoice in changeVoices) {
                            for ((index, volumeData) in cacheVoices.withIndex()) {
                                if (volumeData.oid.equals(changeVoice.oid)) {
                                    cacheVoices[index] = changeVoice
                                    break
                                }
                            }
                        }
                    }
                }
                if (changeLights != null && !changeLights.isEmpty()) {
                    val cacheLights = controlData.lightList?.lightList
                    if (cacheLights != null && !cacheLights.isEmpty()) {
                        for (changeLight in changeLights) {
                            for ((index, lightData) in cacheLights.withIndex()) {
                                if (lightData.oid.equals(changeLight.oid)) {
                                    cacheLights[index] = changeLight
                                    break
                                }
                            }
                        }
                    }
                }
                if (changeAirs != null && !changeAirs.isEmpty()) {
                    val cacheAirs = controlData.airList?.airList
                    if (cacheAirs != null && !cacheAirs.isEmpty()) {
                        for (changeAir in changeAirs) {
                            for ((index, airData) in cacheAirs.withIndex()) {
                                if (airData.oid.equals(changeAir.oid)) {
                                    cacheAirs[index] = changeAir
                                    break
                                }
                            }
                        }
                    }
                }
                if (changeCurtains != null && !changeCurtains.isEmpty()) {
                    val cacheCurtains = controlData.curtainList?.curtainList
                    if (cacheCurtains != null && !cacheCurtains.isEmpty()) {
                        for (changeCurtain in changeCurtains) {
                            for ((index, curtainData) in cacheCurtains.withIndex()) {
                                if (curtainData.oid.equals(changeCurtain.oid)) {
                                    cacheCurtains[index] = changeCurtain
                                    break
                                }
                            }
                        }
                    }
                }
                // Oids are treated as unique, so the search stops at the first matching record.
                break
            }
            // The selected record usually is the list element just mutated, so children reset only
            // when the change touches it. The !! throws when nothing is selected; the caller
            // catches it.
            if (ResData.controlData!!.oid == changeData.oid) {
                voiceFragment?.resetView()
                airFragment?.resetView()
                lightFragment?.resetView()
                curtainFragment?.resetView()
            }
        }
    }

    /**
     * Children not yet created are skipped by ?. and will build their views from ResData when
     * first shown.
     */
    private fun handleModify() {
        voiceFragment?.resetView()
        lightFragment?.resetView()
        airFragment?.resetView()
        curtainFragment?.resetView()
    }

    /**
     * Nothing is hidden on the first show, when no child has been selected yet.
     */
    private fun hideLastFragment(ft: FragmentTransaction) {
        if (lastSelectFragment != null) {
            ft.hide(lastSelectFragment!!)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared selection, so a new instance shows nothing selected until its own data
        // arrives.
        ResData.controlData = null
    }


    /**
     * After the dialog is dismissed, LoginActivity is started and the host activity finishes, so
     * back navigation does not return here.
     */
    internal fun handleLoginAgain() {
        MyDialog.showLoginAgainDialog(
            mContext,
            R.string.login_state_change,
            object : OnMdialogDismissListener {
                override fun onMyDismiss() {
                    mStartActivity(LoginActivity::class.java)
                    activity?.finish()
                }
            })

    }
}
