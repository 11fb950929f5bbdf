/*
 * HomeFragment builds nested request objects (item inside record inside data) and sends them
 * through AppApplication.netWork. It also applies close and move notifications from the server to
 * the signal tree in signCharAdapter. In that adapter's flat data list, an expanded parent node's
 * children sit directly after it, so each edit changes both the parent's child list and the flat
 * list, then redraws. EchoHandler takes EchoData messages and puts the picture bytes into every
 * place showing the same oid: drag views in the current item fragment, visible rows of the picture
 * list, and the preview image.
 */
package com.fendatra.main.home

import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fendatra.base.fragment.BaseFragment
import com.fendatra.main.AppApplication
import com.fendatra.main.R
import com.fendatra.main.home.adapter.SignCharAdapter
import com.fendatra.main.home.adapter.SignPicAdapter
import com.fendatra.main.home.bean.EchoData
import com.fendatra.main.home.bean.SignChildNode
import com.fendatra.main.home.bean.SignParentNode
import com.fendatra.main.home.view.ScreeFrameLayout
import com.fendatra.main.net.config.Command
import com.fendatra.main.net.config.ResType
import com.fendatra.main.net.message.CloseSignMsg
import com.fendatra.main.net.message.MoveSignMsg
import com.fendatra.main.net.response.OsdTypeFaceResData
import com.fendatra.main.net.response.SignCommonResData
import com.fendatra.main.net.response.WallCommonResData
import com.fendatra.main.net.resquest.AbsRequest
import com.fendatra.main.net.resquest.ControlCameraReqData
import com.fendatra.main.net.resquest.EnumAllResReqData
import com.fendatra.main.net.resquest.EnumGroupResReqData
import com.fendatra.main.net.resquest.OsdPicByteReqData
import com.fendatra.main.view.LoadingDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.chad.library.adapter.base.entity.node.BaseNode
import java.util.Observer

class HomeFragment : BaseFragment(), View.OnClickListener, Observer {

    /**
     * EchoHandler paints big images into this fragment's view only while it is visible and its
     * view is initialized.
     */
    var currentItemFragment: HomeItemFragment? = null
    /**
     * Gates only the big-image echo; the picture list and the preview are updated whatever this
     * holds.
     */
    var isOpenEcho : Boolean = true
    var firstVisibleIndex: Int = 0  //回显图时开始显示的索引
    /**
     * Both indices are overwritten from the layout manager on every echo while the picture list is
     * non-empty; -1 means no visible row and skips the list update.
     */
    var lastVisibleIndex: Int = 0
    /**
     * Its selected state switches the preview echo on; EchoHandler checks isInitialized first
     * because a message can arrive before this is assigned.
     */
    private lateinit var iv_sign_char: ImageView
    /**
     * Its tag holds the oid of the signal being previewed, and the echo only loads bytes whose oid
     * equals that tag.
     */
    private lateinit var iv_previewing_content: ImageView


    /**
     * Its data list is the flattened tree that the close and move handlers edit in place, so
     * removals change what is shown.
     */
    private lateinit var signCharAdapter: SignCharAdapter
    private lateinit var signPicAdapter: SignPicAdapter

    /**
     * Its layout manager is cast to LinearLayoutManager in EchoHandler, so it must be one.
     */
    private lateinit var rv_signPic : RecyclerView

    /** 获取所有基本资源 */
    private fun requestAllResData(rt: String, detail: String? = null) {
        val data = EnumAllResReqData()
        val record = EnumAllResReqData.RecordBean()
        val item = EnumAllResReqData.ItemBean()
        item.detail = detail
        // Only RT_MODE requests set pad to "true"; every other type leaves pad unset, while detail
        // is passed through even when null.
        if (rt == ResType.RT_MODE) { item.pad = ("true") }
        item.type = rt
        record.item = item
        data.record = record

        // The same command is given to AbsRequest and as the second argument of sendRequest.
        val req = AbsRequest(Command.COMMAND_ENUM_ALL_BASE_RESOURCE, data)
        AppApplication.netWork.sendRequest(req, Command.COMMAND_ENUM_ALL_BASE_RESOURCE);
    }

