/*
 * Shows the power boxes and the output channels of the selected box, and sends on/off commands to
 * those channels. initData registers LiveDatabus observers and then requests every base resource
 * of type RT_DVS. The first box in the reply becomes the current one. Its channel list is then
 * queried, and after that its power status if the box supports status queries. Observers also
 * handle add, delete, rename and switch push messages. They all work on shared state: eletricList,
 * the current eletricData, its oid in pOid, and datas, which is the adapter's backing list.
 * initView must run before initData because the observers touch views and the adapter.
 */
package com.jalrotro.kommander.main

import android.text.TextUtils
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fendatra.base.fragment.BaseFragment
import com.fendatra.base.utils.XmlUtil
import com.fendatra.common.livedatabus.LiveDatabus
import com.fendatra.common.utils.DensityUtils
import com.fendatra.main.AppApplication
import com.fendatra.main.centralcontrol.adapter.ElectricAdapter
import com.fendatra.main.centralcontrol.adapter.PowerBoxAdapter
import com.fendatra.main.net.config.Command
import com.fendatra.main.net.config.DeviceAction
import com.fendatra.main.net.config.ResType
import com.fendatra.main.net.message.AddEletricUnionMsg
import com.fendatra.main.net.message.ChangeEletricMsg
import com.fendatra.main.net.message.EletricSwitchMsg
import com.fendatra.main.net.response.AbsResponse
import com.fendatra.main.net.response.EletricBranchResData
import com.fendatra.main.net.response.EletricPortData
import com.fendatra.main.net.response.EletricResData
import com.fendatra.main.net.response.EletricStatusResData
import com.fendatra.main.net.response.EletricUnionData
import com.fendatra.main.net.response.WallCommonResData
import com.fendatra.main.net.resquest.AbsRequest
import com.fendatra.main.net.resquest.ElectricBranchReqData
import com.fendatra.main.net.resquest.ElectricReqData
import com.fendatra.main.net.resquest.ElectricStatusReqData
import com.fendatra.main.net.resquest.ScreenSwitchReqData
import com.fendatra.main.screenmatch.UIUtils
import com.fendatra.main.view.DropDownPopup
import com.fendatra.main.view.LoadingDialog
import com.fendatra.main.view.MyDialog
import com.fendatra.main.view.OnDialogClickListener
import com.fendatra.main.view.SkinRecycleView
import com.fendatra.main.view.UIInputBox
import com.fendatra.main.view.decoration.ListtemDecoration
import com.fendatra.screencontrol.R

/**
 * 电源类
 */
class ElectricFragment : BaseFragment() {
    /**
     * This is the same ArrayList instance passed to ElectricAdapter in initRecycleView. Handlers
     * clear and refill it and then call notifyDataSetChanged. Assigning a new list here would cut
     * it off from the adapter.
     */
    lateinit var datas: ArrayList<EletricPortData.ItemBean>
    lateinit var adapter: ElectricAdapter
    private lateinit var box_eletric_name : UIInputBox
    private lateinit var rv_content: SkinRecycleView
    /**
     * This is the currently selected power box. When it is null, resetView shows the empty view
     * and sends no request.
     */
    var eletricData: EletricUnionData?=null
    /**
     * These are the boxes from the resource enumeration. initControlRecycleView also hands this
     * list to PowerBoxAdapter, so in-place adds and removes appear in the dropdown after a notify.
     */
    var eletricList : java.util.ArrayList<EletricUnionData>? = null
    /**
     * This is the oid that branch, status and control requests are sent for. Incoming status
     * replies and switch messages are compared with it, so replies meant for another box are
     * ignored.
     */
    var pOid :String? = null

    private lateinit var popupWindow: DropDownPopup
    lateinit var eletric_popu: View
    private var rv_eletric: RecyclerView? = null

    private lateinit var powerBoxAdapter: PowerBoxAdapter
    lateinit var eletricTxt:TextView
    lateinit var eletric_mostRightImg : ImageView
    private lateinit var ll_eletric_name: View
    private lateinit var ll_switch: View
    private lateinit var tv_on: TextView
    private lateinit var tv_off: TextView
    /**
     * This is set from the branch reply, and a null value from the server counts as true. When it
     * is false, channels are marked enabled, the status query is skipped and the one-key buttons
     * are enabled.
     */
    private var statusQueryEnable: Boolean? = true
    private lateinit var tv_status: TextView
    var hScaleValue = 0.0
    /**
     * This is the horizontal screen scale factor from UIUtils. initStatusView uses it to position
     * tv_status.
     */
    var wScaleValue = 0.0
    private lateinit var tv_empty: TextView
    //当状态查询成功或者用户刷新电源箱 或者 第一次进入 才可以等待触发查询
    var mCanShowLoading : Boolean? = false
    /**
     * This is the wall list taken from MainActivity. handleEletricBranch uses it to name channels
     * of type 0 after their screen group.
     */
    var wallList: ArrayList<WallCommonResData.ItemBean2>? = null

