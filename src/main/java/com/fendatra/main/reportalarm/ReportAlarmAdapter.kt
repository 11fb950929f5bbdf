/*
 * Binds three kinds of report rows (exceptions, device events and user operations) into one list,
 * picking a layout by each item's itemType and casting the item to the matching response class.
 * convert dispatches to one fill method per type, then stripes the row background by position. All
 * three fill methods share getTimeWithOutMills, which lazily creates one SimpleDateFormat and one
 * Calendar that every row reuses.
 */
package com.fendatra.main.reportalarm

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import com.fendatra.main.R
import com.fendatra.main.net.response.ReportEventResData
import com.fendatra.main.net.response.ReportExceptionResData
import com.fendatra.main.net.response.ReportOperateResData
import com.fendatra.main.util.DeviceCodeUtil
import com.fendatra.main.util.ErrorCodeUtils
import com.fendatra.main.util.OperateNameUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class ReportAlarmAdapter(context: Context, data: MutableList<MultiItemEntity>) :
    BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(data) {
    /**
     * Kept for the DeviceCodeUtil lookups, which need a Context to resolve names and descriptions.
     */
    var mContext: Context = context
    /**
     * Created on the first time conversion and reused for both parsing and formatting in every
     * later row.
     */
    var sdf: SimpleDateFormat? = null
    var cal: Calendar? = null

    init {
        // The type numbers here must match the numbers in convert's when; an item whose type has
        // no match there still gets the striped background but no text.
        addItemType(0,R.layout.item_reportalarm_exception)
        addItemType(1,R.layout.item_reportalarm_event)
        addItemType(2,R.layout.item_reportalarm_operate)
    }

    override fun convert(holder: BaseViewHolder, item: MultiItemEntity) {
        when (item.itemType) {
            0 -> {
                // The cast throws ClassCastException if an item reporting type 0 is not a
                // ReportExceptionResData.ItemData; the same holds for types 1 and 2 below.
                fillExceptionViews(holder,item as ReportExceptionResData.ItemData)
            }
            1 -> {
                fillEventViews(holder,item as ReportEventResData.ItemData)
            }
            2 -> {
                fillOperateViews(holder,item as ReportOperateResData.LogBean)
            }
        }

        // 偶数行和奇数行item背景不一样
        val container = holder.getView<LinearLayout>(R.id.item_reportalarm_container)
        // The position count starts at 0, so the first row takes the even colour.
        if (holder.adapterPosition%2 == 0) {
            container.setBackgroundResource(R.color.color_warn_evenitem_bg)
        } else {
            container.setBackgroundResource(R.color.color_warn_odditem_bg)
        }
    }

    /**
     * A null type throws at the !! before the row is filled; the code is shown with a fixed 000
     * prefix, so code 12 reads as 00012.
     */
    private fun fillExceptionViews(helper: BaseViewHolder,item: ReportExceptionResData.ItemData) {
        // 序号
        helper.getView<TextView>(R.id.tv_order).text = "${helper.adapterPosition + 1}"
        // 发生时间
        helper.getView<TextView>(R.id.tv_happen_time).text = getTimeWithOutMills(item.time)
        // 设备类型
        helper.getView<TextView>(R.id.tv_device_type).text =
            DeviceCodeUtil.getDeviceName(mContext, item.type!!)
        // 设备编号
        helper.getView<TextView>(R.id.tv_device_name).text = item.device
        // 报警等级
        helper.getView<TextView>(R.id.tv_warn_level).text = "${item.warnlevel}"
        // 报警代码
        helper.getView<TextView>(R.id.tv_warn_code).text = "000${item.code}"
        // 报警消息
        helper.getView<TextView>(R.id.tv_warn_desc).text = DeviceCodeUtil.getErrorDesc(mContext,item.code)
    }

    /**
     * The log type column always shows the same fixed label for every event row.
     */
    private fun fillEventViews(helper: BaseViewHolder,item: ReportEventResData.ItemData) {
        // 序号
        helper.getView<TextView>(R.id.tv_order).text = "${helper.adapterPosition + 1}"
        // 系统来源
        helper.getView<TextView>(R.id.tv_system).text = item.device
        // 日志类型
        helper.getView<TextView>(R.id.tv_log_type).text = "设备事件"
        // 事件内容
        helper.getView<TextView>(R.id.tv_content).text = item.desc
        // 日志时间
        helper.getView<TextView>(R.id.tv_date).text = getTimeWithOutMills(item.time)
    }

    /**
     * A null action or status throws at its !!; the other fields pass nulls straight to the views
     * or the time parser.
     */
    private fun fillOperateViews(helper: BaseViewHolder,item: ReportOperateResData.LogBean) {
        // 序号
        helper.getView<TextView>(R.id.tv_order).text = "${helper.adapterPosition + 1}"
        // 用户名
        helper.getView<TextView>(R.id.tv_user_name).text = spliceRtUser(item.user)
        // IP地址
        helper.getView<TextView>(R.id.tv_user_ip).text = item.where
        // 操作项
        helper.getView<TextView>(R.id.tv_operate_name).text = OperateNameUtils.getInstance().getOperateName(item.action!!)
        // 操作状态
        helper.getView<TextView>(R.id.tv_operate_des).text = ErrorCodeUtils.getInstance().getStatusDes(item.status!!)
        // 开始时间
        helper.getView<TextView>(R.id.tv_date_begin).text = getTimeWithOutMills(item.starttime)
        // 结束时间
        helper.getView<TextView>(R.id.tv_date_end).text = getTimeWithOutMills(item.endtime)
    }

    // 对rt用户名进行处理 删除前8个字符
    private fun spliceRtUser(userName: String?): String? {
        // Names of 8 characters or fewer, and null or empty names, come back unchanged; a
        // 10-character name keeps only its last 2 characters.
        if (!userName.isNullOrEmpty() && userName.length > 8) {
            return userName.substring(8)
        }
        return userName
    }

    // 解析uct时间，并去除掉毫秒数
    private fun getTimeWithOutMills(time:String?):String {
        if (sdf == null) {
            sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        }
        // Parsing uses the device's default time zone, and parse(String) may stop before the end
        // of the text, so any characters after the seconds are ignored.
        val parseTime = sdf!!.parse(time).time
        if (cal == null) {
            cal = Calendar.getInstance()
        }
        // The offsets come from the Calendar made on first use, so they reflect the default zone
        // at that moment; with a zone offset of 8 hours and no DST, 10:00:00 is shown as 18:00:00.
        val zone = cal!!.get(Calendar.ZONE_OFFSET)
        val dts = cal!!.get(Calendar.DST_OFFSET)
        val date = Date((parseTime + zone + dts))
        return sdf!!.format(date)
    }
}
