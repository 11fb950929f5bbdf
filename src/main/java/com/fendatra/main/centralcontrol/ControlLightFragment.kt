/*
 * Shows the light channels from the shared central-control data in a RecyclerView and sends light
 * commands over the app's network connection. initView binds the views and reads the scale
 * factors, and initData copies the light list from CentralControlFragment.ResData into datas and
 * calls fillView, which chooses the layout and attaches the adapter. resetView later re-reads
 * ResData and rebuilds the layout only when the list moves between at most one item and more than
 * one. Toggling or sliding one item sends a request for that channel, while the on and off
 * buttons, after a confirm dialog, send one request for every adapter item. initListener reads
 * adapter, which only fillView sets, so initData must have run first.
 */
package com.fendatra.main.centralcontrol

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fendatra.base.fragment.BaseFragment
import com.fendatra.common.utils.DensityUtils
import com.fendatra.main.AppApplication
import com.fendatra.main.R
import com.fendatra.main.centralcontrol.adapter.LightAdapter
import com.fendatra.main.home.view.NoUseDecoration
import com.fendatra.main.net.config.Command
import com.fendatra.main.net.config.DeviceAction
import com.fendatra.main.net.response.LightData
import com.fendatra.main.net.resquest.AbsRequest
import com.fendatra.main.net.resquest.CenterControlReqData
import com.fendatra.main.screenmatch.UIUtils
import com.fendatra.main.view.MyDialog
import com.fendatra.main.view.OnDialogClickListener
import com.fendatra.main.view.decoration.GridItemDecoration

class ControlLightFragment : BaseFragment() {
    lateinit var rv_content: RecyclerView
    lateinit var adapter: LightAdapter
    lateinit var datas: ArrayList<LightData>
    var cOid: String? = null

    /**
     * Guards resetView: adapter and recycleParams are lateinit, so nothing may touch them until
     * fillView has run.
     */
    var hasSetAdapter = false

    /**
     * Scale factors from UIUtils applied to the 600 and 770 base widths; with a horizontal scale
     * of 1.5 the single-item width is (600 * 1.5).toInt() = 900 px.
     */
    var wScaleValue = 0.0
    var hScaleValue = 0.0

    private lateinit var ll_switch: View
    private lateinit var tv_on: TextView
    private lateinit var tv_off: TextView
    private lateinit var tv_empty: TextView
    /**
     * One params object, changed in place and set back on rv_content each time the layout
     * switches.
     */
    lateinit var recycleParams: ViewGroup.LayoutParams
    override fun getLayoutId(): Int {
        return R.layout.fragment_controlitem
    }

    override fun initView() {
        hasSetAdapter = false
        datas = arrayListOf()
        hScaleValue = UIUtils.getInstance(mContext)!!.verticalScaleValue
        wScaleValue = UIUtils.getInstance(mContext)!!.horizontalScaleValue
        rv_content = mview.findViewById(R.id.rv_content)
        ll_switch = mview.findViewById(R.id.ll_switch)
        tv_on = mview.findViewById(R.id.tv_on)
        tv_off = mview.findViewById(R.id.tv_off)
        tv_empty = mview.findViewById(R.id.tv_empty)
    }

    //适配逻辑
    private fun fillView() {
        recycleParams = rv_content.layoutParams

        adapter = LightAdapter(mContext, R.layout.item_control_light, datas)
        // Exactly one light gets the narrow single column with the one-key bar hidden; zero or
        // several lights fall into the else branch and get the two-column grid.
        when (datas.size) {
            1 -> {
                recycleParams.width = (600 * wScaleValue).toInt()
                recycleParams.height = DensityUtils.dip2px(mContext, 248f)
                ll_switch.visibility = View.GONE
                rv_content.layoutParams = recycleParams

                rv_content.layoutManager = LinearLayoutManager(mContext)
                // Each branch adds exactly one decoration, so resetView can swap it with
                // removeItemDecorationAt(0).
                rv_content.addItemDecoration(NoUseDecoration())
            }
            else -> {
                recycleParams.width = (770 * wScaleValue).toInt()
                recycleParams.height = DensityUtils.dip2px(mContext, 310f)
                ll_switch.visibility = View.VISIBLE
                rv_content.layoutParams = recycleParams

                val horizontalSpace = DensityUtils.dip2px(mContext, 30f)
                val verticalSpace = DensityUtils.dip2px(mContext, 30f)
                rv_content.addItemDecoration(GridItemDecoration(horizontalSpace, verticalSpace))
                rv_content.layoutManager = GridLayoutManager(mContext, 2)
            }
        }

        rv_content.adapter = adapter
        hasSetAdapter = true
        // Sets ll_switch visibility again by the size <= 1 rule, so an empty list hides the bar
        // that the else branch made visible.
        checkOneKeySwitch(datas)
        checkEmptyView(datas)
    }


