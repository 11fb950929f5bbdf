/*
 * Builds and updates a signal list for a home screen: a two-level tree of groups and signals in
 * signCharAdapter, and a second list in signPicAdapter. A response for the root id rebuilds the
 * whole tree, with a default group holding its signals and empty parents for subgroups. A response
 * for any other group fills and expands that one parent in place. Text in the search box swaps the
 * tree for a flat list of name matches. Drag listeners start drag-and-drop only for selected,
 * online items and record the item in currentDragData, which the two lists share.
 */
package com.fendatra.main.home

import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.fendatra.base.fragment.BaseFragment
import com.fendatra.common.storage.MmkvHelper
import com.fendatra.main.R
import com.fendatra.main.home.adapter.SignCharAdapter
import com.fendatra.main.home.adapter.SignPicAdapter
import com.fendatra.main.home.bean.SignChildNode
import com.fendatra.main.home.bean.SignParentNode
import com.fendatra.main.home.bean.SignSearchNode
import com.fendatra.main.login.CustomTextWatcher
import com.fendatra.main.net.response.SignCommonResData
import com.fendatra.main.net.response.SignGroupResData
import com.fendatra.main.view.SearchBox
import com.fendatra.main.view.Toast
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import java.util.Observer

class HomeFragment : BaseFragment(), View.OnClickListener,Observer{

    private lateinit var box_search: SearchBox
    private lateinit var ll_sign_empty: LinearLayout
    private lateinit var tv_sign_empty: TextView
    internal lateinit var iv_sign_char: ImageView
    private lateinit var iv_sign_pic: ImageView
    private lateinit var signPicAdapter: SignPicAdapter
    private lateinit var signCharAdapter: SignCharAdapter
    /**
     * Parent nodes built from the last root response, with the default group first; the adapter
     * shows this tree when the search box is empty.
     */
    private var signGroupList: MutableList<BaseNode>? = null
    /**
     * Flat signal list used for name search and for the guard in the search watcher; it is
     * assigned outside the code shown here.
     */
    private var signCommonList: List<SignCommonResData.ItemBean2>? = null
    /**
     * The item the last drag was started for: an ItemBean2, SignChildNode or SignSearchNode, which
     * is why it is typed Any.
     */
    private var currentDragData: Any? = null


