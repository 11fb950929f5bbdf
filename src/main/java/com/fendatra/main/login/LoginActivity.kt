/*
 * The login screen's flow: login checks the inputs and the saved server address, then either sends
 * the login request at once or starts the socket service and waits for the connectState result.
 * Replies arrive on the loginInResData channel and go to onLoginRes. On success it sets the
 * message and echo ports, starts those sockets and the heartbeat, stores the account and opens the
 * main screen. Saved accounts come from MMKV and fill a dropdown where they can be picked or
 * deleted.
 */
package com.fendatra.main.login

import android.content.Intent
import android.text.InputType
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.widget.EditText
import android.widget.TextView
import com.fendatra.common.bean.AccountBean
import com.fendatra.common.livedatabus.LiveDatabus
import com.fendatra.common.storage.MmkvHelper
import com.fendatra.main.AppApplication
import com.fendatra.main.R
import com.fendatra.main.SocketService
import com.fendatra.main.config.ApiConfig
import com.fendatra.main.net.config.Command
import com.fendatra.main.net.response.LoginInResData
import com.fendatra.main.net.resquest.AbsRequest
import com.fendatra.main.net.resquest.LoginReqData
import com.fendatra.main.util.ErrorCodeUtils
import com.fendatra.main.view.InputBox
import com.fendatra.main.view.Toast
import com.fendatra.skinlibrary.base.SkinActivity
import com.jalrotro.kommander.main.MainActivity

/**
 * 登录界面：账号密码登录，已保存账号的下拉选择与删除，服务器设置入口
 */
class LoginActivity : SkinActivity() {
    /**
     * Input boxes whose inner EditTexts are taken out in initView.
     */
    lateinit var accountBox: InputBox
    lateinit var passwordBox: InputBox
    lateinit var accountInput: EditText
    lateinit var passwordInput: EditText
    lateinit var rv_account: RecyclerView
    lateinit var btn_login: TextView
    lateinit var accountAdapter: AccountAdapter
    /**
     * Saved accounts, loaded in initView and handed to the adapter; pick and delete actions index
     * into this list by adapter position.
     */
    private var accountList: ArrayList<AccountBean> = arrayListOf()
    //等待连接成功后发送登录
    private var waitConnect = false

    override fun getLayoutId(): Int = R.layout.activity_login

    override fun initView() {
        accountBox = findViewById(R.id.box_account)
        passwordBox = findViewById(R.id.box_password)
        accountInput = accountBox.inputView
        passwordInput = passwordBox.inputView
        // Masks the password while keeping plain text input.
        passwordInput.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        rv_account = findViewById(R.id.rv_account)
        btn_login = findViewById(R.id.btn_login)
        btn_login.isSelected = true

        // Loaded from MMKV under ACCOUNT_LIST.
        accountList = MmkvHelper.getInstance().getInfoList(ACCOUNT_LIST)
        accountAdapter = AccountAdapter(R.layout.item_account, accountList)
        rv_account.layoutManager = LinearLayoutManager(mContext)
        rv_account.adapter = accountAdapter

        // The last successful login is prefilled, password included.
        val last = MmkvHelper.getInstance().getLastAccount(LAST_ACCOUNT)
        if (last != null) {
            accountInput.setText(last.account)
            passwordInput.setText(last.password)
        }
    }

    override fun initData() {
        LiveDatabus.getInstance().with("connectState", Boolean::class.java).observe(this, Observer {
            // Connection results that arrive while no login is waiting are ignored. The flag is
            // cleared, so one result triggers at most one login.
            if (!waitConnect) return@Observer
            waitConnect = false
            // Compared with true, so a null value counts as failure.
            if (it == true) {
                sendLogin()
            } else {
                Toast.showToast(mContext, getString(R.string.connect_fail))
            }
        })
        // Because the bus is not sticky, only replies that arrive after this subscription reach
        // onLoginRes.
        LiveDatabus.getInstance().with("loginInResData", LoginInResData::class.java).observe(this, Observer {
            onLoginRes(it)
        })
    }

