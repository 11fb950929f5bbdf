/*
 * Sets up the home screen's two sign lists and handles the results of window, brightness and OSD
 * requests. initSignListView binds the views from mview, builds a picture list and a character
 * list, each with its own adapter, and then attaches the list listeners. Each companion handler
 * takes the fragment and one response, picks a status code and passes it to
 * ErrorCodeUtils.checkResultCode with a ResponseStatusImp. Its gotoLoginActivity branch shows the
 * expired-login toast and exits the HomeActivity. Its showToast branch does that handler's own
 * work, mostly by reading or updating the shared currentItemFragment, currentWindowId and
 * currentWindowPercent.
 */
package com.fendatra.main.home

import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.fendatra.base.fragment.BaseFragment
import com.fendatra.common.storage.MmkvHelper
import com.fendatra.main.AppApplication
import com.fendatra.main.R
import com.fendatra.main.home.adapter.SignCharAdapter
import com.fendatra.main.home.adapter.SignPicAdapter
import com.fendatra.main.net.response.AbsResponse
import com.fendatra.main.net.response.BrightnessInfoResData
import com.fendatra.main.net.response.MoveWindowResponse
import com.fendatra.main.net.response.OsdInfoResData
import com.fendatra.main.net.response.OsdInfoSetResData
import com.fendatra.main.net.response.OsdPicBytesResData
import com.fendatra.main.net.response.SignCommonResData
import com.fendatra.main.net.response.SimpleResponse
import com.fendatra.main.screenmatch.UIUtils
import com.fendatra.main.util.CanSendCmdHelper
import com.fendatra.main.util.ControlCmdHandler
import com.fendatra.main.util.ErrorCodeUtils
import com.fendatra.main.util.FileUtil
import com.fendatra.main.util.LocalConstants
import com.fendatra.main.util.ResponseStatusImp
import com.fendatra.main.util.ToastUtil
import com.fendatra.main.view.LoadingDialog
import com.fendatra.main.view.SearchBox
import com.fendatra.main.view.VerspaceItemDecoration
import com.fendatra.main.view.magicindictor.MagicIndicator
import java.io.File
import java.util.Observer
import kotlinx.coroutines.runBlocking

/**
 * Acts as a click listener and a java.util.Observer, and its companion handlers reach into its
 * members through the arg0 parameter.
 */
class HomeFragment : BaseFragment(), View.OnClickListener, Observer {

    /**
     * Both scale values are read from UIUtils in initSignListView, so they stay 0.0 until it runs.
     */
    private var wScaleValue = 0.0
    private var hScaleValue = 0.0

    /**
     * Declared internal instead of private, unlike the other bound views.
     */
    internal lateinit var iv_sign_char: ImageView
    private lateinit var ll_sign_empty: LinearLayout
    private lateinit var tabLayout: MagicIndicator            //分组分类的指示器
    private lateinit var home_container: FrameLayout          //fragment显示跳转容器
    private lateinit var tv_sign_empty: TextView
    private lateinit var box_search: SearchBox

    //引入分类列表
    private lateinit var iv_sign_pic: ImageView
    private lateinit var rv_signPic: RecyclerView
    private lateinit var signPicAdapter: SignPicAdapter
    private lateinit var rv_signChar: RecyclerView
    private lateinit var signCharAdapter: SignCharAdapter

    /**
     * Backing list for SignPicAdapter, replaced with a new empty list on every call to
     * initSignListView.
     */
    private lateinit var signCommonList: MutableList<SignCommonResData.ItemBean2>

    private var currentItemFragment: HomeItemFragment? = null   //默认展示的fragment

    /**
     * Reset to false each time initSignListView runs.
     */
    private var hasRequestGroupSign: Boolean = false //分类大屏通道状态数据

