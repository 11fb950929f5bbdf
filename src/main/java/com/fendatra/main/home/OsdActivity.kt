/*
 * Shows the on-screen-display settings as a panel docked to the start edge, sized from the screen
 * scale factors and closed by a touch outside it. initView reads the wall id and size from the
 * launching intent and builds the OsdManager over the panel layout. Every later step uses that
 * manager, so initView must have run first. initData first fills the panel from XML cached in
 * MMKV, then subscribes to LiveDatabus channels whose payloads are handed to the manager.
 * Image-picker results and socket loss are handled as separate entry points.
 */
package com.fendatra.main.home

import android.content.Intent
import android.graphics.Rect
import android.view.Gravity
import android.view.MotionEvent
import android.view.WindowManager
import com.fendatra.base.AppManager
import com.fendatra.base.utils.XmlUtil
import com.fendatra.common.livedatabus.LiveDatabus
import com.fendatra.common.storage.MmkvHelper
import com.fendatra.main.R
import com.fendatra.main.SocketService
import com.fendatra.main.net.config.OsdOperateType
import com.fendatra.main.net.response.OsdInfoResData
import com.fendatra.main.net.response.OsdInfoSetResData
import com.fendatra.main.net.response.OsdPicBytesResData
import com.fendatra.main.net.response.OsdTypeFaceResData
import com.fendatra.main.reportalarm.ReportAlarmActivity
import com.fendatra.main.screenmatch.UIUtils
import com.fendatra.main.util.ErrorCodeUtils
import com.fendatra.main.util.ResponseStatusImp
import com.fendatra.main.view.LoadingDialog
import com.fendatra.main.view.MyDialog
import com.fendatra.main.view.OnMdialogDismissListener
import com.fendatra.skinlibrary.base.SkinActivity

class OsdActivity : SkinActivity() {
    lateinit var osdManager: OsdManager
    var wallWidth: Int = 0
    var wallHeight: Int = 0
    lateinit var wallId: String
    override fun getLayoutId(): Int {
        return R.layout.popu_osd
    }

    override fun initView() {
        val bundle = intent.extras
        // Missing extras or a missing wallId throw NullPointerException, while getInt returns 0
        // for an absent width or height.
        wallId = bundle!!.getString("wallId")!!
        wallWidth = bundle.getInt("wallWidth")
        wallHeight = bundle.getInt("wallHeight")
        val mScale = UIUtils.getInstance(mContext)!!.horizontalScaleValue
        val mScaleY = UIUtils.getInstance(mContext)!!.verticalScaleValue
        val lp: WindowManager.LayoutParams = window.attributes
        lp.gravity = Gravity.START
        // The design size of 363 by 768 is scaled on each axis and truncated; for example, a
        // horizontal scale of 1.5 gives a width of 544 pixels and a vertical scale of 1.25 gives a
        // height of 960.
        lp.width = (363 * mScale).toInt()
        lp.height = (768 * mScaleY).toInt()
        window.attributes = lp
        osdManager = OsdManager(findViewById(R.id.ll_osd), this, wallId)
    }

