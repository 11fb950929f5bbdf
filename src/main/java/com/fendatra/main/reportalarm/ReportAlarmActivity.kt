/*
 * Shows a paged log report for a chosen date range and log kind in a pull-to-refresh list. Two
 * date pickers and a two-entry drop-down set the range and the query command. Search or
 * pull-to-refresh sends a QueryLogReq through the shared network object, and the replies come back
 * later on three LiveDatabus channels whose observers fill one shared list. The flag bRefreshList
 * and the offset beginrecord are shared between the request side and the observers: they decide
 * whether a reply replaces or extends the list, and where the next page starts. A socket-state
 * channel shows an exit dialog when the connection drops while this screen is in front.
 */
package com.fendatra.main.reportalarm

import android.graphics.drawable.Drawable
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fendatra.base.AppManager
import com.fendatra.common.livedatabus.LiveDatabus
import com.fendatra.common.storage.MmkvHelper
import com.fendatra.common.utils.DateUtil
import com.fendatra.common.utils.DensityUtils
import com.fendatra.main.AppApplication
import com.fendatra.main.R
import com.fendatra.main.SocketService
import com.fendatra.main.config.ApiConfig
import com.fendatra.main.net.config.Command
import com.fendatra.main.net.response.ReportEventResData
import com.fendatra.main.net.response.ReportExceptionResData
import com.fendatra.main.net.response.ReportOperateResData
import com.fendatra.main.net.resquest.AbsRequest
import com.fendatra.main.net.resquest.QueryLogReq
import com.fendatra.main.screenmatch.UILinearLayout
import com.fendatra.main.screenmatch.UIUtils
import com.fendatra.main.view.DropDownAdapter
import com.fendatra.main.view.DropDownPopup
import com.fendatra.main.view.MyDialog
import com.fendatra.main.view.OnMdialogDismissListener
import com.fendatra.main.view.Toast
import com.fendatra.main.view.UIInputBox
import com.fendatra.skinlibrary.base.SkinActivity
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import org.apache.commons.lang3.time.DateUtils
import skin.support.content.res.SkinCompatResources
import skin.support.widget.SkinCompatHelper

/**
 * initData reads views and calendars that initView sets up, such as warnTxt, refreshLayout and
 * beginCalendar, so it depends on initView having run first.
 */
class ReportAlarmActivity : SkinActivity(), View.OnClickListener {
    lateinit var iv_back: ImageView
    lateinit var ll_date_begin: UILinearLayout
    lateinit var ll_date_end: UILinearLayout
    lateinit var tv_date_begin: TextView
    lateinit var tv_date_end: TextView
    lateinit var iv_date_begin: ImageView
    lateinit var iv_date_end: ImageView
    lateinit var tv_search: TextView
    lateinit var rv_reportalarm: RecyclerView
    lateinit var adapter: ReportAlarmAdapter
    lateinit var datePickerDialog: DatePickerDialogFragment
    lateinit var warnTxt: TextView
    lateinit var warn_mostRightImg: ImageView
    /**
     * Holds the drop-down labels filled in initData. The position picked in this list is turned
     * into a query command by getCommandType.
     */
    lateinit var warnDatas: ArrayList<String>
    /**
     * Backing list handed to the adapter once. The observers clear it or append to it in place, so
     * the adapter keeps the same reference and only needs notifyDataSetChanged.
     */
    private lateinit var datas: ArrayList<MultiItemEntity>
    lateinit var dropDownAdapter: DropDownAdapter
    lateinit var popupWindow: DropDownPopup
    lateinit var box_warn: UIInputBox
    lateinit var dayChar : String
    lateinit var monthChar : String
    lateinit var yearChar : String
    /**
     * Stays null until the drop-down is first opened, and serves as the marker that the popup
     * layout has already been inflated.
     */
    var rv_dropdown: RecyclerView? = null
    lateinit var drop_popu: View
    /**
     * The two calendars supply the times sent in each request. The date text fields are only
     * parsed by checkRequestParams.
     */
    private lateinit var beginCalendar: Calendar
    private lateinit var endCalendar: Calendar
    private lateinit var refreshLayout: SmartRefreshLayout
    lateinit var opearete_header: LinearLayout
    lateinit var event_header: LinearLayout
    lateinit var exception_header: LinearLayout
    lateinit var list_content: LinearLayout
    private var SYSTEM_TYPE: Int = 1
    private var WARN_TYPE: Int = 2
    private lateinit var empty_container: UILinearLayout
    private lateinit var ll_content : UILinearLayout

