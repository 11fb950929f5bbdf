/*
 * Shows the app's pop-ups (confirm, re-login, brightness, exit, about, language, skin and
 * save-plan) through one shared Dialog held in mDlalog. Each show method reuses that dialog unless
 * it is null or its activity was destroyed. It then calls show(), sets the window to a centred,
 * transparent, wrap-content frame, swaps in its own layout and looks up views in the decor view.
 * Every dismiss listener clears mDlalog, so the next call builds a new dialog. Choice dialogs mark
 * the picked row, then delayDismiss closes the dialog after 500 ms and reports the row index to
 * the caller's listener.
 */
package com.fendatra.main.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.fendatra.common.storage.MmkvHelper
import com.fendatra.common.utils.DateUtil
import com.fendatra.main.R
import com.fendatra.main.config.ApiConfig
import com.fendatra.main.updateapp.LocalAppInfoManager

object MyDialog {

    /**
     * Result codes that only showSureDialog passes to OnDialogClickListener.onClick: 0 for the
     * cancel button and 1 for the confirm button. The choice dialogs use the same callback with
     * row indexes, so there 0 and 1 mean a row, not cancel or confirm.
     */
    var CHESE_CANCLE = 0
    var CHESE_OK = 1

    /**
     * The single dialog shared by every show method. At most one is held at a time, and a call
     * made while one is open reuses it and replaces its content.
     */
    private var mDlalog: Dialog? = null

    /** The dialog's context wraps the screen that opened it; once that screen is destroyed the dialog can't show. */
    private fun isOwnerGone(dialog: Dialog): Boolean =
        ((dialog.context as? ContextWrapper)?.baseContext as? Activity)?.isDestroyed == true