    override fun initListener() {
        accountBox.mostRightImg.setOnClickListener {
            // Toggles the dropdown, but an empty list keeps it hidden.
            rv_account.visibility = if (rv_account.visibility == View.VISIBLE || accountList.isEmpty()) View.GONE else View.VISIBLE
        }
        accountAdapter.setOnAccountListener(object : AccountAdapter.AccountListener {
            override fun onViewClick(position: Int, type: Int) {
                val bean = accountList[position]
                if (type == AccountAdapter.ITEM_SELECT) {
                    accountInput.setText(bean.account)
                    passwordInput.setText(bean.password)
                    rv_account.visibility = View.GONE
                } else if (type == AccountAdapter.ITEM_DELETE) {
                    // Removed from storage first, then from the list on screen.
                    MmkvHelper.getInstance().removeInfo(ACCOUNT_LIST, bean)
                    accountAdapter.removeAt(position)
                    if (accountList.isEmpty()) rv_account.visibility = View.GONE
                }
            }
        })
        findViewById<View>(R.id.tv_setting).setOnClickListener {
            mStartActivity(SettingIpActivity::class.java)
        }
        btn_login.setOnClickListener { login() }
    }

    private fun login() {
        // The account is trimmed before the check while the password is not, so a password made of
        // spaces passes.
        if (TextUtils.isEmpty(accountInput.text.trim())) {
            Toast.showToast(mContext, getString(R.string.please_input_account))
            return
        }
        if (TextUtils.isEmpty(passwordInput.text)) {
            Toast.showToast(mContext, getString(R.string.please_input_password))
            return
        }
        val ip = MmkvHelper.getInstance().getMmkv().decodeString("ip", "")
        // isEmpty is also true for null, so past this check ip holds text.
        if (TextUtils.isEmpty(ip)) {
            Toast.showToast(mContext, getString(R.string.please_input_ip))
            mStartActivity(SettingIpActivity::class.java)
            return
        }
        ApiConfig.TCP_IP = ip!!
        // Falls back to 21750 when no port was saved.
        ApiConfig.TCP_MAIN_PORT = MmkvHelper.getInstance().getMmkv().decodeInt("port", 21750)
        // A running, connected service gets the request straight away; otherwise the connectState
        // observer sends it later.
        if (SocketService.serviceIsRunning && SocketService.isConnected) {
            sendLogin()
        } else {
            waitConnect = true
            AppApplication.netWork.startMainService()
        }
    }

    private fun sendLogin() {
        val record = LoginReqData.RecordBean()
        // Trimmed the same way as the check in login, so the value that was validated is the value
        // that is sent.
        record.account = accountInput.text.trim().toString()
        record.password = passwordInput.text.toString()
        val req = LoginReqData()
        req.record = record
        AppApplication.netWork.sendRequest(AbsRequest(Command.COMMAND_USER_LOGIN, req), Command.COMMAND_USER_LOGIN)
    }

    private fun onLoginRes(res: LoginInResData) {
        // A failed status shows its description and leaves the screen as it is.
        if (!ErrorCodeUtils.getInstance().checkIsSuccess(res.status)) {
            Toast.showToast(mContext, ErrorCodeUtils.getInstance().getStatusDes(res.status))
            return
        }
        // A successful reply is expected to carry a record.
        val record = res.record!!
        // Ports from the reply are stored before the message and echo sockets are set up.
        ApiConfig.TCP_MSG_PORT = record.MasterMsgPort
        ApiConfig.TCP_ECHO_PORT = record.EchoPort
        AppApplication.netWork.initMSGEasySocket()
        AppApplication.netWork.initEchoEasySocket()
        AppApplication.netWork.startHeartbeat()

        // Saved with the oid from the reply, both into the account list and as the last account
        // for the next prefill.
        val bean = AccountBean(accountInput.text.trim().toString(), passwordInput.text.toString(), record.oid)
        MmkvHelper.getInstance().saveInfo(ACCOUNT_LIST, bean)
        MmkvHelper.getInstance().saveLastAccount(LAST_ACCOUNT, bean)
        startActivity(Intent(mContext, MainActivity::class.java))
        // Finishing keeps the back button from returning to the login screen.
        finish()
    }

    companion object {
        /**
         * MMKV keys for the saved account list and the last account.
         */
        const val ACCOUNT_LIST = "accountList"
        const val LAST_ACCOUNT = "lastaccount"
    }
}