    /**
     * handleEletricStatus compares the reply status with SUCCESS_CODE. Any other value is treated
     * as a failed query.
     */
    object EletricStatus{
        var SUCCESS_CODE = 0x1000100000000
        var NOT_SUPPORT_CODE = 0x1014L
        val FAILL_CODE = 0x1000100000001
        var INITAL_CODE = 0
    }

    /**
     * The views are bound first. initRecycleView must run before initListener, because
     * initListener attaches the switch listener to the adapter that initRecycleView creates.
     */
    override fun initView() {
        datas = ArrayList<EletricPortData.ItemBean>();
        hScaleValue = UIUtils.getInstance(mContext)!!.verticalScaleValue
        wScaleValue = UIUtils.getInstance(mContext)!!.horizontalScaleValue
        rv_content = mview.findViewById(R.id.rv_content)
        ll_eletric_name = mview.findViewById(com.fendatra.main.R.id.ll_eletriv_name)
        box_eletric_name = mview.findViewById(com.fendatra.main.R.id.box_eletric_name)
        box_eletric_name.resetWidth(180)
        eletricTxt = box_eletric_name.textView
        eletric_mostRightImg = box_eletric_name.mostRightImg

        ll_switch = mview.findViewById(R.id.ll_switch)

        tv_status = mview.findViewById(com.fendatra.main.R.id.tv_status)
        tv_on = mview.findViewById(R.id.tv_on)
        tv_off = mview.findViewById(R.id.tv_off)
        // The one-key buttons start dimmed. They are only raised to full alpha by a successful
        // status reply or by checkEnableQueryStatus when status cannot be queried.
        tv_on!!.alpha = 0.3f
        tv_off!!.alpha = 0.3f
        tv_empty =mview.findViewById(com.jalrotro.kommander.R.id.tv_empty)

        initRecycleView()
        initStatusView()
        initListener()
    }

    /**
     * 是否显示loading
     */
    fun resetView(canShowLoading : Boolean? = false) {
        // This sets status querying back to true until the next branch reply says otherwise. It
        // also stores the loading flag that requestEletricBranchRes reads.
        statusQueryEnable = true
        mCanShowLoading = canShowLoading
        //用户选中了控创设备
        pOid = eletricData?.oid
        // With no selected box there is nothing to query, so the list is hidden and the empty text
        // is shown.
        if(eletricData == null){
            rv_content!!.visibility = View.GONE
            tv_empty!!.visibility = View.VISIBLE
        }else{// 向服务端请求电源箱里面的设备
            requestEletricBranchRes()
        }
    }

