/*
 * Shows an update prompt with the new version name, size and release notes. It reports which
 * button was tapped through the two listener fields. show builds and displays a separate Dialog
 * with the centeract_dialog style rather than this instance's own window. The click lambdas read
 * the listener fields when tapped, so a listener set after show still applies if it is set before
 * the tap.
 */
package com.fendatra.main.updateapp

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.fendatra.main.R

class MyUpdateDialog : Dialog {
    constructor(context: Context) : super(context) {
        mContext = context
    }

    var mContext: Context
    private var iMyUpdateDialogOK: IMyUpdateDialogOK? = null
    private var iMyUpdateDialogCancel: IMyUpdateDialogCancel? = null

    fun show(newVerName: String?, verSize: String?, verContent: String?) {
        try {
            val dialog = Dialog(mContext, R.style.centeract_dialog)
            val window = dialog.window
            // The background is transparent, so only the layout's own shape shows. The dialog is
            // not cancelable, so only the two buttons close it.
            window!!.setBackgroundDrawable(ColorDrawable(0))
            dialog.setCancelable(false)
            dialog.show()
            // Content is set after show(), and the findViewById calls below look up views in that
            // content.
            window.setContentView(R.layout.dialog_update)
            val ok = window.findViewById<View>(R.id.myupdatedialog_ok) as LinearLayout
            val cancel = window.findViewById<View>(R.id.myupdatedialog_cancel) as ImageView
            val title = window.findViewById<View>(R.id.mycarteditdialog_title) as TextView
            // A null or empty name is written to the title as is. For example, UpdateManager
            // passes "", which leaves the title blank.
            if (!TextUtils.isEmpty(newVerName)) {
                title.text = "发现新版本，${newVerName}来啦"
            } else {
                title.text = newVerName
            }
            val versize = window.findViewById<View>(R.id.myupdatedialog_versize) as TextView
            versize.text = verSize
            val vercontent = window.findViewById<View>(R.id.myupdatedialog_vercontent) as TextView
            vercontent.text = verContent
            // Lets long release notes scroll inside the text view.
            vercontent.movementMethod = ScrollingMovementMethod.getInstance()

            cancel.setOnClickListener {
                iMyUpdateDialogCancel?.onMyUpdateDialogCancel(false)
                dialog.dismiss()
            }

            ok.setOnClickListener {
                iMyUpdateDialogOK?.onMyUpdateDialogOK()
                dialog.dismiss()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setonUpdateOKListener(iDialogOK: IMyUpdateDialogOK?) {
        iMyUpdateDialogOK = iDialogOK
    }

    fun setonUpdateCancelListener(iDialogCancel: IMyUpdateDialogCancel?) {
        iMyUpdateDialogCancel = iDialogCancel
    }
}
