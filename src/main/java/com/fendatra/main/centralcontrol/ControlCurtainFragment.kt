/*
 * Shows the curtain devices from the central-control data in a RecyclerView and sends curtain
 * commands over the network. initData copies the curtain list from CentralControlFragment.ResData
 * into datas, and fillView builds the adapter and picks a single-column or two-column layout by
 * item count. resetView later re-reads ResData and pushes the new list into the same adapter.
 * Per-item changes and the open-all and close-all buttons each build a CenterControlReqData
 * carrying cOid and a curtain list, sent with COMMAND_CENTER_CONTROL.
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
import com.fendatra.main.centralcontrol.adapter.CurtainAdapter
import com.fendatra.main.home.view.NoUseDecoration
import com.fendatra.main.net.config.Command
import com.fendatra.main.net.config.DeviceAction
import com.fendatra.main.net.response.CurtainData
import com.fendatra.main.net.resquest.AbsRequest
import com.fendatra.main.net.resquest.CenterControlReqData
import com.fendatra.main.screenmatch.UIUtils
import com.fendatra.main.view.MyDialog
import com.fendatra.main.view.OnDialogClickListener
import com.fendatra.main.view.decoration.GridItemDecoration

class ControlCurtainFragment : BaseFragment() {

    /**
     * Filled only once, in initData. resetView hands its new list straight to the adapter and
     * leaves this list as it was.
     */
    lateinit var datas: ArrayList<CurtainData>
    lateinit var adapter: CurtainAdapter
    /**
     * Horizontal scale factor used to size the list. With a factor of 1.5, the single-item width
     * 600 becomes 900 px and the grid width 770 becomes 1155 px.
     */
    var wScaleValue: Double = 0.toDouble()
    lateinit var recycleParams: ViewGroup.LayoutParams
    /**
     * Oid of the central-control record, copied into every request this fragment sends. It stays
     * null if ResData has no control data.
     */
    var cOid: String? = null
    /**
     * Set only after fillView has created the adapter, so resetView does nothing before then
     * instead of touching the uninitialized lateinit adapter.
     */
    var hasSetAdapter: Boolean = false

    private lateinit var rv_content: RecyclerView
    private lateinit var tv_empty: TextView
    private lateinit var ll_switch: View
    private lateinit var tv_on: TextView
    private lateinit var tv_off: TextView
    override fun getLayoutId(): Int {
        return R.layout.fragment_controlitem
    }

    override fun initView() {
        hasSetAdapter = false
        datas = ArrayList()
        wScaleValue = UIUtils.getInstance(mContext)!!.horizontalScaleValue
        rv_content = mview.findViewById(R.id.rv_content)
        ll_switch=mview.findViewById(R.id.ll_switch)
        tv_on=mview.findViewById(R.id.tv_on)
        tv_off=mview.findViewById(R.id.tv_off)
        tv_empty=mview.findViewById(R.id.tv_empty)
    }

    /**
     * Needs initData to have filled datas first, because the item count picks the layout. Exactly
     * one item decoration is added here, which resetView's removeItemDecorationAt(0) relies on
     * when it swaps layouts.
     */
    private fun fillView(){
        recycleParams = rv_content.layoutParams
        adapter = CurtainAdapter(mContext, R.layout.item_control_curtain, datas)
        // A single curtain gets a narrower, shorter linear list and no open-all/close-all bar.
        // Zero or two or more curtains use the two-column grid.
        if (datas.size == 1) {
            recycleParams.width = (600 * wScaleValue).toInt()
            recycleParams.height = DensityUtils.dip2px(mContext, 248f)

          ll_switch.visibility = View.GONE

            rv_content.layoutParams = recycleParams
            rv_content.layoutManager = LinearLayoutManager(mContext)
            rv_content.addItemDecoration(NoUseDecoration())
        } else {
            recycleParams.width = (770 * wScaleValue).toInt()
            recycleParams.height = DensityUtils.dip2px(mContext, 310f)

            ll_switch.visibility = View.VISIBLE

            rv_content.layoutParams = recycleParams
            val spaceHor = DensityUtils.dip2px(mContext, 30f)
            val spaceVer = DensityUtils.dip2px(mContext, 30f)
            rv_content.addItemDecoration(GridItemDecoration(spaceHor, spaceVer))
            rv_content.layoutManager = GridLayoutManager(mContext, 2)
        }
        rv_content.adapter = adapter

        hasSetAdapter = true

        // Repeats the bar visibility by count, and also covers the empty case that took the grid
        // branch.
        checkOneKeySwitch(datas)

        checkEmptyView(datas)
    }
    /**
     * Re-reads ResData, so the latest control data must be stored there before this is called.
     */
    fun resetView(){
         var curtainList = CentralControlFragment.ResData.controlData?.curtainList?.curtainList
        // A null or empty list becomes a fresh empty list, which makes the later non-null
        // assertions hold.
        if (curtainList == null || curtainList.isEmpty()) {
            curtainList = ArrayList()
        }
        cOid = CentralControlFragment. ResData.controlData?.oid
        // The layout changes only when the count crosses between one and more than one. Going from
        // 3 to 1 switches to the linear list, while going from 1 to 0 keeps the current layout.
        if (hasSetAdapter) {
            // switch between the single-item list and the two-column grid when the count crosses one
            if (curtainList!!.size <= 1 && adapter.data.size > 1) {
                recycleParams.width = (600 * wScaleValue).toInt()
                recycleParams.height = DensityUtils.dip2px(mContext, 248f)
                rv_content.layoutParams = recycleParams

                rv_content.removeItemDecorationAt(0)
                rv_content.addItemDecoration(NoUseDecoration())
                rv_content.layoutManager = LinearLayoutManager(mContext)
            }else if(curtainList!!.size > 1 && adapter.data.size <= 1){
                recycleParams.width = (770 * wScaleValue).toInt()
                recycleParams.height = DensityUtils.dip2px(mContext, 310f)
                rv_content.layoutParams = recycleParams

                val spaceHor = DensityUtils.dip2px(mContext, 30f)
                val spaceVer = DensityUtils.dip2px(mContext, 30f)
                rv_content.removeItemDecorationAt(0)
                rv_content.addItemDecoration(GridItemDecoration(spaceHor, spaceVer))
                rv_content.layoutManager = GridLayoutManager(mContext, 2)
            }
            // The count and then the list are handed to the adapter, and the bar and empty text
            // are then updated from the same list.
            adapter.setDataSize(curtainList!!.size)
            adapter.setList(curtainList)

            checkOneKeySwitch(curtainList)
            checkEmptyView(curtainList)
        }
    }
    override fun initData() {
        // adapter is assigned only in fillView, which this method calls, so it must run before
        // initListener registers the curtain listener.
        val curtainList = CentralControlFragment. ResData.controlData?.curtainList
        cOid = CentralControlFragment. ResData.controlData?.oid

        val list=curtainList?.curtainList
        // With no list in ResData, datas stays empty and fillView shows the empty text.
        if(list!=null){
            datas.clear()
            datas.addAll(list)
        }
        fillView()

    }

    override fun initListener() {

        //一键开窗
        tv_on.setOnClickListener {
            MyDialog.showSureDialog(
                mContext, R.string.one_key_open_curtain,object :
                    OnDialogClickListener {
                    override fun onClick(position: Int) {
                        // A command is sent only when the dialog's confirm choice is chosen; any
                        // other choice does nothing.
                        if (position == MyDialog.CHESE_OK) {
                           requestOperateOneKey(DeviceAction.CTRL_CURTAIN_OPEN)
                        }
                    }
                }
            )
        }

        //一键关窗
        tv_off.setOnClickListener {
            MyDialog.showSureDialog(
                mContext, R.string.one_key_close_curtain,object :
                    OnDialogClickListener {
                    override fun onClick(position: Int) {
                        if (position == MyDialog.CHESE_OK) {
                         requestOperateOneKey(DeviceAction.CTRL_CURTAIN_CLOSE)
                        }
                    }
                }
            )
        }

        adapter.setOnCurtainChangeListener(object :CurtainAdapter.OnCurtainChangeListener{
            override fun onCurtainModelChange(model: String, position: Int) {
                // The position reported by the adapter indexes its current data, whose oid and
                // channel identify the single curtain to change.
                val data=adapter.data[position]

                val item= CenterControlReqData.ItemData()
                item.action=model
                item.oid=data.oid
                item.channel=data.channel
                requestCurtainChange(item)
            }
        })
    }

    /**
     * Wraps the one item in a one-element curtain list under a record tagged with cOid, then sends
     * it as a center-control request.
     */
    fun requestCurtainChange(curtainItem: CenterControlReqData.ItemData) {
        val req = CenterControlReqData()
        val record = CenterControlReqData.RecordBean()
        val curtainList = CenterControlReqData.CurtainListData()
        val list = ArrayList<CenterControlReqData.ItemData>()
        list.add(curtainItem)
        curtainList.curtainList = list
        record.curtainList = curtainList
        record.oid = cOid
        req.record = record

        val absRequest=AbsRequest(Command.COMMAND_CENTER_CONTROL, req)
        AppApplication.netWork.sendRequest(
            absRequest,
            Command.COMMAND_CENTER_CONTROL
        )
    }

    fun requestOperateOneKey(action:String){
        // With no curtains, no request is sent.
        if(adapter.data.isEmpty())
            return
        val req = CenterControlReqData()
        val record = CenterControlReqData.RecordBean()
        val curtainList = CenterControlReqData.CurtainListData()
        val list = ArrayList<CenterControlReqData.ItemData>()
        // Builds one request item per curtain shown, all with the same action, so a single request
        // covers every curtain.
        for(data in adapter.data){
            val item= CenterControlReqData.ItemData()
            item.action=action
            item.oid=data.oid
            item.channel=data.channel
            list.add(item)
        }

        curtainList.curtainList = list
        record.curtainList = curtainList
        record.oid = cOid
        req.record = record

        val absRequest=AbsRequest(Command.COMMAND_CENTER_CONTROL, req)

        AppApplication.netWork.sendRequest(
            absRequest,
            Command.COMMAND_CENTER_CONTROL
        )
    }
    /**
     * The empty text shows only when the given list has no items.
     */
    private fun checkEmptyView(datas: ArrayList<CurtainData>) {
        if (datas.isEmpty()) tv_empty.visibility = View.VISIBLE
        else tv_empty.visibility = View.GONE
    }
    /**
     * The open-all and close-all bar appears only when two or more curtains are listed.
     */
    private fun checkOneKeySwitch(datas: ArrayList<CurtainData>) {
        val size = datas.size
        if (size <= 1) ll_switch.visibility = View.GONE
        else ll_switch.visibility = View.VISIBLE
    }
    /**
     * Returns a new fragment on every call.
     */
    companion object {
        fun getInstance(): ControlCurtainFragment {
            return ControlCurtainFragment()
        }
    }


}
