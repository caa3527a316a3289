package com.youzan.wantui.timepicker.wheelview.utils

import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

/**
 * Weeks of a year start on Monday; week 1 starts on the year's first Monday, so a year has as many weeks as
 * Mondays, and the days before its first Monday belong to no week of it.
 */
object WeekTimeUtils {

    private fun firstMonday(year: Int): Calendar {
        val calendar = GregorianCalendar(year, Calendar.JANUARY, 1)
        while (calendar[Calendar.DAY_OF_WEEK] != Calendar.MONDAY) {
            calendar.add(Calendar.DAY_OF_MONTH, 1)
        }
        return calendar
    }

    /** Monday 00:00:00 of the week. */
    fun getFirstDayOfWeek(year: Int, week: Int): Date {
        val calendar = firstMonday(year)
        calendar.add(Calendar.DAY_OF_MONTH, (week - 1) * 7)
        return calendar.time
    }

    /** Sunday 23:59:59 of the week. */
    fun getLastDayOfWeek(year: Int, week: Int): Date {
        val calendar = firstMonday(year)
        calendar.add(Calendar.DAY_OF_MONTH, (week - 1) * 7 + 6)
        calendar[Calendar.HOUR_OF_DAY] = 23
        calendar[Calendar.MINUTE] = 59
        calendar[Calendar.SECOND] = 59
        return calendar.time
    }

    /** Week of the date within its year; 0 before the year's first Monday. */
    fun getWeekOfYear(date: Date): Int {
        val calendar = GregorianCalendar()
        calendar.time = date
        val dayOfYear = calendar[Calendar.DAY_OF_YEAR]
        val firstMondayDay = firstMonday(calendar[Calendar.YEAR])[Calendar.DAY_OF_YEAR]
        return if (dayOfYear < firstMondayDay) 0 else (dayOfYear - firstMondayDay) / 7 + 1
    }

    fun getMaxWeekNumOfYear(year: Int): Int =
        getWeekOfYear(GregorianCalendar(year, Calendar.DECEMBER, 31).time)
}