    /** 服务端-信号源-组播相关接口 */
    private fun requestGroupSignData(groupId: String? = "") {
        val req_data = EnumGroupResReqData()
        val record = EnumGroupResReqData.RecordBean()

        val item = EnumGroupResReqData.ItemBean()
        item.detail = "false"
        item.type = ResType.RT_GROUP

        // TextUtils.isEmpty treats null and "" alike, so both the default and a null id enumerate
        // from the root group; the two branches differ only in groupid.
        if (TextUtils.isEmpty(groupId)){
            // handleCloseSignMsg compares against this same root id string.
            item.groupid = "RT_SIGNAL.ROOT.ID"
            /** 获取全部的信号源组*/
            record.item = item
            req_data.record = record
            val req = AbsRequest(Command.COMMAND_ENUM_BASE_RESOURCE_BY_GROUP, req_data)
            AppApplication.netWork.sendRequest(req, Command.COMMAND_ENUM_BASE_RESOURCE_BY_GROUP);
        }else{
            item.groupid = groupId
            record.item = item
            req_data.record = record
            val req = AbsRequest(Command.COMMAND_ENUM_BASE_RESOURCE_BY_GROUP, req_data)
            AppApplication.netWork.sendRequest(req, Command.COMMAND_ENUM_BASE_RESOURCE_BY_GROUP);
        }
    }

    /** 服务端-云台控制 */
    private fun requestCameraControl(action: String, videoId: String, speed: Int, isStop: Boolean = false) {
        val ptzReqData = ControlCameraReqData()
        val record = ControlCameraReqData.RecordBean()
        record.action = (action)
        record.handle = (videoId)
        record.speed = (speed)
        // isStop defaults to false, so a caller must pass true to set stop.
        record.stop = (isStop)
        ptzReqData.record = record

        val req = AbsRequest(Command.COMMAND_PTZCONTROL, ptzReqData)
        AppApplication.netWork.sendRequest(req,Command.COMMAND_PTZCONTROL);
    }

    /** 信号删除通知 */
    private fun handleCloseSignMsg(result: CloseSignMsg){
        val record = result.record
        val itemData = record?.itemData
        var groupid = result.record?.groupid
        // Without itemData nothing happens; otherwise the full signal list is requested again
        // before the local tree is edited.
        if (itemData != null) {
            requestAllResData(ResType.RT_SIGNAL)
        } else {
            return
        }
        val mTreeNodes: MutableList<BaseNode> = signCharAdapter.data
        var groupNode: SignParentNode? = null
        var position = 0
        // Only a null or empty groupid returns here; the empty if body lets every other id go on.
        if (!TextUtils.isEmpty(groupid)){
        }else{
            return
        }
        // position counts nodes before the match, so it ends as the parent's index in the flat
        // list; with no match groupNode stays null and nothing is removed.
        for (node in mTreeNodes) {
            if (node is SignParentNode && groupid == (node).mGroupId) {
                groupNode = node
                break
            }
            position++
        }
        if (groupNode != null) {
            val mChild = groupNode.childNode
            // The root group drops the child whether expanded or not; any other group changes only
            // when expanded, so a collapsed non-root group keeps the child.
            if (groupNode.mGroupId == "RT_SIGNAL.ROOT.ID") {
                var index = 0
                loop@ for (sign in mChild) {
                    // index is a 1-based count of visited children, non-sign children included, so
                    // index - 1 is the child's place in mChild.
                    index++
                    if (sign is SignChildNode) {
                        val signName = sign.oid
                        if (signName == itemData.oid) {
                            if (groupNode.isExpanded) {
                                position++
                                mTreeNodes.removeAt(position + index -1)
                                mChild.removeAt(index -1)
                                signCharAdapter.notifyDataSetChanged()
                                break@loop
                            } else {
                                // A collapsed group's children are not in the flat list, so only
                                // the child list changes and no redraw is needed.
                                mChild.removeAt(index -1)
                                break@loop
                            }
                        }
                    }
                }
            } else {
                if (groupNode.isExpanded) {
                    var index = 0
                    broke@ for (sign in mChild) {
                        index++
                        if (sign is SignChildNode) {
                            val signName = sign.oid
                            if (signName == itemData.oid) {
                                position++
                                mTreeNodes.removeAt(position + index -1)
                                mChild.removeAt(index -1)
                                signCharAdapter.notifyDataSetChanged()
                                break@broke
                            }
                        }
                    }
                }
            }
        }
    }

