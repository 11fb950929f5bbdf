/*
 * Shows the air conditioners of the central-control screen in a list and turns user actions into
 * center-control network requests. Its data comes from the shared ResData.controlData. initData
 * copies that air list into datas and calls fillView, which builds the AirAdapter and lays out the
 * list. resetView later pushes a refreshed list into that adapter. Every request wraps its
 * ItemData entries in a record carrying cOid and is sent with COMMAND_CENTER_CONTROL. initListener
 * reads adapter, which only fillView creates, so initData must have run before it.
 */
package com.fendatra.main.centralcontrol

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fendatra.base.fragment.BaseFragment
import com.fendatra.common.utils.DensityUtils
import com.fendatra.main.AppApplication
import com.fendatra.main.R
import com.fendatra.main.centralcontrol.CentralControlFragment.ResData
import com.fendatra.main.centralcontrol.adapter.AirAdapter
import com.fendatra.main.net.config.Command
import com.fendatra.main.net.config.DeviceAction
import com.fendatra.main.net.response.AirData
import com.fendatra.main.net.resquest.AbsRequest
import com.fendatra.main.net.resquest.CenterControlReqData
import com.fendatra.main.screenmatch.UIUtils
import com.fendatra.main.view.MyDialog
import com.fendatra.main.view.OnDialogClickListener
import com.fendatra.main.view.decoration.ListtemDecoration

class ControlAirFragment : BaseFragment() {

    private lateinit var rv_content: RecyclerView
    private lateinit var ll_switch: View
    private lateinit var tv_on: TextView
    private lateinit var tv_off: TextView
    private lateinit var tv_empty: TextView
    lateinit var datas: ArrayList<AirData>
    lateinit var adapter: AirAdapter
    /**
     * Oid of the current control data, refreshed in initData and resetView and written into the
     * record of every request; stays null when controlData is null.
     */
    var cOid: String? = null
    var hScaleValue = 0.0

    /**
     * Multiplied by 770 in fillView to get the list width in pixels, e.g. 0.5 gives 385.
     */
    var wScaleValue = 0.0