    fun showSureDialog(context: Context, strId: Int, listener: OnDialogClickListener?) {
        // A failure while building or wiring the dialog, such as a missing view or resource id, is
        // only printed, so the caller gets no callback.
        try {
            // The open dialog is reused while its activity is alive. A dialog created from a
            // non-Activity context is never treated as gone.
            if (mDlalog == null || isOwnerGone(mDlalog!!)) {
                mDlalog = Dialog(context, R.style.center_dialog)
            }
            mDlalog!!.show()
            mDlalog!!.setCanceledOnTouchOutside(false)
            // Clearing the reference on every dismissal lets the next call create a fresh dialog.
            mDlalog!!.setOnDismissListener { mDlalog = null }


            val window = mDlalog!!.window
            if (window != null) {
                window.setGravity(Gravity.CENTER)
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                window.setContentView(R.layout.dialog_sure)
            }

            val decorView = window!!.decorView
            val tvSure = decorView.findViewById<TextView>(R.id.tv_sure)
            val tvCancle = decorView.findViewById<TextView>(R.id.tv_cancle)
            val tvDes = decorView.findViewById<TextView>(R.id.tv_dialog_des)
            // strId must be a string resource id, resolved through the caller's context.
            tvDes.text = context.resources.getString(strId)
            tvSure.setOnClickListener {
                if (listener != null) {
                    listener.onClick(CHESE_OK)
                }
                // The listener runs before dismissal, while the dialog is still on screen. The
                // reference is nulled here as well as in the dismiss listener.
                mDlalog!!.dismiss()
                mDlalog = null
            }
            tvCancle.setOnClickListener {
                if (listener != null) {
                    listener.onClick(CHESE_CANCLE)
                }
                mDlalog!!.dismiss()
                mDlalog = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showLoginAgainDialog(context: Context, strId: Int, listener: OnMdialogDismissListener?) {
        if (mDlalog == null || isOwnerGone(mDlalog!!)) {
            mDlalog = Dialog(context, R.style.center_dialog)
        }
        mDlalog!!.show()
        mDlalog!!.setCanceledOnTouchOutside(false)
        // The caller is told through the dismiss listener rather than the button, so onMyDismiss
        // fires for every way the dialog closes, the confirm button included.
        mDlalog!!.setOnDismissListener {
            if (listener != null) {
                listener.onMyDismiss()
            }
            mDlalog = null
        }


        val window = mDlalog!!.window
        if (window != null) {
            window.setGravity(Gravity.CENTER)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            window.setContentView(R.layout.dialog_login_again)
        }
        val decorView = window!!.decorView
        val tvSure = decorView.findViewById<TextView>(R.id.tv_sure)
        val tvDes = decorView.findViewById<TextView>(R.id.tv_dialog_des)
        tvDes.text = context.resources.getString(strId)
        tvSure.setOnClickListener {
            mDlalog!!.dismiss()
        }
    }


    fun showSetBrightnessDialog(context: Context, value: String?, listener: OnBrightChangeListener) {
        if (mDlalog == null || isOwnerGone(mDlalog!!)) {
            mDlalog = Dialog(context, R.style.center_dialog)
        }

        mDlalog!!.show()
        mDlalog!!.setCanceledOnTouchOutside(true)
        mDlalog!!.setOnDismissListener { mDlalog = null }


        val window = mDlalog!!.window
        if (window != null) {
            window.setGravity(Gravity.CENTER)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            window.setContentView(R.layout.dialog_set_brightness)
        }
        val decorView = window!!.decorView
        val seekbar = decorView.findViewById<BrightnessSeerBar>(R.id.seekbar_brightness)
        // A null or empty value gives 0. Otherwise the text is parsed as an integer, e.g. "75"
        // puts the thumb at 75 on the 0 to 100 scale set next.
        val brightnessValue: Int = if (value != null && value.isNotEmpty()) value.toInt() else 0
        seekbar.max = 100
        seekbar.progress = brightnessValue
        // Changes reach the caller through BrightnessSeekBarListener. This dialog has no buttons
        // and closes on an outside touch.
        seekbar.setOnSeekBarChangeListener(BrightnessSeekBarListener(listener))

    }


    fun showExitAppDialog(context: Context, listener: OnMdialogDismissListener?) {
        if (mDlalog == null || isOwnerGone(mDlalog!!)) {
            mDlalog = Dialog(context, R.style.center_dialog)
        }
        mDlalog!!.show()
        mDlalog!!.setCanceledOnTouchOutside(false)
        mDlalog!!.setOnDismissListener {
            if (listener != null) {
                listener.onMyDismiss()
            }
            mDlalog = null
        }


        val window = mDlalog!!.window
        if (window != null) {
            window.setGravity(Gravity.CENTER)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            window.setContentView(R.layout.dialog_exit_app)
        }
        val decorView = window!!.decorView
        val tvTime = decorView.findViewById<TextView>(R.id.tv_time)
        val tvSure = decorView.findViewById<TextView>(R.id.tv_sure)
        // The time is read once when the dialog opens and is not refreshed while it stays open.
        tvTime.text = DateUtil.getCurrentTime()
        // The button only dismisses. The caller hears about it through onMyDismiss in the dismiss
        // listener.
        tvSure.setOnClickListener {
            mDlalog!!.dismiss()
        }
    }


    fun showAboutSoftDialog(context: Context, listener: OnDialogClickListener?) {


        if (mDlalog == null || isOwnerGone(mDlalog!!)) {
            mDlalog = Dialog(context, R.style.center_dialog)
        }
        mDlalog!!.show()
        mDlalog!!.setCanceledOnTouchOutside(true)
        mDlalog!!.setOnDismissListener { mDlalog = null }


        val window = mDlalog!!.window
        if (window != null) {
            window.setGravity(Gravity.CENTER)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            window.setContentView(R.layout.dialog_about_software)
        }



        val localVersion = LocalAppInfoManager.getVerName(context)



        val decorView = window!!.decorView
        val linearLayout = decorView.findViewById<View>(R.id.ll_container)
        val tv_version = decorView.findViewById<TextView>(R.id.tv_version)
        val tv_right = decorView.findViewById<TextView>(R.id.tv_right)

        // The version line is the current_version string followed directly by the installed
        // version name, with no separator added here.
        tv_version.text = context.resources.getString(R.string.current_version) + localVersion
        tv_right.text = context.resources.getString(R.string.right_ownner)+context.resources.getString(R.string.company_name)


        // Tapping anywhere in the container closes the dialog.
        linearLayout.setOnClickListener {
            mDlalog!!.dismiss()
            mDlalog = null
        }


    }


    fun showChooseLangDialog(context: Context, layoutInflater: LayoutInflater, langPosition: Int, listener: OnDialogClickListener?) {


        if (mDlalog == null || isOwnerGone(mDlalog!!)) {
            mDlalog = Dialog(context, R.style.center_dialog)
        }
        mDlalog!!.show()
        // Closing by an outside touch reports nothing to the listener, because the dismiss
        // listener only clears the reference.
        mDlalog!!.setCanceledOnTouchOutside(true)
        mDlalog!!.setOnDismissListener { mDlalog = null }


        val window = mDlalog!!.window
        if (window != null) {
            window.setGravity(Gravity.CENTER)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            window.setContentView(R.layout.dialog_choose_language)
        }




        val decorView = window!!.decorView
        val llChinese = decorView.findViewById<View>(R.id.ll_chinese)
        val taiwan = decorView.findViewById<View>(R.id.ll_taiwan)
        val llEnglish = decorView.findViewById<View>(R.id.ll_english)


        // Marks the row for the caller's current language before any tap. An index outside 0 to 2
        // leaves every mark as the layout defines it.
        reSetLangView(decorView, langPosition)


        // Row indexes reported to the listener are 0 for ll_chinese, 1 for ll_taiwan and 2 for
        // ll_english.
        llChinese.setOnClickListener {
            reSetLangView(decorView, 0)
            delayDismiss(listener, 0)

        }


        taiwan.setOnClickListener {
            reSetLangView(decorView, 1)

            delayDismiss(listener, 1)

        }


        llEnglish.setOnClickListener {
            reSetLangView(decorView, 2)
            delayDismiss(listener, 2)
        }


    }

    /**
     * Shows one row's mark and hides the others. view0 starts as the first mark; the matching case
     * hides the rest and repoints view0 at the chosen mark, which is then made visible. For
     * position 1, iv_chinese and iv_english are hidden and iv_taiwan is shown. Any value outside 0
     * to 2 sets view0 to null and changes nothing.
     */
    private fun reSetLangView(view: View, position: Int) {
        var view0: View? = view.findViewById<View>(R.id.iv_chinese)
        var view1: View? = view.findViewById<View>(R.id.iv_taiwan)
        var view2: View? = view.findViewById<View>(R.id.iv_english)

        when (position) {


            0 -> {
                view1!!.visibility = View.GONE
                view2!!.visibility = View.GONE
            }
            1 -> {

                view0!!.visibility = View.GONE
                view2!!.visibility = View.GONE
                view0 = view1

            }
            2 -> {
                view0!!.visibility = View.GONE
                view1!!.visibility = View.GONE
                view0 = view2
            }

            else -> {
                view0 = null
            }


        }

        if (view0 != null) {
            view0!!.visibility = View.VISIBLE
        }
    }


    fun showChooseSkinDialog(context: Context, skinPosition: Int, listener: OnDialogClickListener?) {


        if (mDlalog == null || isOwnerGone(mDlalog!!)) {
            mDlalog = Dialog(context, R.style.center_dialog)
        }
        mDlalog!!.show()
        mDlalog!!.setCanceledOnTouchOutside(true)
        mDlalog!!.setOnDismissListener { mDlalog = null }


        val window = mDlalog!!.window
        if (window != null) {
            window.setGravity(Gravity.CENTER)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            window.setContentView(R.layout.dialog_choose_skin)
        }
        val decorView = window!!.decorView
        val llBlack = decorView.findViewById<View>(R.id.ll_black)
        val llOrange = decorView.findViewById<View>(R.id.ll_orange)
        val llBlue = decorView.findViewById<View>(R.id.ll_blue)
        val llGreen = decorView.findViewById<View>(R.id.ll_green)


        // Marks the current skin. Indexes 0 to 3 map to the black, orange, blue and green rows in
        // that order, and the same indexes reach the listener on a tap.
        reSetSkiniew(decorView, skinPosition)


        llBlack.setOnClickListener {
            reSetSkiniew(decorView, 0)
            delayDismiss(listener, 0)
        }


        llOrange.setOnClickListener {
            reSetSkiniew(decorView, 1)
            delayDismiss(listener, 1)
        }
        llBlue.setOnClickListener {
            reSetSkiniew(decorView, 2)
            delayDismiss(listener, 2)
        }
        llGreen.setOnClickListener {
            reSetSkiniew(decorView, 3)
            delayDismiss(listener, 3)

        }

    }

    /**
     * Uses the same scheme as reSetLangView with four marks. Position 2 hides iv_black, iv_orange
     * and iv_green and shows iv_blue. Out-of-range positions leave every mark untouched.
     */
    private fun reSetSkiniew(view: View, position: Int) {

        var view0: View? = view.findViewById<View>(R.id.iv_black)
        var view1: View? = view.findViewById<View>(R.id.iv_orange)
        var view2: View? = view.findViewById<View>(R.id.iv_blue)
        var view3: View? = view.findViewById<View>(R.id.iv_green)

        when (position) {


            0 -> {
                view1!!.visibility = View.GONE
                view2!!.visibility = View.GONE
                view3!!.visibility = View.GONE
            }
            1 -> {

                view0!!.visibility = View.GONE
                view2!!.visibility = View.GONE
                view3!!.visibility = View.GONE
                view0 = view1

            }
            2 -> {
                view0!!.visibility = View.GONE
                view1!!.visibility = View.GONE
                view3!!.visibility = View.GONE
                view0 = view2

            }
            3 -> {
                view0!!.visibility = View.GONE
                view1!!.visibility = View.GONE
                view2!!.visibility = View.GONE
                view0 = view3

            }

            else -> {
                view0 = null
            }


        }

        if (view0 != null) {
            view0!!.visibility = View.VISIBLE
        }
    }


    // Leaves the new selection visible briefly before closing and reporting it
    private fun delayDismiss(listener: OnDialogClickListener?, position: Int) {

        // Handler() binds to the calling thread's looper, here the main thread that ran the click.
        // The dialog is dismissed before the listener runs. If the dialog was already closed
        // during the 500 ms, for example by an outside touch, the safe call skips the dismiss and
        // the listener still gets the position.
        Handler().postDelayed({
            mDlalog?.dismiss()
            if (listener != null) {
                listener.onClick(position)
            }
        }, 500)
    }


    fun showSavePlanDialog(context: Context, listener: OnDialogSavePlanListener?) {


        if (mDlalog == null || isOwnerGone(mDlalog!!)) {
            mDlalog = Dialog(context, R.style.center_dialog)
        }
        mDlalog!!.show()
        // Outside touches don't close this dialog; the save and cancel buttons end it.
        mDlalog!!.setCanceledOnTouchOutside(false)
        mDlalog!!.setOnDismissListener { mDlalog = null }


        val window = mDlalog!!.window
        if (window != null) {
            window.setGravity(Gravity.CENTER)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            // The stored skin picks the layout, with "default" used when no value is saved, and
            // blue and green share one layout. Every layout must hold tv_save, tv_cance1 and
            // et_plan_name, since the lookups below don't check which layout was loaded.
            val skin = MmkvHelper.getInstance()!!.getString(ApiConfig.SKIN_KEY, "default")

            var layoutId = 0

            when (skin) {

                "default" -> {
                    layoutId = R.layout.dialog_save_plan

                }
                "orange" -> {
                    layoutId = R.layout.dialog_save_plan_orange
                }
                "blue" -> {
                    layoutId = R.layout.dialog_save_plan_personality
                }
                "green" -> {
                    layoutId = R.layout.dialog_save_plan_personality
                }


            }

            window.setContentView(layoutId)
        }

        val decorView = window!!.decorView
        val tvSave = decorView.findViewById<TextView>(R.id.tv_save)
        val tvCancle = decorView.findViewById<TextView>(R.id.tv_cance1)


        val etPlanName = decorView.findViewById<EditText>(R.id.et_plan_name)

        tvSave.setOnClickListener {
            val planName = etPlanName.text.toString().trim()
            // Empty trimmed input keeps the dialog open and shows the input_plan_name message.
            // Otherwise the trimmed text goes to onSave, e.g. "  A1 " arrives as "A1".
            if (TextUtils.isEmpty(planName)) {

                Toast.showToast(context, context.resources.getString(R.string.input_plan_name))

            } else {
                if (listener != null) {
                    listener.onSave(planName)
                }
                mDlalog!!.dismiss()
                mDlalog = null
            }


        }

        // Cancel closes the dialog without calling the listener.
        tvCancle.setOnClickListener {
            mDlalog!!.dismiss()
            mDlalog = null
        }
    }


}