    fun resetView() {

        // Missing control data or light list becomes an empty list, which takes the 0..1 branch.
        val ds: ArrayList<LightData> =
            CentralControlFragment.ResData.controlData?.lightList?.lightList ?: arrayListOf()
        cOid = CentralControlFragment.ResData.controlData?.oid

        // The layout is rebuilt only when the new size and the adapter's current size fall on
        // different sides of one item; 3 to 1 switches to the list, 3 to 5 leaves the grid as it
        // is.
        if (hasSetAdapter) {
            when (ds.size) {
                //【a-->b】
                in 0..1 -> {
                    if (adapter.data.size > 1) {
                        recycleParams.width = (600 * wScaleValue).toInt()
                        recycleParams.height = DensityUtils.dip2px(mContext, 248f)
                        rv_content.layoutParams = recycleParams

                        // The old decoration is removed first; RecyclerView applies every attached
                        // decoration, so without this the spacings would add up.
                        rv_content.removeItemDecorationAt(0)
                        rv_content.addItemDecoration(NoUseDecoration())
                        rv_content.layoutManager = LinearLayoutManager(mContext)
                    }
                }
                //【b-->a】
                else -> {
                    if (adapter.data.size <= 1) {
                        recycleParams.width = (770 * wScaleValue).toInt()
                        recycleParams.height = DensityUtils.dip2px(mContext, 310f)
                        rv_content.layoutParams = recycleParams

                        val horizontalSpace = DensityUtils.dip2px(mContext, 30f)
                        val verticalSpace = DensityUtils.dip2px(mContext, 30f)
                        rv_content.removeItemDecorationAt(0)
                        rv_content.addItemDecoration(GridItemDecoration(horizontalSpace, verticalSpace))
                        rv_content.layoutManager = GridLayoutManager(mContext, 2)
                    }
                }
            }

            // The data size is passed to the adapter before the new list is set.
            adapter.setDataSize(ds.size)
            adapter.setList(ds)
            checkOneKeySwitch(ds)
            checkEmptyView(ds)
        }
    }

    override fun initData() {
        // If ResData has no light list, datas keeps what initView left in it, an empty list.
        val list = CentralControlFragment.ResData.controlData?.let { it.lightList }
        cOid = CentralControlFragment.ResData.controlData?.oid

        list?.lightList?.let {
            datas.clear()
            datas.addAll(it)
        }
        fillView()
    }

    override fun initListener() {
        tv_on.setOnClickListener {
            MyDialog.showSureDialog(mContext, R.string.one_key_open_light,
                object : OnDialogClickListener {
                    override fun onClick(position: Int) {
                        // Only the OK choice sends the command; any other dialog result does
                        // nothing.
                        if (position == MyDialog.CHESE_OK) {
                            requestOperateOneKey(DeviceAction.CTRL_LIGHT_COMM_ON)
                        }
                    }
                })
        }


        tv_off.setOnClickListener {
            MyDialog.showSureDialog(mContext, R.string.one_key_close_light,
                object : OnDialogClickListener {
                    override fun onClick(position: Int) {
                        if (position == MyDialog.CHESE_OK) {
                            requestOperateOneKey(DeviceAction.CTRL_LIGHT_COMM_OFF)
                        }
                    }
                })
        }

        adapter.setOnLightChangeListener(object : LightAdapter.OnLightChangeListener {
            override fun onStateChange(isOpen: Boolean, position: Int) {
                // position indexes adapter.data, so the request takes that item's oid and channel.
                val data = adapter.data[position]
                val itemData = CenterControlReqData.ItemData()
                itemData.action =
                    if (isOpen) DeviceAction.CTRL_LIGHT_COMM_ON else DeviceAction.CTRL_LIGHT_COMM_OFF
                itemData.oid = data.oid
                itemData.channel = data.channel
                requestLightChange(itemData)
            }

            override fun onValueChange(value: Int, position: Int) {
                val data = adapter.data[position]
                val itemData = CenterControlReqData.ItemData()
                itemData.action = DeviceAction.CTRL_LIGHT_COMM_SET_VALUE
                itemData.oid = data.oid
                itemData.channel = data.channel
                itemData.value = value
                requestLightChange(itemData)
            }
        })
    }

    /**
     * Wraps the single item in a light list inside a record tagged with cOid, which is null when
     * ResData had no control data.
     */
    fun requestLightChange(screenItem: CenterControlReqData.ItemData) {
        val req = CenterControlReqData()
        val record = CenterControlReqData.RecordBean()
        val lightListData = CenterControlReqData.LightListData()
        val ld = ArrayList<CenterControlReqData.ItemData>()
        ld.add(screenItem)
        lightListData.lightList = ld
        record.lightList = lightListData
        record.oid = cOid
        req.record = record

        val request = AbsRequest(Command.COMMAND_CENTER_CONTROL, req)
        AppApplication.netWork.sendRequest(request, Command.COMMAND_CENTER_CONTROL)
    }

    //一键操作所有灯光通道
    fun requestOperateOneKey(action: String) {
        // With no lights in the adapter nothing is sent.
        if (adapter.data.isNotEmpty()) {
            val req = CenterControlReqData()
            val record = CenterControlReqData.RecordBean()
            val lightListData = CenterControlReqData.LightListData()
            val ld = ArrayList<CenterControlReqData.ItemData>()

            // Builds one item per adapter entry, all with the same action; four lights give four
            // items in one request.
            for (data in adapter.data) {
                val itemData = CenterControlReqData.ItemData()
                itemData.action = action
                itemData.oid = data.oid
                itemData.channel = data.channel
                ld.add(itemData)
            }
            lightListData.lightList = ld
            record.lightList = lightListData
            record.oid = cOid
            req.record = record

            val request = AbsRequest(Command.COMMAND_CENTER_CONTROL, req)
            AppApplication.netWork.sendRequest(request, Command.COMMAND_CENTER_CONTROL)
        }
    }

    private fun checkEmptyView(datas: ArrayList<LightData>) {
        tv_empty.visibility = if (datas.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun checkOneKeySwitch(datas: ArrayList<LightData>) {
        // More than one light is needed for the one-key on/off bar to make sense, so zero or one
        // light hides it.
        ll_switch.visibility = if (datas.size <= 1) View.GONE else View.VISIBLE
    }

    companion object {
        /**
         * The fragment takes no arguments; all of its data comes from
         * CentralControlFragment.ResData.
         */
        fun getInstance(): ControlLightFragment {
            val fragment = ControlLightFragment()
            return fragment
        }
    }
}
