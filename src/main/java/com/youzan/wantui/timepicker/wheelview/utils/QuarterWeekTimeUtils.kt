/*
 * Builds Date boundaries from a year plus either a zero-based Calendar month (January = 0) or a
 * quarter numbered 1 to 4. The quarter functions map the quarter to its first or last zero-based
 * month and pass it to the month functions. Each month function starts from a new
 * GregorianCalendar at the current time, so every date and time-of-day field it keeps has to be
 * overwritten.
 */
package com.youzan.wantui.timepicker.wheelview.utils

import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

/**
 * used to set an instance of GregorianCalendar
 * ensure that the quarterly series of days begin
 * i.e 01-01 00:00:00 and 04-01 00:00:00 and so on
 */
object QuarterWeekTimeUtils {

    fun getFirstDayOfMonth(year: Int, month: Int): Date {
        val calendar = GregorianCalendar()
        calendar.set(year, month, 1)//set to first day of that month
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar.time
    }

    /**
     * Any quarter outside 1 to 4 falls back to the current month, so quarter 0 gives the first day
     * of today's month in the given year.
     */
    fun getFirstDayOfQuarter(year: Int, quarter: Int): Date {
        val calendar = GregorianCalendar()
        return getFirstDayOfMonth(
                year,
                when (quarter) {
                    2 -> 3
                    3 -> 6
                    4 -> 9
                    1 -> 0
                    else -> calendar[Calendar.MONTH]
                }
        )
    }

    fun getLastDayOfMonth(year: Int, month: Int): Date =
            GregorianCalendar().let {
                it.set(year, month, 1)
                // roll changes only the day field, so going back one day from day 1 wraps to the
                // month's last day without changing the month. For February 2024 (month 1) this
                // gives the 29th.
                it.roll(Calendar.DAY_OF_MONTH, -1)
                it[Calendar.HOUR_OF_DAY] = 23
                it[Calendar.MINUTE] = 59
                it[Calendar.SECOND] = 59
                it[Calendar.MILLISECOND] = 0
                it.time
            }

    /**
     * Any quarter outside 1 to 4 falls back to the current month, as in getFirstDayOfQuarter.
     */
    fun getLastDayOfQuarter(year: Int, quarter: Int): Date {
        val calendar = GregorianCalendar()
        return getLastDayOfMonth(
                year,
                when (quarter) {
                    2 -> 5
                    3 -> 8
                    4 -> 11
                    1 -> 2
                    else -> calendar[Calendar.MONTH]
                }
        )
    }

}
