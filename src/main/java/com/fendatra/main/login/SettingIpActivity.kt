/*
 * Lets the user set the TCP server IP and port, pre-filling both fields from MMKV storage, where
 * the IP defaults to empty and the port to 21750. Text watchers on both input boxes keep the
 * confirm button selected only while both fields hold non-blank text. Tapping confirm runs
 * checkInput. If the input is valid, it stops a running SocketService when the address changed,
 * stores the values in MMKV and ApiConfig, and closes the screen. Below the form, a string of
 * agreement text carries two clickable ranges that open WebViewActivity.
 */
package com.fendatra.main.login

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.DigitsKeyListener
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.fendatra.common.storage.MmkvHelper
import com.fendatra.main.AppApplication
import com.fendatra.main.R
import com.fendatra.main.SocketService
import com.fendatra.main.WebViewActivity
import com.fendatra.main.config.ApiConfig
import com.fendatra.main.view.InputBox
import com.fendatra.main.view.Toast
import com.fendatra.network.utils.Utils
import com.fendatra.skinlibrary.base.SkinActivity
import java.lang.ref.WeakReference
import skin.support.content.res.SkinCompatResources
import skin.support.widget.SkinCompatHelper

class SettingIpActivity : SkinActivity() {
    lateinit var ipInput: EditText
    lateinit var portIput: EditText
    /**
     * Mirrors btn_sure.isSelected so handleInputChange can tell whether the button state actually
     * has to flip.
     */
    private var enableSure = false
    lateinit var ipBox: InputBox
    lateinit var btn_sure:TextView
    lateinit var iv_ip_delete:ImageView
    lateinit var iv_port_delete:ImageView
    lateinit var portBox: InputBox
    private lateinit var tv_agreement: TextView

    override fun getLayoutId(): Int = R.layout.activity_settingip
    override fun initView() {
        ipBox=findViewById<InputBox>(R.id.box_ip)
        btn_sure=findViewById<TextView>(R.id.btn_sure)
        iv_ip_delete=ipBox.rightImg
        ipInput=ipBox.inputView
        portBox=findViewById<InputBox>(R.id.box_portp)
        iv_port_delete=portBox.rightImg
        portIput=portBox.inputView
        // The IP field gets a numeric keyboard, and the key listener below widens accepted
        // characters to digits plus dot so dotted addresses can be typed.
        ipInput.inputType = InputType.TYPE_CLASS_NUMBER
        ipInput.keyListener =
            DigitsKeyListener.getInstance("0123456789.")
        portIput.inputType = InputType.TYPE_CLASS_NUMBER

        tv_agreement = findViewById(R.id.tv_agreement)
        // The MMKV keys "ip" and "port" and the default 21750 must match the reads in the confirm
        // handler, or a running service would be wrongly judged as changed.
        ipInput.setText( MmkvHelper.getInstance().getMmkv().decodeString("ip", ""))
        portIput.setText(MmkvHelper.getInstance().getMmkv().decodeInt("port", 21750).toString())
        initUserAgreement()
        // Sets the initial button state from the pre-filled text, because setText above runs
        // before initListener attaches the watchers.
        resetButtonState()

    }

    private fun resetButtonState() {
        val ip = !TextUtils.isEmpty(ipInput.text.trim().toString())
        val port = !TextUtils.isEmpty(portIput.text.trim().toString())
        btn_sure.isSelected = ip && port
        enableSure = btn_sure.isSelected
    }

