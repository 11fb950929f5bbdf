/*
 * Shows the volume channels from the shared central-control data and sends volume commands for
 * them. The list is a single column for zero or one channel and a two-column grid for more.
 * initView binds the views and scale factors. initData copies the shared volume list into datas,
 * then fillView builds the adapter, layout and decoration. initListener registers on the lateinit
 * adapter, so it only works after fillView has run. resetView refreshes from the same shared data
 * once hasSetAdapter is true. Both send paths build a CenterControlReqData record stamped with
 * cOid and send it under COMMAND_CENTER_CONTROL.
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
import com.fendatra.main.centralcontrol.adapter.VoiceAdapter
import com.fendatra.main.home.view.NoUseDecoration
import com.fendatra.main.net.config.Command
import com.fendatra.main.net.config.DeviceAction
import com.fendatra.main.net.response.VolumeData
import com.fendatra.main.net.resquest.AbsRequest
import com.fendatra.main.net.resquest.CenterControlReqData
import com.fendatra.main.screenmatch.UIUtils
import com.fendatra.main.view.MyDialog
import com.fendatra.main.view.OnDialogClickListener
import com.fendatra.main.view.decoration.GridItemDecoration

class ControlVoiceFragment : BaseFragment() {
    lateinit var ll_switch: View
    lateinit var tv_on: TextView
    lateinit var tv_off: TextView
    lateinit var rv_content: RecyclerView
    lateinit var tv_empty: TextView
    /**
     * Stays false until fillView assigns the adapter and layout, so resetView does nothing before
     * that point.
     */
    var hasSetAdapter: Boolean = false
    lateinit var adapter: VoiceAdapter
    lateinit var datas: ArrayList<VolumeData>
    lateinit var recycleParams: ViewGroup.LayoutParams
    /**
     * Taken from the shared control data's oid and written into every request record; it is null
     * when controlData is null.
     */
    var cOid: String? = null
    /**
     * Horizontal factor from UIUtils applied to the 600 and 770 design widths; for example, a
     * factor of 1.5 makes the list 900 px wide.
     */
    var wScaleValue: Double = 0.toDouble()
    var hScaleValue: Double = 0.toDouble()


    override fun getLayoutId(): Int {
        return R.layout.fragment_controlitem
    }

    override fun initView() {
        hasSetAdapter = false
        datas = ArrayList()
        hScaleValue = UIUtils.getInstance(mContext)!!.verticalScaleValue
        wScaleValue = UIUtils.getInstance(mContext)!!.horizontalScaleValue
        rv_content = mview.findViewById<RecyclerView>(R.id.rv_content)
        ll_switch = mview.findViewById<View>(R.id.ll_switch)
        tv_on = mview.findViewById<TextView>(R.id.tv_on)
        tv_off = mview.findViewById<TextView>(R.id.tv_off)
        tv_empty = mview.findViewById(R.id.tv_empty)
    }

    private fun fillView() {
        recycleParams = rv_content.layoutParams
        adapter = VoiceAdapter(mContext, R.layout.item_control_voice, datas)
        // Zero or one item uses the narrow single-column list. For example, one channel at
        // wScaleValue 1.0 gives a width of 600 and a height of 248 dp.
        if (datas.size <= 1) {
            recycleParams.width = (600 * wScaleValue).toInt()
            recycleParams.height = DensityUtils.dip2px(mContext, 248f)
            ll_switch.visibility = View.GONE
            rv_content.layoutParams = recycleParams
            rv_content.layoutManager = LinearLayoutManager(mContext)
            // Adds a decoration even for the list, so index 0 always holds one that resetView can
            // remove with removeItemDecorationAt(0).
            rv_content.addItemDecoration(NoUseDecoration())
        } else {
            recycleParams.width = (770 * wScaleValue).toInt()
            recycleParams.height = DensityUtils.dip2px(mContext, 310f)
            ll_switch.visibility = View.VISIBLE
            rv_content.layoutParams = recycleParams
            val leftAndRightSpacing = DensityUtils.dip2px(mContext, 30f)
            val topAndBottomSpacing = DensityUtils.dip2px(mContext, 30f)
            rv_content.addItemDecoration(
                GridItemDecoration(
                    leftAndRightSpacing,
                    topAndBottomSpacing
                )
            )
            // Two channels or more use a two-column grid with 30 dp spacing and the wider
            // 770-based size.
            rv_content.layoutManager = GridLayoutManager(mContext, 2)
        }
        rv_content.adapter = adapter
        hasSetAdapter = true
        // Runs after the adapter is set, so the switch row and empty label match the loaded data.
        checkOneKeySwitch(datas)
        checkEmptyView(datas)
    }

    fun resetView() {
        // Reads the shared control data directly, so it shows whatever the parent fragment last
        // stored there.
        var volumeList = CentralControlFragment.ResData.controlData?.volumeList?.volumeList
        cOid = CentralControlFragment.ResData.controlData?.oid
        // A null or empty list becomes an empty list, so the code below can call size and setList
        // without null checks.
        if (volumeList.isNullOrEmpty()) {
            volumeList = ArrayList()
        }
        if (hasSetAdapter) {
            // Switch between single list and two-column grid when the item count crosses one
            if (volumeList.size <= 1 && adapter.data.size > 1) {
                recycleParams.width = (600 * wScaleValue).toInt()
                recycleParams.height = DensityUtils.dip2px(mContext, 248f)
                rv_content.layoutParams = recycleParams
                // Removes the one decoration added earlier before adding the list's, so
                // decorations do not stack across switches.
                rv_content.removeItemDecorationAt(0)
                rv_content.addItemDecoration(NoUseDecoration())
                rv_content.layoutManager = LinearLayoutManager(mContext)
            } else if (volumeList.size > 1 && adapter.data.size <= 1) {
                recycleParams.width = (770 * wScaleValue).toInt()
                recycleParams.height = DensityUtils.dip2px(mContext, 310f)
                rv_content.layoutParams = recycleParams
                val leftAndRightSpacing = DensityUtils.dip2px(mContext, 30f)
                val topAndBottomSpacing = DensityUtils.dip2px(mContext, 30f)
                rv_content.removeItemDecorationAt(0)
                rv_content.addItemDecoration(
                    GridItemDecoration(
                        leftAndRightSpacing,
                        topAndBottomSpacing
                    )
                )
                rv_content.layoutManager = GridLayoutManager(mContext, 2)
            }
            // Passes the new count to the adapter before replacing its items with setList.
            adapter.setDataSize(volumeList.size)
            adapter.setList(volumeList)
            checkOneKeySwitch(volumeList)
            checkEmptyView(volumeList)
        }
    }

    override fun initData() {
        // If controlData or either volume list is null, datas keeps its previous contents, which
        // is empty after initView. fillView still runs and shows the empty label.
        var volumeList = CentralControlFragment.ResData.controlData?.volumeList
        cOid = CentralControlFragment.ResData.controlData?.oid
        volumeList?.volumeList?.let {
            datas.clear()
            datas.addAll(it)
        }
        fillView()
    }

    override fun initListener() {
        // Each one-key button asks for confirmation first, and only the OK result sends the
        // command.
        tv_on.setOnClickListener {
            MyDialog.showSureDialog(mContext, R.string.one_key_open_volume,
                object : OnDialogClickListener {
                    override fun onClick(position: Int) {
                        if (position == MyDialog.CHESE_OK) {
                            requestOperateOneKey(DeviceAction.CTRL_VOLUME_ON)
                        }
                    }
                })
        }
        tv_off.setOnClickListener {
            MyDialog.showSureDialog(mContext, R.string.one_key_close_volume,
                object : OnDialogClickListener {
                    override fun onClick(position: Int) {
                        if (position == MyDialog.CHESE_OK) {
                            requestOperateOneKey(DeviceAction.CTRL_VOLUME_OFF)
                        }
                    }
                })
        }
        // Uses adapter, so this must run after fillView has assigned it.
        adapter.setOnVoiceChangeListener(object : VoiceAdapter.OnVoiceChangeListener {

            override fun onModelChange(model: String?, position: Int) {
                // The position indexes adapter.data. The chosen model becomes the action for that
                // single channel, sent with the channel's own oid and channel.
                var data = adapter.data[position] as VolumeData
                var volumeItem = CenterControlReqData.ItemData()

                volumeItem.action = model
                volumeItem.oid = data.oid
                volumeItem.channel = data.channel
                requestVolumeChange(volumeItem)


            }

        })
    }

    /**
     * Wraps the single item in a one-element volume list inside a record that carries cOid.
     */
    fun requestVolumeChange(volumeItem: CenterControlReqData.ItemData) {
        var request = CenterControlReqData()
        var record = CenterControlReqData.RecordBean()
        var volumeList = CenterControlReqData.VolumeListData()
        var dataList = ArrayList<CenterControlReqData.ItemData>()
        dataList.add(volumeItem)
        volumeList.volumeList = dataList
        record.volumeList = volumeList
        record.oid = cOid
        request.record = record

        var data = AbsRequest(Command.COMMAND_CENTER_CONTROL, request)
        AppApplication.netWork.sendRequest(data, Command.COMMAND_CENTER_CONTROL)
    }

    /**
     * Does nothing when the adapter holds no items. Otherwise it sends one ItemData per channel,
     * all with the same action, in a single request.
     */
    fun requestOperateOneKey(action: String) {
        var dataList = adapter.data
        if (dataList != null && dataList.isNotEmpty()) {
            var request = CenterControlReqData()
            var record = CenterControlReqData.RecordBean()
            var volumeList = CenterControlReqData.VolumeListData()
            // This local list shadows the adapter list above it and only collects the request
            // items.
            var dataList = ArrayList<CenterControlReqData.ItemData>()
            adapter.data.forEach {
                var item = CenterControlReqData.ItemData()
                item.action = action
                item.oid = it.oid
                item.channel = it.channel
                dataList.add(item)
            }
            volumeList.volumeList = dataList
            record.volumeList = volumeList
            record.oid = cOid
            request.record = record
            var data = AbsRequest(Command.COMMAND_CENTER_CONTROL, request)
            AppApplication.netWork.sendRequest(data, Command.COMMAND_CENTER_CONTROL)
        }
    }

    /**
     * A null or empty list shows tv_empty, and any item hides it.
     */
    private fun checkEmptyView(datas: ArrayList<VolumeData>?) {
        if (datas == null || datas.isEmpty()) {
            tv_empty.visibility = View.VISIBLE
        } else {
            tv_empty.visibility = View.GONE
        }
    }

    /**
     * The one-key switch row is hidden for zero or one channel, matching the single-column layout.
     */
    private fun checkOneKeySwitch(datas: ArrayList<VolumeData>) {
        if (datas.size <= 1) {
            ll_switch.visibility = View.GONE
        } else {
            ll_switch.visibility = View.VISIBLE
        }
    }

    companion object {
        /**
         * Returns a new fragment on every call, with no arguments attached.
         */
        fun getInstance(): ControlVoiceFragment {
            return ControlVoiceFragment()
        }
    }
}
