/*
 * Saves the windows on the current screen as a named plan. Each NewDragScaleView child becomes a
 * window entry, and PlanUtils renders the plan layout to a string. Only once that string comes
 * back is the nested request assembled and sent with COMMAND_ADD_RESOURCE. Nothing is sent when
 * the wall list is null or empty, or when the screen has no children.
 */
package com.fendatra.main.home

import android.view.View
import androidx.core.view.children
import com.fendatra.main.AppApplication
import com.fendatra.main.net.config.Command
import com.fendatra.main.net.resquest.AbsRequest
import com.fendatra.main.net.resquest.PlanToSaveReqData
import com.fendatra.main.net.shareddata.WindowData
import com.fendatra.main.util.PlanIdGenerator
import com.fendatra.main.util.PlanUtils
import com.fendatra.main.view.OnDialogSavePlanListener

internal class SavePlanDialogListener(private val fragment: HomeFragment) : OnDialogSavePlanListener {

    override fun onSave(name: String) {
    if (fragment.mWallList == null || fragment.mWallList?.isEmpty() == true){
        return
    }
    if (fragment.currentScreenView.childCount > 0){
        val resData = PlanToSaveReqData()
        val recordBean: PlanToSaveReqData.RecordBean = PlanToSaveReqData.RecordBean()
        val recordItemBean: PlanToSaveReqData.ItemBean = PlanToSaveReqData.ItemBean()
        val listData: PlanToSaveReqData.ListData = PlanToSaveReqData.ListData()
        val planBean: PlanToSaveReqData.PlanBean = PlanToSaveReqData.PlanBean()
        val windowData: PlanToSaveReqData.WindowData = PlanToSaveReqData.WindowData()
        val extraBean: PlanToSaveReqData.ExtraBean = PlanToSaveReqData.ExtraBean()
        val extraItemBean: PlanToSaveReqData.ExtraItemBean = PlanToSaveReqData.ExtraItemBean()
        val secondBean: PlanToSaveReqData.SecondBean = PlanToSaveReqData.SecondBean()
        val secondItemBean: PlanToSaveReqData.SecondItemBean = PlanToSaveReqData.SecondItemBean()
        val windowBeen: ArrayList<PlanToSaveReqData.WindowBean> = ArrayList()
        var rectBean: WindowData
        var index = 0
        // zOrder takes the child's position among all children, so a non-window child leaves a
        // gap: children window, other, window give zOrder 0 and 2.
        fragment.currentScreenView.children.forEach { v: View ->
            if (v is NewDragScaleView) {
                val windowBean = PlanToSaveReqData.WindowBean()
                rectBean = v.windowBean
                windowBean.zOrder = index
                windowBean.type = rectBean.type
                windowBean.WallDesktopmode = rectBean.WallDesktopmode
                windowBean.ModePreviewWinType = rectBean.ModePreviewWinType
                windowBean.Transparent = rectBean.Transparent
                windowBean.spathroad = rectBean.spathroad
                windowBean.wndrect = rectBean.wndrect
                windowBeen.add(windowBean)
            }
            index++
        }
        windowData.list = windowBeen
        // Close-down settings are sent as a newly constructed CloseDowndTypeData with its default
        // values.
        planBean.closedowndtype = PlanToSaveReqData.CloseDowndTypeData()
        planBean.name = name
        planBean.wallid = fragment.currentItemFragment?.wallId
        planBean.window = windowData
        planBean.oid = PlanIdGenerator.planId
        val utils = PlanUtils()
        // currentItemFragment must be non-null here, or the !! dereferences throw before any
        // request is built.
        utils.savePlanAsBitMap(fragment.mContext, fragment.currentItemFragment!!.wallwidth, fragment.currentItemFragment!!.wallheight,fragment.currentScreenView.rowsCount, fragment.currentScreenView.colsCount, fragment.currentScreenView.getSignViews().asSequence(),
                object : PlanUtils.BitmapCreatorListener {
                    // The request is built and sent only inside this callback, so if PlanUtils
                    // never calls it, nothing is saved.
                    override fun onBitmapCreated(bit: String) {
                        // Links the nested beans from the inside out, placing the string at
                        // resData.record.item.listData.itemData.extra.extraItemBean.second.extraItemBean.second.
                        secondItemBean.second = bit
                        secondBean.extraItemBean = secondItemBean
                        extraItemBean.second = secondBean
                        extraBean.extraItemBean = extraItemBean
                        planBean.extra = extraBean
                        listData.itemData = planBean
                        recordItemBean.listData = listData
                        recordBean.item = recordItemBean
                        resData.record = recordBean
                        val request = AbsRequest(Command.COMMAND_ADD_RESOURCE, resData)
                        // The command constant is passed both inside the request and as the second
                        // sendRequest argument.
                        AppApplication.netWork.sendRequest(request, Command.COMMAND_ADD_RESOURCE)
                    }
                }
        )
    }

    }
}
