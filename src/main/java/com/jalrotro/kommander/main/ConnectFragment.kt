/*
 * Shows saved servers in a four-column grid whose first cell is an "add server" entry, and sends
 * taps either to a login screen or to a direct login. Because of that cell, adapter positions are
 * one higher than list indexes. A direct login shows a loading dialog while the login stream runs.
 * On success it stores the server's object and opens the activity chosen for that server. A result
 * from the login screen comes back through onActivityResult and reaches the same jumpActivity
 * path.
 */
package com.jalrotro.kommander.main

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fendatra.base.fragment.BaseFragment
import com.github.solon_foot.TLog
import com.jalrotro.kommander.KommanderMgr
import com.jalrotro.kommander.R
import com.jalrotro.kommander.activity.KomanderLoginActivity
import com.jalrotro.kommander.activity.helper.ToolbarHelper
import com.jalrotro.kommander.model.KServer
import com.jalrotro.kommander.model.KommanderError
import com.jalrotro.kommander.utils.DataHelper
import com.jalrotro.kommander.utils.UiHelper
import com.jalrotro.kommander.widget.LoadingDialog
import com.jalrotro.kommander.widget.Toast
import com.jalrotro.kommander.widget.WakeOnLanDialog
import java.io.Closeable

open class ConnectFragment : BaseFragment() {
    lateinit var mAdapter: MyAdapter
    lateinit var mRecyclerView: RecyclerView
    lateinit var btnWol: Button
    /**
     * Request code that onActivityResult matches to recognise a result from the login screen.
     */
    private val CODE_REQUEST_LOGIN = 101

    override fun getLayoutId(): Int = com.fendatra.screencontrol.R.layout.fragment_connect

    override fun initView() {
        mRecyclerView = mview.findViewById(R.id.recycle_view) as RecyclerView
        btnWol = mview.findViewById(R.id.btn_wol) as Button

        val layoutManager = GridLayoutManager(mContext, 4)
        mRecyclerView.layoutManager = layoutManager
        mRecyclerView.setHasFixedSize(true)
        // The adapter starts from the manager's current list; jumpActivity later swaps in a fresh
        // list with setNewData.
        val serverList = KommanderMgr.get().serverList
        mAdapter = MyAdapter(serverList)
        mRecyclerView.adapter = mAdapter
    }

    override fun initData() {
        btnWol.setOnClickListener { wakeOnLan() }
        mAdapter.addOnOperateListener(object : OnItemOperateListener {

            override fun onLongClick(position: Int) {
                // Every flag is cleared first so one server at most shows its delete icon;
                // position - 1 turns the adapter position into a list index, so a long press on
                // cell 3 marks data[2].
                for (server in mAdapter.data) {
                    server.isShowDeleteIcon = false
                }
                mAdapter.data[position - 1]?.isShowDeleteIcon = true
                mAdapter.notifyDataSetChanged()
            }

            override fun onClick(position: Int, view: View) {
                if (!UiHelper.canClick(view)) return
                // The first cell is the "add server" entry
                if (position == 0) {
                    // With no saved servers the login screen opens blank; otherwise it is
                    // prefilled with the first saved server's ip and username.
                    if (mAdapter.data.isEmpty()) {
                        enterLoginWithIp(null,null)
                    } else {
                        val item = mAdapter.getItem(0)
                        enterLoginWithIp(item!!.ip, item.username)
                    }
                } else {
                    // Cell n maps to list item n - 1, so cell 1 logs into data[0].
                    val item = mAdapter.getItem(position - 1)
                    login(item!!)
                }
            }

            override fun onDelete(position: Int, view: View) {
                if (!UiHelper.canClick(view)) return
                // The list is saved through the manager before the grid is refreshed, so the
                // stored list matches what is shown.
                mAdapter.data.removeAt(position - 1)
                KommanderMgr.get().saveServerList(mAdapter.data)
                mAdapter.notifyDataSetChanged()
            }
        })
    }

    open fun jumpActivity(server: KServer) {
        // Records the server with the manager and reloads the adapter from the manager's list
        // before launching; if loadClassByServer returns null, no activity starts.
        KommanderMgr.get().updateServer(server)
        mAdapter.setNewData(KommanderMgr.get().serverList)
        val intent = ToolbarHelper.loadClassByServer(mContext, server) ?: return
        startActivity(intent)
    }

    fun login(kServer: KServer) {
        val dialog = LoadingDialog(mContext)
        dialog.show()

        // The dialog is shown before subscribing, and the success, error and completion handlers
        // each dismiss it.
        val disposable = ToolbarHelper.login(kServer, mContext)
                .subscribe({
                    dialog.dismiss()
                    val server = it.get()
                    DataHelper.set(server.getObj<Closeable>())
                    jumpActivity(server)
                }, {
                    dialog.dismiss()
                    if (it is KommanderError) {
                        // Error code -4 ends quietly with no toast; code 1 also opens the login
                        // screen prefilled with this server's ip and username, and the toast is
                        // still shown afterwards.
                        if (it.code == -4) return@subscribe
                        if (it.code == 1) {
                            enterLoginWithIp(kServer.ip, kServer.username)
                        }
                    }
                    Toast.show(KommanderError.valueOf(it))
                    it.printStackTrace()
                }, {
                    dialog.dismiss()
                })
        // Dismissing the dialog, whether from a handler or by the user, disposes the login
        // subscription if it is still active.
        dialog.setOnDismissListener {
            if (!disposable.isDisposed) disposable.dispose()
        }
    }

    fun wakeOnLan() {
        WakeOnLanDialog(mContext).show()
    }

    fun enterLoginWithIp(ip: String?, username: String?) {
        TLog.e(ip)
        val intent = Intent(mContext, KomanderLoginActivity::class.java)
        // Username is added only with a non-null ip, so a blank login screen gets neither.
        if (ip != null) {
            intent.putExtra("ip", ip)
            intent.putExtra("username", username)
        }
        // The host activity's modeType is passed on only when non-zero; activity!! throws if the
        // fragment is detached.
        val modeType = activity!!.intent.getIntExtra("modeType", 0)
        if (modeType != 0) {
            intent.putExtra("modeType", modeType)
        }
        startActivityForResult(intent, CODE_REQUEST_LOGIN)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Non-OK results return before super is called.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            CODE_REQUEST_LOGIN -> {
                // The server comes from the manager, not from the result intent.
                val server = KommanderMgr.get().server
                jumpActivity(server)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