    /**
     * The command sent by requestAllResData. It starts as the warn query and is changed only by
     * picking a drop-down entry.
     */
    private var commandType =Command.COMMAND_QUERY_WARN

    //分页请求参数
    var beginrecord = 0
    /**
     * Both values are overwritten on every checkRequestParams call and are only compared there to
     * check the range order.
     */
    var beginTime : Long? =null
    var endTime:Long? =null
    /**
     * Page size. A reply with exactly 20 rows is taken to mean more may follow: the offset
     * advances by 20 and load-more is enabled. A shorter reply ends paging.
     */
    val maxcount = 20
    /**
     * When true, the next reply replaces the list and ends a refresh. When false, the reply is
     * appended and ends a load-more.
     */
    var bRefreshList = true

    override fun getLayoutId(): Int {
        return R.layout.activity_reportalarm
    }

    override fun initView() {
        bRefreshList = true
        datas = ArrayList()
        iv_back = findViewById(R.id.iv_back)
        ll_content = findViewById(R.id.ll_content)
        refreshLayout = findViewById(R.id.refreshLayout)
        box_warn = findViewById(R.id.box_warn) as UIInputBox
        box_warn.resetWidth(180)
        warnTxt = box_warn.textView
        warn_mostRightImg = box_warn.mostRightImg

        ll_date_begin = findViewById(R.id.ll_date_begin)
        tv_date_begin = findViewById(R.id.tv_date_begin)
        iv_date_begin = findViewById(R.id.iv_date_begin)
        ll_date_end = findViewById(R.id.ll_date_end)
        tv_date_end = findViewById(R.id.tv_date_end)
        iv_date_end = findViewById(R.id.iv_date_end)
        tv_search = findViewById(R.id.tv_search)
        opearete_header = findViewById(R.id.ll_opearete_header)
        event_header = findViewById(R.id.ll_event_header)
        exception_header = findViewById(R.id.ll_exception_header)
        list_content =findViewById(R.id.ll_list_content)

        rv_reportalarm = findViewById(R.id.rv_reportalarm)
        val manager = LinearLayoutManager(mContext)
        rv_reportalarm.layoutManager = manager

        adapter = ReportAlarmAdapter(mContext, datas)
        rv_reportalarm.adapter = adapter
        empty_container=findViewById(R.id.empty_container)
        //初始化时间
        val date = Date()
        val tempDate = DateUtils.addMonths(date, -1) //当前时间的前一个月
        // The calendars come from the same two Date objects as the texts, so the default range
        // runs from one month back up to now, and check and request start out in agreement.
        beginCalendar = DateUtil.getCalendarFromDate(tempDate)
        endCalendar = DateUtil.getCalendarFromDate(date)
        tv_date_begin.text = DateUtil.getWebDateString(tempDate)
        tv_date_end.text = DateUtil.getWebDateString(date)

        // Load-more stays off until an observer receives a full page.
        refreshLayout.setEnableLoadMore(false)
        initListContent()
        initPageSkinBg()

    }


    /**
     * Sets the side margins of the list block to 14 scaled units, for example 21 px each side at a
     * scale value of 1.5. The cast assumes the block's parent is a SmartRefreshLayout.
     */
    private fun initListContent() {
        var contentHorMargin =  14*UIUtils.getInstance(mContext)!!.horizontalScaleValue
        var list_layoutParams = list_content.layoutParams as SmartRefreshLayout.LayoutParams
        list_layoutParams.leftMargin = contentHorMargin.toInt()
        list_layoutParams.rightMargin = contentHorMargin.toInt()
        list_content.requestLayout()

    }

    /**
     * Uses the orange background only when the stored skin name is "orange", and the window
     * background for any other name, including when no skin is stored.
     */
    private fun initPageSkinBg() {
        val skinName = MmkvHelper.getInstance().getString(ApiConfig.SKIN_KEY, "default")
        val resId = if (skinName == "orange") {
            SkinCompatHelper.checkResourceId(R.drawable.reportalarm_bg_orange)
        } else {
            SkinCompatHelper.checkResourceId(R.drawable.window_bg)
        }
        // A result of 0 means no usable resource was found, so the background from the layout is
        // kept.
        if (resId != 0) {
            val drawable: Drawable = SkinCompatResources.getDrawable(mContext, resId)
            ll_content.background = drawable
        }
    }