    override fun initData() {
        // On the first call eletricData is still null, so this only shows the empty view.
        // Observers are registered before requestEletricRes at the end of this method.
        resetView(false)
        /**
         * 电源分控资源返回
         */
        LiveDatabus.getInstance().with("eletricResData", AbsResponse::class.java)
            .observe(this) { response ->
                try {
                    // The XML payload is parsed into EletricResData. A missing payload makes
                    // data!! throw, and the catch below only logs it, so the current state is left
                    // as it was.
                    val data = response.record?.item?.data
                    var result: EletricResData
                    result = XmlUtil.toBean<EletricResData>(data!!, EletricResData::class.java)!!
                    eletricList= result.record?.item?.listData?.list
                    // An empty result clears the selection and makes the box selector unclickable.
                    // The views already shown are not reset here.
                    if(eletricList == null || eletricList!!.isEmpty()){
                        eletricData = null
                        box_eletric_name.isClickable = false
                    }else{
                        // The first box is always selected. pOid is set before the branch request
                        // so that the request targets this box.
                        eletricData = eletricList?.get(0)
                        box_eletric_name.isClickable = true
                        if(eletricData!=null){
                            ll_eletric_name.visibility = View.VISIBLE
                            eletricTxt?.text = eletricData?.name
                        }
                        pOid = eletricData?.oid
                        requestEletricBranchRes()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        /*****
         * 电源分控返回
         */
        LiveDatabus.getInstance().with("eletricBranchResData", EletricBranchResData::class.java)
            .observe(this, { data ->
                try {
                    handleEletricBranch(data)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            })
        /**
         * 电源状态返回
         */
        LiveDatabus.getInstance().with("eletricStatusResData", EletricStatusResData::class.java)
            .observe(this, { data ->
                try {
                    // The loading dialog is closed before the reply is handled, whether the query
                    // succeeded or failed.
                    LoadingDialog.closeLoading()
                    handleEletricStatus(data);
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            })

        /**
         * 电源箱增加的消息
         */
        LiveDatabus.getInstance().with("addEletricUnionMsg", AddEletricUnionMsg::class.java)
            .observe(
                this@ElectricFragment
            ) { addEletricUnion ->
                try {
                    addEletricUnionMsg(addEletricUnion)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        /***
         * 电源箱删除的消息
         */
        LiveDatabus.getInstance().with("deleteEletricUnionMsg", String::class.java)
            .observe(this@ElectricFragment) { oid ->
                try {
                    deleteEletricUnionMsg(oid)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        /***
         * 修改了电源箱的消息
         */
        LiveDatabus.getInstance().with("changeEletricMsg", ChangeEletricMsg::class.java)
            .observe(this@ElectricFragment) { changeEletricMsg ->
                try {
                    changeEletricMsg(changeEletricMsg)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        /**
         * 电源箱开关状态改变的消息
         */
        LiveDatabus.getInstance().with("eletricSwitchMsg", EletricSwitchMsg::class.java)
            .observe(this@ElectricFragment) { eletricSwitchMsg ->
                try {
                    handleEletricSwitchMsg(eletricSwitchMsg)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        // This is sent after every observer above is registered.
        requestEletricRes()
    }

    /**
     * 监测到电源箱开关消息更新
     */
    private fun handleEletricSwitchMsg(eletricSwitchMsg: EletricSwitchMsg?) {
        // The message is applied only when it is for the current box and both the channel list and
        // the message list are non-empty. A status value of 1 means on.
        if(TextUtils.isEmpty(pOid)){
            return
        }
        if(pOid == eletricSwitchMsg?.record?.itemData?.oid){
            val eletricportList = eletricSwitchMsg?.record?.itemData?.inportoutput?.putlist
            if(datas.isEmpty()){
                return
            }
            if(eletricportList == null || eletricportList.isEmpty()){
                return
            }
            // A single entry changes only the channel with the same channel number. Other channels
            // are left unchanged.
            if(eletricportList.size == 1){//单控
                for(item in datas){
                    if(item.channel == eletricportList[0].channel){
                        item.isOpen = eletricportList[0].status == 1
                    }
                }
            }else if(datas.size <= eletricportList.size){ //全控
                var index = 0
                for(item in datas){
                    item.isEnable = true
                    item.isOpen = eletricportList[index++].status == 1
                }
            }
            // The adapter is notified even when no channel matched.
            adapter.notifyDataSetChanged()
        }
    }


    /**
     * 弹出电源箱列表
     */
    private fun showControlPopupWindow() {
        // The popup is not shown when there are no boxes to choose from.
        if(eletricList == null || eletricList!!.isEmpty()){
            return
        }
        initControlRecycleView()
        var dropdownHeight = 0
        // Up to 3 boxes, the height is size*25+20 dp, so 2 boxes give 70 dp. Above 3 boxes it
        // stays at 95 dp, which equals the 3-box height, and the list scrolls.
        if(eletricList!!.size <= 3){
            dropdownHeight = DensityUtils.dip2px(mContext, ((eletricList!!.size)*25 + 20).toFloat())
        }else{
            dropdownHeight = DensityUtils.dip2px(mContext, 95f)
        }
        // The popup is as wide as the selector. The down rotation is started by the click
        // listener, and the dismiss listener rotates the arrow back up.
        popupWindow = DropDownPopup(
            eletric_popu,
            box_eletric_name!!.width,
            dropdownHeight,
            true
        )
        popupWindow.showAsDropDown(box_eletric_name, 4, 0)
        popupWindow.setOnDismissListener(object : DropDownPopup.MyDismissListener {
            override fun onDismiss() {
                showArrowAnim(false,eletric_mostRightImg)
            }
        })
    }

    /**
     * The popup view is inflated only once and is reused while rv_eletric is non-null. A new
     * PowerBoxAdapter is built on every opening from the current eletricList.
     */
    private fun initControlRecycleView() {
        if (rv_eletric == null) {
            eletric_popu = layoutInflater.inflate(R.layout.popu_list, null)
            rv_eletric = eletric_popu.findViewById<RecyclerView>(R.id.rv_content)
            val padding = DensityUtils.dip2px(mContext,10f)
            rv_eletric!!.setPadding(0,padding,0,padding)
            val layoutManager = LinearLayoutManager(mContext)
            rv_eletric!!.layoutManager = layoutManager
        }
        powerBoxAdapter = PowerBoxAdapter(R.layout.item_dropdown,eletricList!!)
        // Picking a box makes it current and updates the label. resetView(true) then reloads its
        // channels with the loading dialog showing.
        powerBoxAdapter.setOnItemClickListener { adapter, _, position ->
            //更新列表
            eletricData = adapter.data[position] as EletricUnionData
            eletricTxt.text = eletricData?.name
            resetView(true)
            popupWindow.dismiss()
        }
        rv_eletric!!.adapter = powerBoxAdapter
    }
    /**
     * 旋转图标
     */
    private fun showArrowAnim(showOrHide: Boolean,rightImg:View) {
        if (showOrHide) {
            val roateDownAnim =
                AnimationUtils.loadAnimation(mContext, R.anim.roate_down)
            roateDownAnim.setFillAfter(true)
            rightImg!!.startAnimation(roateDownAnim)
        } else {
            val roateUpAnim =
                AnimationUtils.loadAnimation(mContext, R.anim.roate_up)
            roateUpAnim.setFillAfter(true)
            rightImg!!.startAnimation(roateUpAnim)
        }
    }

    /**
     * This rebuilds datas from the channel list of the first record in the reply. If the reply has
     * no records, datas stays empty and the empty view is shown.
     */
    private fun handleEletricBranch(result: EletricBranchResData?){
        datas.clear()
        //每次请求电源箱里面的资源当作刷新消息,所以去查询状态
        pOid = eletricData?.oid
        val list = result?.record?.item?.listData?.list
        if(list!=null && list.isNotEmpty()){
            val eletricUnionData = list[0]
            val eletricBranchList = eletricUnionData.inportoutput?.putlist
            // A missing statusQueryEnable in the reply counts as queryable.
            statusQueryEnable = if(eletricUnionData.statusQueryEnable == null) true else eletricUnionData.statusQueryEnable!!
            if (eletricBranchList != null && eletricBranchList.isNotEmpty()) {
                datas.addAll(eletricBranchList)
            }
        }
        //获取输入源信号名称,有的设备返回设备类型为屏组的时候去获取别名
        val activity: MainActivity = activity as MainActivity
        wallList = activity.getWallList()
        for (eletricBranch in datas) {
            //当 1屏 2信号源 0 屏组
            val type = eletricBranch.type
            // Type 0 marks a screen-group channel. It is renamed "屏组:" plus the name of the wall
            // whose oid equals the channel's devid.
            eletricBranch.isScreen = (type != null && type == 0)
            if (eletricBranch.isScreen) {
                for (itemBean in wallList!!) {
                    if (itemBean.oid == eletricBranch.devid) {
                        eletricBranch.name = "屏组:" + itemBean.name
                        break
                    }
                }
            }

            //不能查询状态，这个时候设置可用，开关都是为开的状态
            if (!statusQueryEnable!!) {
                eletricBranch.isEnable = true
            }
            eletricBranch.statusQueryEnable = statusQueryEnable
        }
        adapter.notifyDataSetChanged()
        // Calling this with no reply clears the status text and disables the one-key buttons.
        // checkEnableQueryStatus then re-enables them for boxes that cannot be queried, so
        // swapping the two calls would leave the buttons disabled.
        handleEletricStatus()
        checkEnableQueryStatus()
        checkOneKeySwitch(datas)
        // This runs last. It either starts the status query or closes the loading dialog.
        checkEmptyView(datas)
    }

    private fun initStatusView() {
        val statusLayoutParams = tv_status.layoutParams
        val params = statusLayoutParams as RelativeLayout.LayoutParams
        // The left margin is 78 times the horizontal scale plus 20 dp. For example, a scale of 1.5
        // gives 117 px plus the pixel value of 20 dp.
        params.leftMargin = (78*wScaleValue).toInt() + DensityUtils.dip2px(mContext,20f)
        tv_status.layoutParams = params
    }

    /**
     * The list starts hidden, with the empty text shown and the one-key bar gone, until a branch
     * reply arrives.
     */
    private fun initRecycleView() {
        adapter = ElectricAdapter(
            mContext,
            com.fendatra.main.R.layout.item_control_electric,
            datas
        )
        ll_switch.visibility = View.GONE
        rv_content!!.visibility = View.GONE
        tv_empty!!.visibility = View.VISIBLE
        rv_content!!.addItemDecoration(ListtemDecoration(0,
            1))
        val layoutManager = LinearLayoutManager(mContext)
        rv_content!!.layoutManager = layoutManager
        rv_content!!.adapter = adapter
    }

    override fun initListener() {
        // Tapping the selector opens the box popup and rotates the arrow down.
        box_eletric_name!!.setOnClickListener { view -> showControlPopupWindow()
            showArrowAnim(true,eletric_mostRightImg!!) }
        tv_on!!.setOnClickListener { view ->
            MyDialog.showSureDialog(
                mContext,
            com.fendatra.main.R.string.one_key_open_eletric,object : OnDialogClickListener {
                override fun onClick(position: Int) {
                    // The one-key command is sent only when the confirm dialog returns CHESE_OK.
                    // Any other choice does nothing.
                    if (position == MyDialog.CHESE_OK) { //全开
                        requestOperateOneKey(true)
                    }
                }
            })
        }
        tv_off!!.setOnClickListener { view ->
            MyDialog.showSureDialog(
                mContext,
                com.fendatra.main.R.string.one_key_close_eletric,object : OnDialogClickListener {
                    override fun onClick(position: Int) {
                        if (position == MyDialog.CHESE_OK) {
                            requestOperateOneKey(false)
                        }
                    }
                })
        }
        // A row's switch sends a single-channel command for that row's channel.
        adapter.setOnSwitchChangeListener(object : ElectricAdapter.OnSwitchChangeListener {
                override fun onStateChange(isOpen: Boolean, position: Int, channel: Int?) {
                    requestOperate(isOpen, channel)
                }
            })
    }

    private fun requestEletricRes() {
        // This asks for every base resource of type RT_DVS with detail set to false.
        val data = ElectricReqData()
        val recordBean = ElectricReqData.RecordBean()
        val item = ElectricReqData.ItemBean()
        item.type = ResType.RT_DVS
        recordBean.item = item
        item.detail = false
        data.record = recordBean
        val request =
            AbsRequest(Command.COMMAND_ENUM_ALL_BASE_RESOURCE, data)
        AppApplication.netWork.sendRequest(
            request,
            Command.COMMAND_ENUM_ALL_BASE_RESOURCE
        )
    }


    private fun requestEletricBranchRes() {
        // The dialog is shown only when mCanShowLoading is true, which happens when resetView is
        // called with true. It is given a 10000 timeout value.
        if(mCanShowLoading!!) {
            LoadingDialog.showLoading(
                mContext,
                layoutInflater,
                mContext!!.resources.getString(com.fendatra.main.R.string.querying_wait),
                10000
            )
        }
        val data = ElectricBranchReqData()
        val recordBean = ElectricBranchReqData.RecordBean()
        val item = ElectricBranchReqData.ItemBean()
        // This queries pOid with detail set to true. The branch handler reads the box's
        // inportoutput putlist from the reply.
        item.oid = pOid
        item.type = ResType.RT_DVS
        item.detail = true
        recordBean.item = item
        data.record = recordBean
        val request =
            AbsRequest(Command.COMMAND_QUERY_RESOURCE, data)
        AppApplication.netWork.sendRequest(
            request,
            Command.COMMAND_QUERY_RESOURCE
        )
    }

    /**
     * 查询电源状态
     */
    private fun requestEletricStatusRes() {
        // Without a current oid, no status request is sent.
        if (TextUtils.isEmpty(pOid)) {
            return
        }
        val data = ElectricStatusReqData()
        val recordBean = ElectricStatusReqData.RecordBean()
        recordBean.oid = pOid
        recordBean.action = DeviceAction.DVS_POWER_GET_ALL_STATUS
        data.record = recordBean
        val request =
            AbsRequest(Command.COMMAND_LED_PWR_STATUS, data)
        AppApplication.netWork.sendRequest(
            request,
            Command.COMMAND_LED_PWR_STATUS
        )
    }

    /**
     * 单独控制开关
     */
    fun requestOperate(isOn: Boolean,channel : Int?) {
        // A processing dialog with a 10000 timeout value is shown. Then the on or off action for
        // one channel of pOid is sent.
        LoadingDialog.showLoading(mContext,
            layoutInflater,
            mContext!!.resources.getString(R.string.processing), 10000)
        val data =
            ScreenSwitchReqData()
        val recordBean = ScreenSwitchReqData.RecordBean()
        recordBean.oid = pOid
        recordBean.channel = channel
        recordBean.action =  if (isOn) DeviceAction.DVS_POWER_CHANNEL_ON else DeviceAction.DVS_POWER_CHANNEL_OFF
        data.record = recordBean
        val request =
            AbsRequest(Command.COMMAND_LED_POWER, data)
        AppApplication.netWork.sendRequest(
            request,
            Command.COMMAND_LED_POWER
        )
    }

    /**
     * 一键开关
     */
    fun requestOperateOneKey(isOn: Boolean) {
        // This is the same as requestOperate but without a channel, using the all-on or all-off
        // action for the whole box.
        LoadingDialog.showLoading(mContext,
            layoutInflater,
            mContext!!.resources.getString(R.string.processing), 10000)
        val data =
            ScreenSwitchReqData()
        val recordBean = ScreenSwitchReqData.RecordBean()
        recordBean.oid = pOid
        recordBean.action =  if (isOn) DeviceAction.DVS_POWER_ALL_ON else DeviceAction.DVS_POWER_ALL_OFF
        data.record = recordBean
        val request =
            AbsRequest(Command.COMMAND_LED_POWER, data)
        AppApplication.netWork.sendRequest(
            request,
            Command.COMMAND_LED_POWER
        )
    }

    private fun addEletricUnionMsg(addEletricUnion : AddEletricUnionMsg){
        // When there was no box before, a new list is created and the added box becomes the
        // current one. resetView then loads its channels.
        if(eletricList == null || eletricList!!.isEmpty()){
            eletricList = ArrayList()
            val itemData = addEletricUnion.record?.itemData
            if (itemData != null) {
                eletricList!!.add(itemData)
                eletricData = eletricList!![0]
                if(eletricData!=null){
                    box_eletric_name.isClickable = true
                    ll_eletric_name.visibility = View.VISIBLE
                    eletricTxt?.text = eletricData?.name
                    if(::powerBoxAdapter.isInitialized){
                        // eletricList now points to a new list instance, so an existing dropdown
                        // adapter is given the new list instead of just being notified.
                        powerBoxAdapter.setDiffNewData(eletricList)
                    }
                    resetView()
                }
            }
        }else{
            // Otherwise the box is appended. The current selection and the shown channels stay as
            // they are.
            val itemData = addEletricUnion.record?.itemData
            if (itemData != null) {
                eletricList!!.add(itemData)
                if(::powerBoxAdapter.isInitialized){
                    powerBoxAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    private fun deleteEletricUnionMsg(oid :String?){
        // This returns right after removeAt, so iteration never continues over the changed list.
        // An oid that is not in the list changes nothing.
        for((index,item) in eletricList!!.withIndex()){
            if (item.oid == oid) {
                eletricList!!.removeAt(index)
                // When the deleted box was the current one, the first remaining box is selected.
                // If none remain, the selector and name row are hidden.
                if (eletricData!!.oid == oid){
                    if (eletricList!!.size == 0){
                        eletricData = null
                        box_eletric_name.isClickable = false
                        eletric_mostRightImg.visibility = View.GONE
                        ll_eletric_name.visibility = View.GONE
                    }else{
                        eletricData = eletricList!![0]
                        eletricTxt?.text = eletricData?.name
                        if(::powerBoxAdapter.isInitialized){
                            powerBoxAdapter.notifyDataSetChanged()
                        }
                    }

                }else{
                    if(::powerBoxAdapter.isInitialized){
                        powerBoxAdapter.notifyDataSetChanged()
                    }
                }

                // resetView then either shows the empty view or reloads the channels of the
                // current box.
                resetView()
                return
            }
        }
    }

    private fun changeEletricMsg(changeEletricMsg : ChangeEletricMsg?){
        // The list entry whose oid matches the changed box is replaced. The label changes only if
        // that box is the current one. resetView reloads the current box's channels in either
        // case.
        val changeEletric = changeEletricMsg?.record?.eletricUnionData
        if(eletricList == null || eletricList!!.isEmpty()){
            return
        }else{
            for ((index,item) in eletricList!!.withIndex()) {
                if (item.oid == changeEletric!!.oid) {
                    eletricList!![index ] = changeEletric
                    if(::powerBoxAdapter.isInitialized){
                        powerBoxAdapter.notifyDataSetChanged()
                    }
                    if (eletricData!!.oid == changeEletric.oid) {
                        eletricData = changeEletric
                        eletricTxt?.text = eletricData?.name
                    }
                    resetView()
                    return
                }
            }
        }
    }
    /**
     * 空的时候显示控件
     */
    private fun checkEmptyView(datas: ArrayList<EletricPortData.ItemBean>) {
        // An empty channel list closes the loading dialog here, because no status query will
        // follow.
        val emptyBranch = datas.isEmpty()
        if (emptyBranch) {
            rv_content!!.visibility = View.GONE
            tv_empty!!.visibility = View.VISIBLE
            LoadingDialog.closeLoading()
        } else {
            rv_content!!.visibility = View.VISIBLE
            tv_empty!!.visibility = View.GONE
            // For a queryable box, the loading dialog stays open until the status reply observer
            // closes it.
            if (statusQueryEnable!!)
            requestEletricStatusRes()
            else {
                LoadingDialog.closeLoading()
            }
        }
    }

    /**
     * 是否展示全开/全关
     */
    private fun checkOneKeySwitch(datas: ArrayList<EletricPortData.ItemBean>) {
        // The all-on and all-off bar is shown only when there are 2 or more channels.
        if (datas.size <= 1) {
            ll_switch!!.visibility = View.GONE
        } else {
            ll_switch!!.visibility = View.VISIBLE
        }
    }

    /**
     * 电源箱状态描述
     */
    private fun checkEnableQueryStatus() {
        // 不能查询
        if (!statusQueryEnable!!) {
            tv_status!!.text = mContext!!.resources.getString(com.fendatra.main.R.string.query_not_support)
            tv_on!!.isEnabled = true
            tv_off!!.isEnabled = true
            tv_on!!.alpha = 1.0f
            tv_off!!.alpha = 1.0f
        }
    }

    /**
     * 根据响应做UI处理
     */
    private fun handleEletricStatus( result: EletricStatusResData?  = null){
        // Called with no reply, this resets the status text and disables the one-key buttons. A
        // reply for a different oid also falls through with enable false, which disables them.
        var enable = false
        if (result == null){
            // 初始化
            tv_status!!.text = ""
        } else if (pOid == result.record?.oid){
            if (result.status==EletricStatus.SUCCESS_CODE) {
                tv_status!!.text = ""
                enable = true
            }else {
                tv_status!!.text = mContext!!.resources.getString(com.fendatra.main.R.string.query_failed)
                enable = false
            }
            val putlist = result.record?.inportoutput?.putlist
            // These early returns skip the button update at the end, so the buttons keep their
            // previous state.
            if(datas!!.isEmpty()){
                return
            }else{
                if(putlist.isNullOrEmpty()){
                    return
                }
            }

            // The status is applied by position only when the reply covers every channel. For
            // example, 4 channels and 4 entries set each channel's on state and its enabled flag
            // to the query result. With 4 channels and 3 entries, no channel changes, but the
            // buttons are still updated below.
            if(datas.size <= putlist.size){ //全控
                var index = 0
                for(item in datas){
                    item.isEnable = enable
                    item.isOpen = putlist[index].status == 1
                    index++
                }
                adapter.notifyDataSetChanged()
            }
        }
        tv_on!!.isEnabled = enable
        tv_off!!.isEnabled = enable
        tv_on!!.alpha =  if (enable) 1.0f else 0.3f
        tv_off!!.alpha =  if (enable) 1.0f else 0.3f
    }


    companion object{
        /**
         * Each call returns a new fragment. No instance is cached.
         */
        fun getInstance() : ElectricFragment{
            return ElectricFragment()
        }
    }
    override fun getLayoutId(): Int {
        return com.fendatra.main.R.layout.fragment_eletricitem
    }
}
