/*
 * A dialog with a date picker and a 24-hour time picker that starts from selectCalendar and, on
 * the sure button, writes the choice back into it and tells the listener. A calendar can be preset
 * before the view exists: fillPickers does nothing while the pickers are null, and onCreateView
 * calls it again once they are found.
 */
package com.fendatra.main.reportalarm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.TextView
import android.widget.TimePicker
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.fendatra.main.R
import java.util.Calendar

/**
 * Picks a date and a time of day. The month passed to onDateChoose runs from 1 to 12, and
 * selectCalendar holds the whole choice.
 */
class DatePickerDialogFragment : DialogFragment() {
    var selectCalendar: Calendar = Calendar.getInstance()
    private var listener: OnDateChooseListener? = null
    private var datePicker: DatePicker? = null
    private var timePicker: TimePicker? = null

    interface OnDateChooseListener {
        fun onDateChoose(year: Int, month: Int, day: Int, hour: Int, minute: Int, second: Int)
    }

    fun setOnDateChooseListener(listener: OnDateChooseListener) {
        this.listener = listener
    }

    /**
     * May be called before the view exists (right after show); the pickers take it when created.
     */
    fun setSelecteCalendar(calendar: Calendar) {
        // Copied so that later changes to the caller's calendar move neither the pickers nor the
        // stored choice.
        selectCalendar = calendar.clone() as Calendar
        fillPickers()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_datepicker, container, false)
        datePicker = view.findViewById(R.id.date_picker)
        timePicker = view.findViewById<TimePicker>(R.id.time_picker).apply { setIs24HourView(true) }
        fillPickers()
        view.findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            val date = datePicker!!
            val time = timePicker!!
            val calendar = selectCalendar.clone() as Calendar
            // Only year, month, day, hour and minute are set, so seconds and milliseconds carry
            // over from the previous selectCalendar, which is the moment of creation unless a
            // calendar was preset.
            calendar.set(date.year, date.month, date.dayOfMonth, time.hour, time.minute)
            selectCalendar = calendar
            // DatePicker months run 0..11, so March arrives as 2 and is passed on as 3;
            // selectCalendar keeps the 0-based month that Calendar expects.
            listener?.onDateChoose(date.year, date.month + 1, date.dayOfMonth, time.hour, time.minute,
                calendar.get(Calendar.SECOND))
            dismiss()
        }
        return view
    }

    private fun fillPickers() {
        val c = selectCalendar
        datePicker?.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
        timePicker?.hour = c.get(Calendar.HOUR_OF_DAY)
        timePicker?.minute = c.get(Calendar.MINUTE)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        showing = true
        super.show(manager, tag)
    }

    override fun onDestroy() {
        super.onDestroy()
        showing = false
    }

    companion object {
        /**
         * One flag for all instances: set by any show and cleared by any onDestroy.
         */
        private var showing = false

        fun isShowing(): Boolean = showing
    }
}