    internal fun handleSignGroupDataResult(signGroupResData: SignGroupResData) {
        try {
            // The root id selects a full rebuild; any other group id fills just that group. A null
            // anywhere on the record!!.item!! chain throws, and the catch at the end leaves both
            // lists unchanged.
            if ("RT_SIGNAL.ROOT.ID" == signGroupResData.record!!.item!!.groupid) {//默认分组数据
                signGroupList = ArrayList()
                val groupNodeList: MutableList<BaseNode> = ArrayList()
                if(signGroupResData.record!!.item!!.itemListData!=null && signGroupResData.record!!.item!!.itemListData!!.list!=null) {
                    for (item in signGroupResData.record!!.item!!.itemListData!!.list!!) {
                        // Each child stores the response's group id as its last argument and
                        // starts with both flags false.
                        val signChildNode = SignChildNode(
                            item.oid, item.matrixInport,
                            item.name, false, false, R.drawable.sign_null,
                            item.output, item.online, signGroupResData.record!!.item!!.groupid!!
                        )
                        // Items whose model is "DIST" never enter the tree.
                        if ("DIST" != item.model) {
                            groupNodeList.add(signChildNode)
                        }
                    }
                }

                // The default parent is added before the subgroups, so it is always index 0 of
                // signGroupList.
                val signChildParentNode = SignParentNode(
                    groupNodeList, mContext.resources.getString(R.string.default_group), "RT_SIGNAL.ROOT.ID"
                )
                signGroupList!!.add(signChildParentNode)

                if(signGroupResData.record!!.item!!.groupListData!=null && signGroupResData.record!!.item!!.groupListData!!.list!=null) {
                    // Subgroups start with empty child lists; their children only arrive through a
                    // later non-root response.
                    for (item in signGroupResData.record!!.item!!.groupListData!!.list!!) {
                        val signParentNode =
                            SignParentNode(ArrayList(),item.name!!, item.oid)
                        signGroupList!!.add(signParentNode)
                    }
                }

                // The search is re-applied after each rebuild. Matching is a case-sensitive
                // substring test on the name, so "Cam" matches "Cam2" but not "cam2". The new tree
                // is stored but not shown while text is present.
                val searchSign = box_search.text.trim()
                if (!TextUtils.isEmpty(searchSign)) {
                    val searchNodes: MutableList<BaseNode> = ArrayList()
                    for (item in signCommonList!!) {
                        if (item.name!!.contains(searchSign.toString())) {
                            val signSearchNode = SignSearchNode(
                                item.oid, item.matrixInport,
                                item.name, false, false, R.drawable.sign_null,
                                item.output, item.online
                            )
                            searchNodes.add(signSearchNode)
                        }
                    }
                    signCharAdapter.setList(searchNodes)
                    checkSignEmptyView(iv_sign_char, true)
                } else {
                    signCharAdapter.setList(signGroupList)
                    checkSignEmptyView(iv_sign_char, false)
                }
            } else {
                // A non-root response carries one group's items; these children use the plan0
                // drawable instead of sign_null.
                if(signGroupResData.record!!.item!!.itemListData!=null && signGroupResData.record!!.item!!.itemListData!!.list!=null) {
                    val groupNodeList: MutableList<BaseNode> = ArrayList()
                    for (item in signGroupResData.record!!.item!!.itemListData!!.list!!) {
                        val childNode = SignChildNode(
                            item.oid, item.matrixInport,
                            item.name, false, false, R.drawable.plan0,
                            item.output, item.online, signGroupResData.record!!.item!!.groupid!!
                        )
                        if ("DIST" != item.model)
                            groupNodeList.add(childNode)
                    }

                    var groupParentNode: SignParentNode? = null
                    var groupIndex = 0

                    // Looks up the matching parent's flat position in the rows currently shown. If
                    // no SignParentNode matches, for example while search nodes are displayed,
                    // nothing is updated.
                    for ((index ,item) in signCharAdapter.data.withIndex() ) {
                        if (item is SignParentNode && item.groupId == signGroupResData.record!!.item!!.groupid) {
                            groupParentNode = item
                            groupIndex = index
                            break
                        }
                    }

                    if (groupParentNode != null) {
                        // Children are replaced before the expand call at the parent's position,
                        // and notifyItemChanged then redraws the parent row itself.
                        signCharAdapter.nodeReplaceChildData(groupParentNode, groupNodeList)
                        signCharAdapter.expandOrCollapse(groupIndex,true,true, SignCharAdapter.EXPAND_COLLAPSE_PAYLOAD)
                        signCharAdapter.notifyItemChanged(groupIndex)
                        checkSignEmptyView(iv_sign_char,false)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * v chooses which adapter is checked. The empty view appears only when that icon is selected
     * and its adapter has no rows. For example, if iv_sign_char is selected and a search yields 0
     * nodes, no_search_data is shown; otherwise the view is hidden.
     */
    private fun checkSignEmptyView(v: ImageView, isSearch: Boolean) {
        if (v == iv_sign_pic) {
            if (v.isSelected && (signPicAdapter.data == null || signPicAdapter.data.isEmpty())) {
                showSignEmptyText(isSearch)
            } else {
                ll_sign_empty.visibility = View.GONE
            }
        } else {
            if (v.isSelected && (signCharAdapter.data == null || signCharAdapter.data.isEmpty())) {
                showSignEmptyText(isSearch)
            } else {
                ll_sign_empty.visibility = View.GONE
            }
        }
    }

    private fun showSignEmptyText(search: Boolean) {
        ll_sign_empty.visibility = View.VISIBLE
        if (search) {
            tv_sign_empty.text = mContext.resources.getString(R.string.no_search_data)
        } else {
            tv_sign_empty.text = mContext.resources.getString(R.string.no_sign_data)
        }
    }

    private fun handleSignListListener() {
        // Only selected items can be dragged; an unselected item is ignored without any message,
        // and an offline one only shows a toast.
        signPicAdapter.setOnDragListener(object : SignPicAdapter.OnDragListener {
            override fun onItemDrag(adapter: SignPicAdapter, view: View, position: Int) {
                val temp = adapter.data.get(position) as SignCommonResData.ItemBean2
                if (temp.isSelected == true) {
                    if (temp.online!!) {
                        currentDragData = temp
                        val shadow = View.DragShadowBuilder(view)
                        // The drag carries no clip data and no local state, so a drop handler can
                        // reach the dragged item only through currentDragData.
                        ViewCompat.startDragAndDrop(view, null, shadow, null, 0)
                    } else {
                        Toast.showToast(
                            mContext,
                            mContext.resources.getString(R.string.no_signal_towall)
                        )
                    }
                }
            }
        })

        signCharAdapter.setOnDragListener(object : SignCharAdapter.OnDragListener {
            override fun onItemClick(
                adapter: BaseNodeAdapter?,
                view: View,
                position: Int
            ) {
                // Rows of view type 1 are treated as SignParentNode.
                if (adapter != null && adapter.getItemViewType(position) == 1) {
                    val parentNode: SignParentNode =
                        adapter.data.get(position) as SignParentNode
                    // The root group's children come with the root response, so its row toggles at
                    // once. Other groups request their data only when collapsed. Nothing expands
                    // here; the non-root branch of handleSignGroupDataResult is where a group's
                    // children are filled and expanded.
                    if (parentNode.groupId ==
                        "RT_SIGNAL.ROOT.ID") {
                        signCharAdapter.expandOrCollapse(
                            position,
                            true,
                            true,
                            SignCharAdapter.EXPAND_COLLAPSE_PAYLOAD
                        )
                        signCharAdapter.notifyItemChanged(position)
                    } else {
                        if (!parentNode.isExpanded) {
                            //未展开时先请求该分组内的信号数据
                            requestGroupSignData(parentNode.groupId)
                        } else {
                            // The group is already expanded, so expandOrCollapse collapses it
                            // without requesting its data again.
                            signCharAdapter.expandOrCollapse(
                                position,
                                true,
                                true,
                                SignCharAdapter.EXPAND_COLLAPSE_PAYLOAD
                            )
                            signCharAdapter.notifyItemChanged(position)
                        }
                    }
                }
            }

            override fun onItemDrag(
                adapter: BaseNodeAdapter?,
                view: View,
                position: Int
            ) {
                if (adapter == null) {
                    return
                }
                // View type 2 rows are SignChildNode and type 3 rows are SignSearchNode. Both
                // follow the same selected-and-online rule before a drag starts.
                if (adapter.getItemViewType(position) == 2) {
                    val item: SignChildNode =
                        adapter.data.get(position) as SignChildNode
                    if (item.isSelect!!) {
                        if (item.online!!) {
                            currentDragData = item
                            val shadow = View.DragShadowBuilder(view)
                            ViewCompat.startDragAndDrop(view, null, shadow, null, 0)
                        } else {
                            Toast.showToast(
                                mContext,
                                mContext.resources.getString(R.string.no_signal_towall)
                            )
                        }
                    }
                } else if (adapter.getItemViewType(position) == 3) {
                    val item: SignSearchNode =
                        adapter.data.get(position) as SignSearchNode
                    if (item.isSelect!!) {
                        if (item.online!!) {
                            currentDragData = item
                            val shadow = View.DragShadowBuilder(view)
                            ViewCompat.startDragAndDrop(view, null, shadow, null, 0)
                        } else {
                            Toast.showToast(
                                mContext,
                                mContext.resources.getString(R.string.no_signal_towall)
                            )
                        }
                    }
                }
            }
        })

        box_search.addTextWatcher(
            object : CustomTextWatcher() {
                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Text changes within 1000 ms after the stored "changLanguageTime" are
                    // ignored. For example, stored 5,000 and now 5,400 gives 400 < 1000, so the
                    // change is skipped. The default of -1 never suppresses.
                    val lanuageTime = MmkvHelper.getInstance().getLong("changLanguageTime",-1)
                    if(lanuageTime>0 && System.currentTimeMillis() - lanuageTime <1000){
                        return
                    }

                    // Both tabs require a non-empty signCommonList and show a toast otherwise. The
                    // picture tab filters through filterCommonSign and the other tab through
                    // filterGroupSign.
                    if (iv_sign_pic.isSelected) {
                        if(signCommonList == null || signCommonList!!.isEmpty()){
                            Toast.showToast(mContext, mContext.resources.getString(R.string.no_search_data_provider))
                            return
                        }
                        filterCommonSign(s)
                    } else {
                        if (signCommonList == null || signCommonList!!.isEmpty()) {
                            Toast.showToast(
                                mContext,
                                mContext.resources.getString(R.string.no_search_data_provider)
                            )
                            return
                        }

                        filterGroupSign(s)
                    }
                }

                override fun afterTextChanged(s: Editable) {

                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

            }
        )

    }

}