    /**
     * Guards resetView: until fillView has attached the adapter, refreshes are ignored instead of
     * touching an uninitialized adapter.
     */
    var hasSetAdapter: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_controlitem
    }

    override fun initView() {
        // Cleared along with a fresh datas list, so a recreated view waits for fillView again
        // before accepting refreshes.
        hasSetAdapter = false
        datas = ArrayList()
        hScaleValue = UIUtils.getInstance(mContext)!!.verticalScaleValue
        wScaleValue = UIUtils.getInstance(mContext)!!.horizontalScaleValue
        rv_content = mview.findViewById(R.id.rv_content)
        ll_switch = mview.findViewById(R.id.ll_switch)
        tv_on = mview.findViewById(R.id.tv_on)
        tv_off = mview.findViewById(R.id.tv_off)
        tv_empty = mview.findViewById(R.id.tv_empty)
    }

    /**
     * The adapter is built on datas itself, so the list shown first is whatever initData copied
     * in.
     */
    private fun fillView() {
        val params = rv_content.layoutParams
        adapter = AirAdapter(mContext, R.layout.item_control_air, datas)
        params.width = (770 * wScaleValue).toInt()
        params.height = DensityUtils.dip2px(mContext, 310f)
        // Only a default; checkOneKeySwitch below hides the bar again when there are fewer than
        // two items.
        ll_switch.visibility = View.VISIBLE
        rv_content.layoutParams = params
        val space = DensityUtils.dip2px(mContext, 30f)
        val itemHeigth = DensityUtils.dip2px(mContext, 30f)
        // Each call appends another decoration, so spacing would stack if fillView ran twice on
        // the same RecyclerView.
        rv_content.addItemDecoration(
            ListtemDecoration(
                itemHeigth, space
            )
        )
        rv_content.layoutManager = LinearLayoutManager(mContext)
        rv_content.adapter = adapter
        hasSetAdapter = true
        checkOneKeySwitch(datas)
        checkEmptyView(datas)
    }

    fun resetView() {
        val controlData = ResData.controlData
        var airList = controlData?.airList?.airList
        cOid = controlData?.oid
        // A missing or empty list becomes a new empty list, so the adapter is cleared and the
        // empty view is shown instead of keeping stale rows.
        if (airList == null || airList.isEmpty()) {
            airList = ArrayList()
        }
        if (hasSetAdapter) {
            adapter.setList(airList)
            checkOneKeySwitch(airList)
            checkEmptyView(airList)
        }
    }


    override fun initData() {
        val controlData = ResData.controlData
        val airListData = controlData?.airList
        cOid = controlData?.oid
        val tempAirs = airListData?.airList
        // With no air list, datas keeps its earlier contents rather than being cleared.
        if (tempAirs != null) {
            datas.clear()
            datas.addAll(tempAirs)
        }
        fillView()
    }

    override fun initListener() {
        tv_on.setOnClickListener {
            MyDialog.showSureDialog(mContext, R.string.one_key_open_air,
                object : OnDialogClickListener {
                    override fun onClick(position: Int) {
                        // The request is sent only when the dialog reports the OK choice; any
                        // other button does nothing.
                        if (position == MyDialog.CHESE_OK) {
                            requestOperateOneKey(DeviceAction.CTRL_AC_ON)
                        }
                    }
                })
        }

        tv_off.setOnClickListener {
            MyDialog.showSureDialog(mContext, R.string.one_key_close_air,
                object : OnDialogClickListener {
                    override fun onClick(position: Int) {
                        if (position == MyDialog.CHESE_OK) {
                            requestOperateOneKey(DeviceAction.CTRL_AC_OFF)
                        }
                    }
                })
        }

        // Each callback looks up the tapped row in adapter.data by position and sends a
        // single-item request for that row's oid and channel.
        adapter.setOnAirChangeListener(object : AirAdapter.OnAirChangeListener {
            override fun OnTemperatureChange(temperatureValue: Int, position: Int) {
                val airData = adapter.data[position]
                val itemData = CenterControlReqData.ItemData()
                itemData.action = DeviceAction.CTRL_AC_SET_VALUE
                itemData.oid = airData!!.oid
                itemData.channel = airData.channel
                itemData.value = temperatureValue
                requestAirChange(itemData)
            }

            override fun onAirModelChange(model: String, position: Int) {
                val airData = adapter.data[position]
                val itemData = CenterControlReqData.ItemData()
                // The model string from the adapter is sent directly as the action, with no value
                // set.
                itemData.action = model
                itemData.oid = airData!!.oid
                itemData.channel = airData.channel
                requestAirChange(itemData)
            }

            override fun OnAirStateChange(isOpen: Boolean, position: Int) {
                val airData = adapter.data[position]
                val itemData = CenterControlReqData.ItemData()
                itemData.action = if (isOpen) DeviceAction.CTRL_AC_ON else DeviceAction.CTRL_AC_OFF
                itemData.oid = airData!!.oid
                itemData.channel = airData.channel
                requestAirChange(itemData)
            }

        })
    }


    /**
     * Wraps one item in the same record structure used for the one-key request, so the server
     * always receives an air list, here with exactly one element.
     */
    fun requestAirChange(airItem: CenterControlReqData.ItemData) {
        val reqData = CenterControlReqData()
        val recordBean = CenterControlReqData.RecordBean()
        val airListData = CenterControlReqData.AirListData()
        val airItems = ArrayList<CenterControlReqData.ItemData>()
        airItems.add(airItem)
        airListData.airList = airItems
        recordBean.airList = airListData
        recordBean.oid = cOid
        reqData.record = recordBean
        val request = AbsRequest(Command.COMMAND_CENTER_CONTROL, reqData)
        AppApplication.netWork.sendRequest(request, Command.COMMAND_CENTER_CONTROL)
    }

    /**
     * Builds one ItemData per row currently in the adapter, all with the same action. For example,
     * three rows and CTRL_AC_OFF produce three entries in one request. An empty list sends
     * nothing.
     */
    fun requestOperateOneKey(action: String) {
        val conditioners = adapter.data
        if (conditioners != null && conditioners.isNotEmpty()) {
            val reqData = CenterControlReqData()
            val recordBean = CenterControlReqData.RecordBean()
            val airListData = CenterControlReqData.AirListData()
            val airItems = ArrayList<CenterControlReqData.ItemData>()
            for (item in adapter.data) {
                val itemData = CenterControlReqData.ItemData()
                itemData.action = action
                itemData.oid = item!!.oid
                itemData.channel = item.channel
                airItems.add(itemData)
            }
            airListData.airList = airItems
            recordBean.airList = airListData
            recordBean.oid = cOid
            reqData.record = recordBean
            val request = AbsRequest(Command.COMMAND_CENTER_CONTROL, reqData)
            AppApplication.netWork.sendRequest(request, Command.COMMAND_CENTER_CONTROL)
        }
    }

    /**
     * Null or empty input shows the empty-state text; any row hides it.
     */
    private fun checkEmptyView(datas: ArrayList<AirData>?) {
        if (datas.isNullOrEmpty()) {
            tv_empty.visibility = View.VISIBLE
        } else {
            tv_empty.visibility = View.GONE
        }

    }

    /**
     * The one-key bar appears only with two or more units; with one unit or none it is hidden,
     * since the row's own control already covers a single unit.
     */
    private fun checkOneKeySwitch(datas: ArrayList<AirData>) {
        val size = datas.size
        if (size <= 1) {
            ll_switch.visibility = View.GONE
        } else {
            ll_switch.visibility = View.VISIBLE
        }
    }

    companion object {
        /**
         * Returns a new instance on each call; no instance is cached.
         */
        fun getInstance() = ControlAirFragment()
    }
}