    /**
     * Binds every view from mview, so mview must already be inflated. Calling it again rebinds the
     * views and replaces both adapters and the picture list.
     */
    private fun initSignListView() {
        hasRequestGroupSign = false
        wScaleValue = UIUtils.getInstance(mContext)!!.horizontalScaleValue
        hScaleValue = UIUtils.getInstance(mContext)!!.verticalScaleValue
        home_container = mview.findViewById(R.id.home_container)
        box_search = mview.findViewById(R.id.box_search)
        ll_sign_empty = mview.findViewById(R.id.ll_sign_empty)
        tv_sign_empty = mview.findViewById(R.id.tv_sign_empty)
        iv_sign_char = mview.findViewById(R.id.iv_sign_char)
        iv_sign_pic = mview.findViewById(R.id.iv_sign_pic)
        rv_signPic = mview.findViewById(R.id.rv_sign_pic)
        tabLayout = mview.findViewById(R.id.my_tab)
        // Created before the adapter below so the adapter is built with this exact list. For
        // example, hScaleValue 1.8 gives 1 * 6 = 6 px of item spacing in the next call, not 10.8.
        signCommonList = mutableListOf()
        // the scale is truncated to an int before it is multiplied
        rv_signPic.addItemDecoration(VerspaceItemDecoration(0, hScaleValue.toInt() * 6, hScaleValue.toInt() * 6))
        // Change animations are switched off on the next line so item updates are not animated.
        val linearLayoutManager = LinearLayoutManager(mContext)
        rv_signPic.layoutManager = linearLayoutManager
        (rv_signPic.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // The adapter is built with signCommonList, so that list must be initialized before this
        // line.
        signPicAdapter = SignPicAdapter(mContext, R.layout.item_sign_pic, signCommonList)
        rv_signPic.adapter = signPicAdapter

        //前面的先显示
        iv_sign_pic.isSelected = true
        // Unlike the picture adapter, this one is built with only the context and no backing list.
        signCharAdapter = SignCharAdapter(mContext)
        rv_signChar = mview.findViewById(R.id.rv_sign_char)
        rv_signChar.layoutManager = LinearLayoutManager(mContext)
        rv_signChar.adapter = signCharAdapter
        // Runs last, because the listeners rely on both lists and adapters already being set.
        handleSignListListener()
    }

    companion object {
        //消息监听逻辑处理

        private fun initRequestDataLambda17(arg0: HomeFragment, response: SimpleResponse) {
            // The loading dialog is closed before the status check, so it closes whatever the
            // result is.
            LoadingDialog.closeLoading()
            // Uses the status of only the first window list entry and falls back to the top-level
            // status when any link in the chain is null or the list is empty. For example, list
            // [{status=7},{status=0}] gives 7, while list [{status=null}] gives response.status.
            val statusCode: Long = if (null == response.record || null == response.record!!.item
                || null == response.record!!.item!!.window || response.record!!.item!!.window!!.list.isNullOrEmpty()
            ) response.status else response.record!!.item!!.window!!.list[0].status ?: response.status
            // On expired login, the toast is shown even before the mContext null check. The exit
            // only happens when the fragment is not destroyed and its context is a HomeActivity.
            ErrorCodeUtils.getInstance().checkResultCode(statusCode, object : ResponseStatusImp {
                override fun gotoLoginActivity() {
                    Toast.makeText(arg0.mContext, R.string.login_guoqi, Toast.LENGTH_SHORT).show()
                    if (arg0.mContext != null && !arg0.isDestroy) {
                        if (arg0.mContext is HomeActivity) {
                            val homeActivity = arg0.mContext as HomeActivity?
                            if (homeActivity != null) {
                                homeActivity.toExit(false)
                            }
                        }
                    }
                }

                // Here this callback shows only non-empty text and does no other work.
                override fun showToast(showText: String?) {
                    if (!TextUtils.isEmpty(showText)) ToastUtil.showToast(showText)
                }
            })
        }

        /**
         * Move/scale window result: the status comes from the window's single item, with the same
         * fallback to response.status whenever anything along the path is null.
         */
        private fun initRequestDataLambda18(arg0: HomeFragment, response: MoveWindowResponse) {
            val status = if (null == response.record
                || null == response.record!!.item
                || null == response.record!!.item!!.window
                || null == response.record!!.item!!.window!!.item
            ) response.status else
                response.record!!.item!!.window!!.item!!.status ?: response.status
            ErrorCodeUtils.getInstance().checkResultCode(status, object : ResponseStatusImp {
                override fun gotoLoginActivity() {
                    Toast.makeText(arg0.mContext, R.string.login_guoqi, Toast.LENGTH_SHORT).show()
                    if (arg0.mContext != null && !arg0.isDestroy) {
                        if (arg0.mContext is HomeActivity) {
                            val homeActivity = arg0.mContext as HomeActivity?
                            if (homeActivity != null) {
                                homeActivity.toExit(false)
                            }
                        }
                    }
                }

                override fun showToast(showText: String?) {
                    // Returns without any change when any part of the path is null or the new
                    // percent is empty.
                    if (response.record == null || response.record!!.item == null
                        || response.record!!.item!!.window == null || response.record!!.item!!.window!!.item == null
                        || response.record!!.item!!.window!!.item!!.percent.isNullOrEmpty()
                    ) {
                        return
                    }
                    // The percent is stored only when the response's window pid matches the window
                    // the fragment is tracking, so results for other windows are ignored.
                    if (TextUtils.equals(response.record!!.item!!.window!!.pid, arg0.currentWindowId)) {
                        arg0.currentWindowPercent = response.record!!.item!!.window!!.item!!.percent
                        //针对全屏下单窗口移动、缩放则收回到开窗时候
                        if (TextUtils.equals(
                                response.record!!.item!!.window!!.item!!.scale,
                                LocalConstants.WIN_ISFULL_WINDOW
                            )
                        ) {
                            if (CanSendCmdHelper.getInstance().isControlCenter) {
                                ControlCmdHandler.getInstance().sendForeShow(LocalConstants.SINGLE_SCREEN_MODE, null, 0, null)
                            }
                        }
                    }
                }
            })
        }

        /**
         * Only the expired-login path does anything here, because showToast is empty and no
         * loading dialog is closed.
         */
        private fun initRequestDataLambda19(arg0: HomeFragment, response: AbsResponse) {
            val status: Long = response.status

            ErrorCodeUtils.getInstance().checkResultCode(status, object : ResponseStatusImp {
                override fun gotoLoginActivity() {
                    Toast.makeText(arg0.mContext, R.string.login_guoqi, Toast.LENGTH_SHORT).show()
                    if (arg0.mContext != null && !arg0.isDestroy) {
                        if (arg0.mContext is HomeActivity) {
                            val homeActivity = arg0.mContext as HomeActivity?
                            if (homeActivity != null) {
                                homeActivity.toExit(false)
                            }
                        }
                    }
                }

                override fun showToast(showText: String?) {

                }

            })
        }

        /**
         * Same as the handler above, except that it also closes the loading dialog first.
         */
        private fun initRequestDataLambda20(arg0: HomeFragment, response: AbsResponse) {
            LoadingDialog.closeLoading()
            val statusCode = response.status
            ErrorCodeUtils.getInstance().checkResultCode(statusCode, object : ResponseStatusImp {
                override fun gotoLoginActivity() {
                    Toast.makeText(arg0.mContext, R.string.login_guoqi, Toast.LENGTH_SHORT).show()
                    if (arg0.mContext != null && !arg0.isDestroy) {
                        if (arg0.mContext is HomeActivity) {
                            val homeActivity = arg0.mContext as HomeActivity?
                            if (homeActivity != null) {
                                homeActivity.toExit(false)
                            }
                        }
                    }
                }

                override fun showToast(showText: String?) {

                }

            })
        }

        /**
         * Picks its status the same way as initRequestDataLambda17 but does not close the loading
         * dialog, and its showToast does nothing.
         */
        private fun initRequestDataLambda21(arg0: HomeFragment, response: SimpleResponse) {
            val statusCode = if (null == response.record || null == response.record!!.item
                || null == response.record!!.item!!.window || response.record!!.item!!.window!!.list.isNullOrEmpty()
            ) response.status else
                response.record!!.item!!.window!!.list[0].status ?: response.status
            ErrorCodeUtils.getInstance().checkResultCode(statusCode, object : ResponseStatusImp {
                override fun gotoLoginActivity() {
                    Toast.makeText(arg0.mContext, R.string.login_guoqi, Toast.LENGTH_SHORT).show()
                    if (arg0.mContext != null && !arg0.isDestroy) {
                        if (arg0.mContext is HomeActivity) {
                            val homeActivity = arg0.mContext as HomeActivity?
                            if (homeActivity != null) {
                                homeActivity.toExit(false)
                            }
                        }
                    }
                }

                override fun showToast(showText: String?) {
                }

            })
        }

        /**
         * The status check runs only while a current item fragment exists and is visible.
         * Otherwise the brightness data is dropped without any status handling.
         */
        private fun initRequestDataLambda22(arg0: HomeFragment, data: BrightnessInfoResData) {
            try {
                if (arg0.currentItemFragment != null && arg0.currentItemFragment!!.isVisible) {
                    val statusCode = data.status
                    ErrorCodeUtils.getInstance().checkResultCode(statusCode, object : ResponseStatusImp {
                        override fun gotoLoginActivity() {
                            Toast.makeText(arg0.mContext, R.string.login_guoqi, Toast.LENGTH_SHORT).show()
                            if (arg0.mContext != null && !arg0.isDestroy) {
                                if (arg0.mContext is HomeActivity) {
                                    val homeActivity = arg0.mContext as HomeActivity?
                                    homeActivity?.toExit(false)
                                }
                            }
                        }

                        override fun showToast(showText: String?) {
                            // Visibility was checked before the callback was created and is not
                            // checked again here. Any exception is caught and printed by the
                            // surrounding try.
                            arg0.currentItemFragment!!.showBrightnessDataFromNet(data.record)
                        }
                    })
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Status-only handler in which only the expired-login branch does any work.
         */
        private fun initRequestDataLambda23(arg0: HomeFragment, response: AbsResponse) {
            val statusCode = response.status
            ErrorCodeUtils.getInstance().checkResultCode(statusCode, object : ResponseStatusImp {
                override fun gotoLoginActivity() {
                    Toast.makeText(arg0.mContext, R.string.login_guoqi, Toast.LENGTH_SHORT).show()
                    if (arg0.mContext != null && !arg0.isDestroy) {
                        if (arg0.mContext is HomeActivity) {
                            val homeActivity = arg0.mContext as HomeActivity?
                            if (homeActivity != null) {
                                homeActivity.toExit(false)
                            }
                        }
                    }
                }

                override fun showToast(showText: String?) {

                }
            })
        }

        /**
         * Status-only handler in which only the expired-login branch does any work.
         */
        private fun initRequestDataLambda24(arg0: HomeFragment, response: AbsResponse) {
            val status = response.status
            ErrorCodeUtils.getInstance().checkResultCode(status, object : ResponseStatusImp {
                override fun gotoLoginActivity() {
                    Toast.makeText(arg0.mContext, R.string.login_guoqi, Toast.LENGTH_SHORT).show()
                    if (arg0.mContext != null && !arg0.isDestroy) {
                        if (arg0.mContext is HomeActivity) {
                            val homeActivity = arg0.mContext as HomeActivity?
                            if (homeActivity != null) {
                                homeActivity.toExit(false)
                            }
                        }
                    }
                }

                override fun showToast(showText: String?) {

                }
            })
        }

        /**
         * The status is always checked, but the OSD view is refreshed only if the item fragment is
         * visible when the callback runs.
         */
        private fun initRequestDataLambda25(arg0: HomeFragment, data: OsdInfoResData) {
            try {
                val status = data.status
                ErrorCodeUtils.getInstance().checkResultCode(status, object : ResponseStatusImp {
                    override fun gotoLoginActivity() {
                        Toast.makeText(arg0.mContext, R.string.login_guoqi, Toast.LENGTH_SHORT).show()
                        if (arg0.mContext != null && !arg0.isDestroy) {
                            if (arg0.mContext is HomeActivity) {
                                val homeActivity = arg0.mContext as HomeActivity?
                                if (homeActivity != null) {
                                    homeActivity.toExit(false)
                                }
                            }
                        }
                    }

                    override fun showToast(showText: String?) {
                        if (arg0.currentItemFragment != null && arg0.currentItemFragment!!.isVisible) {
                            arg0.currentItemFragment!!.refreshOsdViewByDatas(data.record)
                        }
                    }

                })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * OSD settings result. It refreshes the OSD only for a visible item fragment whose wallId
         * equals the response's non-empty wallid, then decides whether the OSD image can come from
         * a local file.
         */
        private fun initRequestDataLambda26(arg0: HomeFragment, data: OsdInfoSetResData) {
            try {
                LoadingDialog.closeLoading()
                if (arg0.currentItemFragment != null && arg0.currentItemFragment!!.isVisible
                    && data.record != null && !data.record!!.wallid.isNullOrEmpty()
                    && data.record!!.wallid.equals(arg0.currentItemFragment!!.wallId!!)
                ) {
                    // The picture data is read before the refresh and is checked for null
                    // separately, so the text OSD is refreshed even when no image comes with the
                    // response.
                    val osdPicDataNew = data.record!!.osdPicData
                    arg0.currentItemFragment!!.refreshOsdViewByDatas(data.record!!)
                    if (osdPicDataNew != null) {
                        val imgUrl = osdPicDataNew.imageResData?.name
                        val sizeUrl = osdPicDataNew.imageResData?.size
                        if (!imgUrl.isNullOrEmpty()) {
                            // The file name taken from the image path is stored under the
                            // "osdname" key and gives the local cache file inside the app's
                            // filesDir.
                            val imgName = FileUtil.getFileNameFromPath(imgUrl)
                            MmkvHelper.getInstance().putString("osdname", imgName)
                            val imgFile = File(AppApplication.getInstance().filesDir, imgName)
                            if (imgFile.exists()) {
                                // The cached file counts only when its length, as an Int, equals
                                // the reported size. A null size never matches, so it always leads
                                // to the download branch.
                                val fileSize = imgFile.length().toInt()
                                if (null != sizeUrl && fileSize == sizeUrl) {
                                    Log.e("OsdPicData", "${imgFile.absolutePath}=====" + "本地存在图片" + "====$imgName")
                                    // Example: reported size 2048 with a local file of 2048 bytes
                                    // shows the local file and returns. A local file of 1500 bytes
                                    // falls through to the placeholder and the download.
                                    arg0.currentItemFragment!!.showOsdImageFromFile(imgFile.absolutePath)
                                    return
                                }
                            }
                            Log.e("OsdPicData", "=====${imgName}====" + sizeUrl + "====" + imgFile.absolutePath)
                            // A placeholder from the application's osdLocalUri is shown before the
                            // image is fetched.
                            arg0.currentItemFragment!!.showOsdImageFromLocalUri(AppApplication.getApp()!!.osdLocalUri!!)
                            // runBlocking keeps the calling thread waiting until requestData16
                            // returns, which is given the target file and the expected size.
                            runBlocking {
                                arg0.requestData16(imgFile, sizeUrl)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception in this path, including a failed !! on wallId or osdLocalUri, is
                // caught and printed, so the OSD may be left only partly updated.
                e.printStackTrace()
            }
        }

        /**
         * Closes the loading dialog, then passes the image record from the network to the item
         * fragment only while that fragment is visible.
         */
        private fun initRequestDataLambda28(arg0: HomeFragment, data: OsdPicBytesResData) {
            try {
                LoadingDialog.closeLoading()
                if (arg0.currentItemFragment != null && arg0.currentItemFragment!!.isVisible) {
                    arg0.currentItemFragment!!.showOsdImageFromNet(data.record)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }
}