    override fun initListener() {
        iv_ip_delete.setOnClickListener {
            ipInput.setText("")
        }
        // Each field's watcher calls handleInputChange, so both boxes feed one shared enable
        // state.
        ipBox.addTextWatcher(object : CustomTextWatcher(){
            override fun afterTextChanged(s: Editable) {
                handleInputChange()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        iv_port_delete.setOnClickListener {
            portIput.setText("")
        }
        portBox.addTextWatcher(object : CustomTextWatcher(){
            override fun afterTextChanged(s: Editable) {
                handleInputChange()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        // The click handler ignores enableSure and isSelected, so checkInput runs and shows its
        // toast even while the button looks disabled.
        btn_sure.setOnClickListener {
            if(checkInput()){
                val ip = ipInput.text.trim().toString()
                // checkInput has already rejected empty text, text that Utils.isNumber refuses and
                // ports outside 1..65535, so parseInt gets a value that fits.
                val port = Integer.parseInt(portIput.text.trim().toString())
                // The service is torn down only when the new values differ from the stored ones.
                // The comparison must happen before the encode calls below overwrite the stored
                // values.
                if (SocketService.serviceIsRunning) {
                    //如果服务在运行
                    val realIp: String? = MmkvHelper.getInstance().getMmkv().decodeString("ip", "")
                    val realPort: Int = MmkvHelper.getInstance().getMmkv().decodeInt("port", 21750)
                    if (realIp != ip || port!=realPort) {
                        // Both flags are set before finishService, so anything reading them during
                        // shutdown already sees a deliberate exit.
                        SocketService.serviceIsRunning = false
                        SocketService.handExit = true
                        AppApplication.netWork.finishService()
                    }
                }
                MmkvHelper.getInstance().getMmkv().encode("ip", ip)
                MmkvHelper.getInstance().getMmkv().encode("port", port)
                ApiConfig.TCP_IP=ip
                ApiConfig.TCP_MAIN_PORT=port
                finish()

            }
        }

    }

    /**
     * The checks run in a fixed order and only the first failure shows a toast: empty IP, empty
     * port, bad IP format, then bad port. For example, "70000" passes isNumber but falls outside
     * 1..65535. A value too large for Int makes toIntOrNull return null, which becomes 0 and is
     * rejected.
     */
    private fun checkInput():Boolean{
        if (TextUtils.isEmpty(ipInput.text.trim().toString())) {
            Toast.showToast(mContext, mContext.resources.getString(R.string.please_input_ip))
            return false
        } else if (TextUtils.isEmpty(portIput.text.trim().toString())) {
            Toast.showToast(mContext, mContext.resources.getString(R.string.please_input_port))
            return false
        } else if (!Utils.checkIsIp(ipInput.text.trim().toString())) {
            Toast.showToast(mContext, mContext.resources.getString(R.string.please_input_ip_correct))
            return false
        }else if (!Utils.isNumber(portIput.text.trim().toString())
            || (portIput.text.trim().toString().toIntOrNull() ?: 0) !in 1..65535) {
            Toast.showToast(mContext, mContext.resources.getString(R.string.please_input_port_correct))
            return false
        }

        return true
    }

    /**
     * Updates the button only on a transition, applying the same both-non-blank rule as
     * resetButtonState, so repeated edits leave the state untouched.
     */
    private fun handleInputChange() {
        if (enableSure) {
            if (TextUtils.isEmpty(ipInput.text.trim())
                || TextUtils.isEmpty(portIput.text.trim())
            ) {
                enableSure = false
                btn_sure.isSelected = false
            }
        } else {
            if (!TextUtils.isEmpty(ipInput.text.trim())
                && !TextUtils.isEmpty(portIput.text.trim())
            ) {
                enableSure = true
                btn_sure.isSelected = true
            }
        }
    }

    /**
     * Holds the Context weakly, so the span stored in the TextView's text does not keep a strong
     * reference to the context.
     */
    private class MyClickableSpan(url: String, context: Context) : ClickableSpan() {
        var weak: WeakReference<Context>
        private val url: String
        private var title: String? = null
        override fun onClick(view: View) {
            // Clicks are ignored once the context has been collected.
            val context = weak.get() ?: return
            // A URL matching neither constant leaves title null, so WebViewActivity receives a
            // null "title" extra.
            if(this.url.equals(ApiConfig.PRIVACY_HTML_URL)){
                title=context.resources.getString(R.string.privacy_polic_title)
            }else if(this.url.equals(ApiConfig.SERVICEXE_HTML_URL)){
                title=context.resources.getString(R.string.services_protoco_title)
            }
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("title", title)
            intent.putExtra("url", url)
            context.startActivity(intent)
        }

        /**
         * Drops the underline and recolors the link from the current skin. checkResourceId
         * returning 0 leaves the paint's default color in place.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false  // 去除下划线
            val colorId: Int =
                SkinCompatHelper.checkResourceId(R.color.color_login_agreement_deep)
            if (colorId != 0) {
                ds.color = SkinCompatResources.getColor(weak.get(), colorId)
            }
        }

        init {
            this.url = url
            weak = WeakReference(context)
        }
    }


    /**
     * Concatenates four strings and marks the second and fourth as links by cumulative length.
     * With lengths 10, 6, 1 and 6, the service link covers [10,16) and the privacy link covers
     * [17,23), so the offsets break if the string order changes.
     */
    private  fun initUserAgreement(){
        val span1Str = mContext.resources.getString(R.string.mean_you_agree)
        val span2Str = mContext.resources.getString(R.string.services_protoco)
        val span3Str = mContext.resources.getString(R.string.and)
        val span4Str = mContext.resources.getString(R.string.privacy_polic)

        val span1StrLength: Int = span1Str.length
        val span2StrLength: Int = span2Str.length
        val span3StrLength: Int = span3Str.length
        val span4StrLength: Int = span4Str.length

        val s: SpannableString = SpannableString(span1Str + span2Str + span3Str + span4Str)
        val span1: ClickableSpan = MyClickableSpan(ApiConfig.SERVICEXE_HTML_URL, mContext)
        val span2: ClickableSpan = MyClickableSpan(ApiConfig.PRIVACY_HTML_URL, mContext)
        s.setSpan(
            span1, span1StrLength, span1StrLength + span2StrLength,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        s.setSpan(
            span2,
            span1StrLength + span2StrLength + span3StrLength,
            span1StrLength + span2StrLength + span3StrLength + span4StrLength,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        // Without LinkMovementMethod the TextView does not forward taps to the ClickableSpans.
        tv_agreement.movementMethod = LinkMovementMethod.getInstance()
        tv_agreement.text = s
    }
}