    override fun initListener() {
        iv_back.setOnClickListener(this)
        box_warn.setOnClickListener(this)
        ll_date_begin.setOnClickListener(this)
        ll_date_end.setOnClickListener(this)
        tv_search.setOnClickListener(this)
        // Refresh resets the offset to 0. Load-more sends the current offset, which the observers
        // already moved past the last full page.
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                bRefreshList = false
                requestAllResData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                bRefreshList = true
                beginrecord = 0
                requestAllResData()
            }
        })
    }

    override fun onClick(v: View?) {
        if (v == iv_back) {
            finish()
        } else if (v == tv_search) {
            if (checkRequestParams()) {
                bRefreshList = true
                beginrecord = 0 //tv_search时重置分页
                requestAllResData()
            }
        } else if (v == box_warn) {
            // Opens the log-kind drop-down and rotates the arrow down. The popup's dismiss
            // listener rotates it back.
            showPopupWindow(warnDatas, WARN_TYPE)
            showArrowAnim(true,warn_mostRightImg)
        } else if (v == ll_date_begin) {
            // The static isShowing check stops repeated taps from stacking pickers. A new fragment
            // is built each time, with a listener that writes back into the begin text and
            // calendar.
            if (!DatePickerDialogFragment.isShowing()) {
                datePickerDialog = DatePickerDialogFragment()
                datePickerDialog.setOnDateChooseListener(object : DatePickerDialogFragment.OnDateChooseListener {
                    override fun onDateChoose(
                        year: Int,
                        month: Int,
                        day: Int,
                        hour: Int,
                        minute: Int,
                        second: Int
                    ) {
                        val date = "$year-${fillZero(month)}-${fillZero(day)}"
                        tv_date_begin.text = date
                        // The text and the calendar are updated together, so checkRequestParams,
                        // which reads the text, and requestAllResData, which reads the calendar,
                        // see the same date.
                        beginCalendar = datePickerDialog.selectCalendar
                    }
                })
                datePickerDialog.show(supportFragmentManager, "SinglePickerDialogFragment")
                // Preselection is applied after show, so the picker opens on the currently chosen
                // begin date.
                datePickerDialog.setSelecteCalendar(beginCalendar)
            }
        } else if (v == ll_date_end) {
            if (!DatePickerDialogFragment.isShowing()) {
                datePickerDialog = DatePickerDialogFragment()
                datePickerDialog.setOnDateChooseListener(object : DatePickerDialogFragment.OnDateChooseListener {
                    override fun onDateChoose(
                        year: Int,
                        month: Int,
                        day: Int,
                        hour: Int,
                        minute: Int,
                        second: Int
                    ) {
                        val date = "$year-${fillZero(month)}-${fillZero(day)}"
                        tv_date_end.text = date
                        endCalendar = datePickerDialog.selectCalendar
                    }
                })
                datePickerDialog.show(supportFragmentManager, "SinglePickerDialogFragment")
                // Same flow as the begin picker, but it preselects and updates the end date
                // instead.
                datePickerDialog.setSelecteCalendar(endCalendar)
            }
        }
    }


    override fun initData() {
        warnDatas = ArrayList()
        warnDatas.add(mContext.resources.getString(R.string.warn_log))
        warnDatas.add(mContext.resources.getString(R.string.user_log))
        // Label index 0 matches the initial commandType, so the text shown agrees with the query
        // that is sent first.
        warnTxt.text = warnDatas[0]
        LiveDatabus.getInstance().with("reportExceptionResData", ReportExceptionResData::class.java).observe(this, Observer {

            // A null record, inner data or list all lead to the empty handling below.
            val list = it.record?.warnData?.list
            if(bRefreshList) {
                // An empty reply to a refresh hides the list, shows the empty view and disables
                // load-more. The column headers are left as they were.
                if (list == null || list.isEmpty()) {
                    //没有更多数据
                    refreshLayout.visibility = View.GONE
                    empty_container.visibility =View.VISIBLE
                    refreshLayout.setEnableLoadMore(false)
                } else {
                    datas.clear()
                    datas.addAll(list)
                    adapter.notifyDataSetChanged()
                    refreshLayout.visibility = View.VISIBLE
                    exception_header.visibility = View.VISIBLE
                    event_header.visibility = View.GONE
                    opearete_header.visibility = View.GONE
                    empty_container.visibility =View.GONE

                    // Example: a refresh returns 20 rows, so beginrecord becomes 20 and load-more
                    // is enabled. A load-more then returns 7 rows, which are appended while
                    // beginrecord stays 20 and load-more is turned off.
                    if (list.size == maxcount) {
                        beginrecord += maxcount
                        refreshLayout.setEnableLoadMore(true)
                    } else {
                        refreshLayout.setEnableLoadMore(false)
                    }
                }
                refreshLayout.finishRefresh()
            }else{
                // Load-more branch: an empty page only disables further loading and leaves the
                // rows already shown.
                if (list == null || list.isEmpty()) {
                    refreshLayout.setEnableLoadMore(false)
                } else {
                    datas.addAll(list)
                    adapter.notifyDataSetChanged()
                    if (list.size == maxcount) {
                        beginrecord += maxcount
                        refreshLayout.setEnableLoadMore(true)
                    } else {
                        refreshLayout.setEnableLoadMore(false)
                    }
                }
                refreshLayout.finishLoadMore()
            }
        })


        // Uses the same paging rules as the exception observer, but shows only the event column
        // header.
        LiveDatabus.getInstance().with("reportEventResData", ReportEventResData::class.java).observe(this){

            val list = it.record?.eventData?.list
            if(bRefreshList) {
                if (list == null || list.isEmpty()) {
                    refreshLayout.visibility = View.GONE
                    empty_container.visibility =View.VISIBLE
                    refreshLayout.setEnableLoadMore(false)
                } else {
                    datas.clear()
                    datas.addAll(list)
                    adapter.notifyDataSetChanged()
                    refreshLayout.visibility = View.VISIBLE
                    exception_header.visibility = View.GONE
                    event_header.visibility = View.VISIBLE
                    opearete_header.visibility = View.GONE
                    empty_container.visibility =View.GONE
                    if (list.size == maxcount) {
                        beginrecord += maxcount
                        refreshLayout.setEnableLoadMore(true)
                    } else {
                        refreshLayout.setEnableLoadMore(false)
                    }
                }
                refreshLayout.finishRefresh()
            }else{
                if (list == null || list.isEmpty()) {
                    refreshLayout.setEnableLoadMore(false)
                } else {
                    datas.addAll(list)
                    adapter.notifyDataSetChanged()
                    if (list.size == maxcount) {
                        beginrecord += maxcount
                        refreshLayout.setEnableLoadMore(true)
                    } else {
                        refreshLayout.setEnableLoadMore(false)
                    }
                }
                refreshLayout.finishLoadMore()
            }
        }

        // Uses the same paging rules again, but shows only the operation column header.
        LiveDatabus.getInstance().with("reportOperateResData", ReportOperateResData::class.java).observe(this, Observer {
            val list = it.record?.logData?.list
            if(bRefreshList) {
                if (list == null || list.isEmpty()) {
                    refreshLayout.visibility = View.GONE
                    empty_container.visibility =View.VISIBLE
                    refreshLayout.setEnableLoadMore(false)
                } else {
                    datas.clear()
                    datas.addAll(list)
                    adapter.notifyDataSetChanged()
                    refreshLayout.visibility = View.VISIBLE
                    exception_header.visibility = View.GONE
                    event_header.visibility = View.GONE
                    opearete_header.visibility = View.VISIBLE
                    empty_container.visibility =View.GONE
                    if (list.size == maxcount) {
                        beginrecord += maxcount
                        refreshLayout.setEnableLoadMore(true)
                    } else {
                        refreshLayout.setEnableLoadMore(false)
                    }
                }
                refreshLayout.finishRefresh()
            }else{
                if (list == null || list.isEmpty()) {
                    refreshLayout.setEnableLoadMore(false)
                } else {
                    datas.addAll(list)
                    adapter.notifyDataSetChanged()
                    if (list.size == maxcount) {
                        beginrecord += maxcount
                        refreshLayout.setEnableLoadMore(true)
                    } else {
                        refreshLayout.setEnableLoadMore(false)
                    }
                }
                refreshLayout.finishLoadMore()
            }
        })

        // The first query is sent only after all three observers are registered and only if the
        // default range passes the check.
        if (checkRequestParams()) {
            requestAllResData()
        }

        LiveDatabus.getInstance().with("socketState", Boolean::class.java).observe(this, Observer {
            if(!it) {
                // The exit dialog appears only when handExit is false and this activity is the
                // current one, so a drop seen while another screen is in front is ignored here.
                if (!SocketService.handExit!! && AppManager.getInstance().currentActivity()is ReportAlarmActivity) {
                    handleExitApp()
                }
            }
        })
    }

    /**
     * Builds a single page query from the calendars, the current offset and the page size, and
     * sends it under commandType. The reply arrives later through one of the LiveDatabus channels.
     */
    private fun requestAllResData() {
        val req =QueryLogReq()
        var bean = QueryLogReq.RecordBean()
        bean.starttime = DateUtil.getFullDateFormat(beginCalendar.time)
        bean.endtime = DateUtil.getFullDateFormat(endCalendar.time)
        bean.beginrecord= beginrecord//从0开始
        bean.maxcount = maxcount
        req.record = bean

        val request = AbsRequest(commandType, req)
        AppApplication.netWork.sendRequest(request, commandType)

    }

    /**
     * Parses the date texts as yyyy-MM-dd. Only a begin strictly later than the end fails, so a
     * same-day range is accepted.
     */
    private fun checkRequestParams(): Boolean {
        beginTime = DateUtil.getTimeMillsFromString(tv_date_begin.text.toString(), "yyyy-MM-dd")
        endTime = DateUtil.getTimeMillsFromString(tv_date_end.text.toString(), "yyyy-MM-dd")

        if(beginTime!!>endTime!!){
            Toast.showToast(mContext, mContext.resources.getString(R.string.time_limit_tip))
            return false
        }
        return true
    }

    /**
     * Pads single digits for the date text, for example 7 becomes "07" while 12 stays "12".
     */
    private fun fillZero(num: Int): String {
        if (num < 10) {
            return "0${num}"
        }
        return num.toString()
    }

    private fun showPopupWindow(datas: ArrayList<String>, type: Int) {
        initRecycleView(datas, type)
        // The popup is 70 dp tall, as wide as the input box, and shifted 4 px to the right of the
        // box.
        val height = DensityUtils.dip2px(mContext, 70f)
        popupWindow = DropDownPopup(drop_popu, box_warn.width, height, true)
        popupWindow.showAsDropDown(box_warn, 4, 0)
        popupWindow.setOnDismissListener(object :DropDownPopup.MyDismissListener{
            override fun onDismiss() {
                showArrowAnim(false,warn_mostRightImg)
            }
        })

    }

    private fun initRecycleView(datas: ArrayList<String>, type: Int) {
        // The popup layout is inflated and its list configured only once. Later calls reuse it and
        // only swap in a new adapter.
        if (rv_dropdown == null) {
            drop_popu = layoutInflater.inflate(R.layout.popu_list, null)
            rv_dropdown = drop_popu.findViewById(R.id.rv_content)
            rv_dropdown!!.setPadding(0, DensityUtils.dip2px(mContext, 10f), 0, DensityUtils.dip2px(mContext, 10f))
            val manager = LinearLayoutManager(mContext)
            rv_dropdown!!.layoutManager = manager
        }

        dropDownAdapter = DropDownAdapter(R.layout.item_dropdown, datas)
        // Picking an entry changes the command and resets paging, but sends nothing. The new log
        // kind is queried on the next search or refresh.
        dropDownAdapter.setOnItemClickListener { _, _, position ->
            if (type == WARN_TYPE) {
                warnTxt.text = datas[position]
                getCommandType(position)
                beginrecord = 0
                bRefreshList = true
                refreshLayout.setEnableLoadMore(false)
                popupWindow.dismiss()
            }
        }
        rv_dropdown!!.adapter = dropDownAdapter
    }

    private fun getCommandType(position: Int) {
        // Any position other than 0 or 1 leaves commandType unchanged.
        when(position){
            0 ->{
                commandType =Command.COMMAND_QUERY_WARN
            }
            1->{
                commandType =Command.COMMAND_QUERY_USER_LOG
            }
        }
    }

    private fun showArrowAnim(isDown: Boolean, view: View) {
        if (isDown) {
            val animation: Animation = AnimationUtils.loadAnimation(mContext, R.anim.roate_down)
            // fillAfter keeps the arrow at its end rotation instead of snapping back when the
            // animation finishes.
            animation.fillAfter = true
            view.startAnimation(animation)
        } else {
            val animation: Animation = AnimationUtils.loadAnimation(mContext, R.anim.roate_up)
            animation.fillAfter = true
            view.startAnimation(animation)
        }
    }

    private fun handleExitApp() {
        // Dismissing the dialog always exits the whole application through AppManager; there is no
        // path that keeps the screen open.
        MyDialog.showExitAppDialog(mContext, object :OnMdialogDismissListener{
            override fun onMyDismiss() {
                AppManager.getInstance().AppExit()
            }
        })

    }

}
