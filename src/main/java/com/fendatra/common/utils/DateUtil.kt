/*
 * Formats and parses with a new SimpleDateFormat on each call, in Locale.US and the device time
 * zone, so digits stay ASCII and no formatter is shared between threads.
 */
package com.fendatra.common.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 日期格式化与解析
 */
object DateUtil {
    private const val DATE_PATTERN = "yyyy-MM-dd"
    private const val FULL_PATTERN = "yyyy-MM-dd HH:mm:ss"

    //日期，如 2024-03-22
    fun getWebDateString(date: Date): String = SimpleDateFormat(DATE_PATTERN, Locale.US).format(date)

    //日期与时间，如 2024-03-22 08:30:00
    fun getFullDateFormat(date: Date): String = SimpleDateFormat(FULL_PATTERN, Locale.US).format(date)

    /**
     * An unparseable time throws ParseException; the text is read in the device time zone.
     */
    fun getTimeMillsFromString(time: String, pattern: String): Long =
        SimpleDateFormat(pattern, Locale.US).parse(time)!!.time

    fun getCalendarFromDate(date: Date): Calendar = Calendar.getInstance().apply { time = date }

    fun getCurrentTime(): String = getFullDateFormat(Date())
}