    /** 信号移动通知 */
    private fun handleMoveSignMsg(result: MoveSignMsg,) {
        val currentoid = result.record?.itemData
        // record is asserted non-null here, so a message without a record throws.
        val oldgid = result.record!!.groupid
        val newgid = result.record!!.newgroupid
        val mTreeNodes: MutableList<BaseNode> = signCharAdapter.data
        var position2 = 0 //目标组位置
        var position1 = 0//源组位置
        var parentNode1: SignParentNode? = null //源组
        var parentNode2: SignParentNode? = null // 目标组
        if (!TextUtils.isEmpty(newgid) && !TextUtils.isEmpty(oldgid)) {
            var position = -1
            // position starts at -1 and is incremented first, so it always equals the current
            // node's index.
            for (node in mTreeNodes) {
                position++
                if (node is SignParentNode) {
                    // Because of else-if, a node matching oldgid is never taken as target; when
                    // oldgid equals newgid, parentNode2 stays null and nothing moves.
                    if (oldgid == node.mGroupId) {
                        parentNode1 = node
                        position1 = position
                    } else if (newgid == node.mGroupId) {
                        parentNode2 = node
                        position2 = position
                    }
                    // The move runs once, at whichever of the two parent nodes comes later in the
                    // list, since both must have been found.
                    if (parentNode1 == null || parentNode2 == null) {
                        continue
                    }
                    val mChild1 = parentNode1!!.childNode

                    var signChild1: SignChildNode? = null
                    var p1 = 0
                    broke@ for (child1 in mChild1) {
                        if (child1 is SignChildNode) {
                            signChild1 = child1
                            // p1 is not incremented on a match, so it stays the sign's index in
                            // mChild1; currentoid is asserted non-null here.
                            if (signChild1.oid == currentoid!!.oid) {

                                break@broke
                            }
                        }
                        p1++
                    }
                    // Sign not found in the source group
                    if (p1 == mChild1.size) {
                        p1 = 0
                        signChild1 = null
                        break
                    }
                    // The sign leaves the source, takes the new group id and is inserted first in
                    // the target's child list.
                    mChild1.removeAt(p1)
                    signChild1!!.groupId = newgid!!
                    parentNode2!!.mChildNode.add(0, signChild1)
                    if (parentNode1!!.isExpanded) {
                        // An expanded source shows the sign at row position1 + 1 + p1: source at 2
                        // with p1 = 1 removes row 4.
                        mTreeNodes.removeAt(p1 + position1 + 1)
                    }
                    if (parentNode2!!.isExpanded) {
                        // When the source group lies below the target or is collapsed, no row above
                        // the target was removed, so the moved sign goes just after the target row;
                        // when an expanded source lies above, the removal already shifted the target
                        // row up one, so position2 now lands directly after it.
                        if (position1 > position2 || !parentNode1!!.isExpanded) {
                            mTreeNodes.add(position2 + 1, signChild1)
                        } else {
                            // Example: expanded source at 0, target at position2 = 3; the removal
                            // moves the target to 2, so inserting at 3 puts the sign first under
                            // it.
                            mTreeNodes.add(position2, signChild1)
                        }
                    }
                    // A full redraw covers rows removed and added at two places; the break ends
                    // the scan after one move.
                    signCharAdapter.notifyDataSetChanged()
                    break
                }
            }
        }
    }