    override fun initData() {
        loadDataFromLocal()
        LiveDatabus.getInstance()
            .with("osdInfoSetResData",
                OsdInfoSetResData::class.java).observe(this) { osdInfoSetResData: OsdInfoSetResData ->
                try {
                    // The loading dialog is closed before the status is checked, so it goes away
                    // on success and on failure alike.
                    LoadingDialog.closeLoading()
                    ErrorCodeUtils.getInstance()
                        .checkResultCode(osdInfoSetResData.status,
                            object : ResponseStatusImp{
                                override fun onSuccess() {
                                    // Only a successful picture operation that carries picture
                                    // data updates the manager, keyed by the image name; a null
                                    // name throws NullPointerException.
                                    if (osdInfoSetResData.record?.osdPicData != null && osdInfoSetResData.record?.opt_type != null) {
                                        if (osdInfoSetResData.record?.opt_type == OsdOperateType.OSD_PIC) {
                                            osdManager.updateOsdPicInfo(osdInfoSetResData.record?.osdPicData?.imageResData?.name!!)
                                        }
                                    }
                                }
        
                                override fun onFail(errorCode: Long, message: String?) {
        
                                }
        
                                override fun onHasNotLogin() {
        
                                }
        
                            })
                } catch (exception: java.lang.Exception) {
                    exception.printStackTrace()
                }
            }
        LiveDatabus.getInstance()
            .with("osdInfoResData",
                OsdInfoResData::class.java).observe(this) { osdInfoResData: OsdInfoResData ->
                try {
                    // A response without a record throws on the non-null assertion; the catch
                    // prints it and leaves the panel unchanged.
                    osdManager.fillOstViews(osdInfoResData.record!!)
                } catch (exception: java.lang.Exception) {
                    exception.printStackTrace()
                }
            }
        LiveDatabus.getInstance()
            .with("osdPicBytesResData",
                OsdPicBytesResData::class.java).observe(this) { osdPicBytesResData: OsdPicBytesResData ->
                try {
                    osdManager.fillOsdPicData(osdPicBytesResData.record)
                } catch (exception: java.lang.Exception) {
                    exception.printStackTrace()
                }
            }
        LiveDatabus.getInstance()
            .with("osdInfoResData",
                OsdInfoResData::class.java).observe(this) { osdInfoResData: OsdInfoResData ->
                try {
                    osdManager.fillOstViews(osdInfoResData.record!!)
                } catch (exception: java.lang.Exception) {
                    exception.printStackTrace()
                }
            }

        LiveDatabus.getInstance()
            .with("socketState",
                Boolean::class.java).observe(this) { aBoolean: Boolean ->
                if (!aBoolean) {
                    if (!SocketService.handExit!! && AppManager.getInstance()
                            .currentActivity() is ReportAlarmActivity
                    ) {
                        handleExitApp()
                    }
                }
            }
    }

    private fun loadDataFromLocal() {
        // An empty default means nothing is cached, and that source is then skipped; cached XML
        // that fails to parse throws on the non-null assertion, outside any catch.
        val osdInfoStr = MmkvHelper.getInstance().getString("osdInfoResData", "")
        val osdTypeFaceStr = MmkvHelper.getInstance().getString("osdTypeFaceResData", "")
        if (osdInfoStr.isNotEmpty()) {
            val osdInfoResData =
                XmlUtil.toBean(osdInfoStr, OsdInfoResData::class.java)!!
            osdManager.fillOstViews(osdInfoResData.record)
        }
        if (osdTypeFaceStr.isNotEmpty()) {
            val osdTypeFaceResData =
                XmlUtil.toBean(osdTypeFaceStr, OsdTypeFaceResData::class.java)!!
            osdManager.fillTypeFaceDats(osdTypeFaceResData.record?.list)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left)
    }

    private fun isOutsideClicked(ev: MotionEvent): Boolean {
        val rawX = ev.rawX.toInt()
        val rawY = ev.rawY.toInt()
        val rootView = window.decorView
        val viewRect = Rect()
        rootView.getGlobalVisibleRect(viewRect)
        // Raw coordinates are in screen space, the same space getGlobalVisibleRect uses, so the
        // test holds wherever the docked window sits.
        return !viewRect.contains(rawX, rawY)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // A touch outside the window closes the panel
        if (ev.action == MotionEvent.ACTION_DOWN) {
            // The ACTION_DOWN is consumed, so views under the touch never receive it, and the
            // panel leaves with the same slide animation as the back key.
            if (isOutsideClicked(ev)) {
                finish()
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left)
                return true
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == OsdConfig.IMAGESELECT_REQUEST_CODE) {
            if (data != null) {
                val pathList = data.getStringArrayListExtra("select_result")
                if (pathList != null && pathList.isNotEmpty()) {
                    // Only the first selected path is forwarded, with true as the second argument;
                    // a missing or empty result is ignored.
                    osdManager.setOsdImagePath(pathList[0], true)
                }
            }
        }
    }

    private fun handleExitApp() {
        MyDialog.showExitAppDialog(mContext,
            object : OnMdialogDismissListener{
                override fun onMyDismiss() {
                    // This ends the whole app once the dialog is dismissed, not only this panel.
                    AppManager.getInstance().AppExit()
                }
            })
    }
}