    /**获取图片的字节流文件 */
    fun getOsdPicByteData(fileName: String?, wallId: String?) {
        // A null or empty file name returns before the loading dialog or any request.
        if (fileName.isNullOrEmpty()) {
            return
        }
        LoadingDialog.showLoading(mContext, layoutInflater, mContext.resources.getString(R.string.processing), 10000)
        val data  = OsdPicByteReqData()
        val record = OsdPicByteReqData.OsdPicByteRecordData()
        // wallId is sent as given, null included.
        record.wallid = wallId
        record.uri = fileName
        data.record = record
        val req = AbsRequest(Command.COMMAND_GET_DEVICE_IMAGE_DATA, data)
        AppApplication.netWork.sendRequest(req, Command.COMMAND_GET_DEVICE_IMAGE_DATA);
    }

    /**获取所有窗口信息*/
    fun getWallList(): ArrayList<WallCommonResData.ItemBean2>? {
        // The isInitialized check returns null instead of throwing when mWallList has not yet been
        // assigned.
        return if (this::mWallList.isInitialized) {
            mWallList
        } else {
            null
        }
    }

    /**回显图片 */
    inner class EchoHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Messages without obj are ignored; any other obj must be EchoData or the cast throws.
            if (msg.obj != null) {
                val data = msg.obj as EchoData

                // 回显bigImage
                if (isOpenEcho) {
                    if (currentItemFragment != null && currentItemFragment!!.isVisible && currentItemFragment!!.isViewInitialized) {
                        val currentView = currentItemFragment!!.mview
                        // Only direct children are checked, and every NewDragScaleView whose
                        // signalId matches gets the image, so several windows of one signal all
                        // update.
                        if (currentView is ScreeFrameLayout && currentView.childCount > 0) {
                            val childViews = currentView.children
                            for (view in childViews) {
                                if (view is NewDragScaleView) {
                                    if (view.signalId == data.oid) {
                                        // The view's current drawable is the placeholder while the
                                        // bytes load; disk caching is off and the memory cache
                                        // stays on.
                                        Glide.with(mContext).load(data.picByteArr).dontAnimate()
                                            .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(false)
                                            .placeholder(view.contentRes.drawable).into(view.contentRes)
                                    }
                                }
                            }
                        }
                    }
                }

                // 回显图片列表
                if (signPicAdapter.data.isNotEmpty()) {
                    // Only visible rows are updated; rows off screen keep their old picData.
                    val rvManager = rv_signPic.layoutManager as LinearLayoutManager
                    firstVisibleIndex = rvManager.findFirstVisibleItemPosition()
                    lastVisibleIndex = rvManager.findLastVisibleItemPosition()

                    if (firstVisibleIndex != -1 && lastVisibleIndex != -1) {
                        for (i in firstVisibleIndex..lastVisibleIndex) {
                            // Visible positions at or past the data size are skipped.
                            if (i < signPicAdapter.data.size) {
                                val item = signPicAdapter.data[i] as SignCommonResData.ItemBean2
                                if (item.oid == data.oid) {//对应点位
                                    // The bytes are stored on the item, so notifyItemChanged
                                    // rebinds the row with them.
                                    item.picData = data.picByteArr
                                    signPicAdapter.notifyItemChanged(i)
                                }
                            }
                        }
                    }
                }

                // 回显图片预览
                if (this@HomeFragment::iv_sign_char.isInitialized && this@HomeFragment::iv_previewing_content.isInitialized && iv_sign_char.isSelected) {
                    if (iv_previewing_content.tag == data.oid) {
                        Glide.with(mContext).load(data.picByteArr).dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(false)
                            .placeholder(iv_previewing_content.drawable).into(iv_previewing_content)
                    }
                }
            }
        }
    }

    private fun onOsdTypeFaceData(data: OsdTypeFaceResData) {
    }


    /**
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the current page reach the resumed state;
     * count and pages come straight from fragments.
     */
    inner class FragmentPagerAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount() = fragments.size

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        /**
         * Returning POSITION_NONE for every item makes notifyDataSetChanged remove and rebuild all
         * pages instead of keeping existing ones.
         */
        override fun getItemPosition(any: Any): Int {
            return POSITION_NONE
        }

    }

}
