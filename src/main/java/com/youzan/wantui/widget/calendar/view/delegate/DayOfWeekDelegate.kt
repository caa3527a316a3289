/*
 * Inflates and binds the day-of-week header cells of the calendar. The calendar view is stored
 * through BaseDelegate at construction. Binding hands only the day to the holder. Creating a
 * holder requires that view to be non-null.
 */
package com.youzan.wantui.widget.calendar.view.delegate

import android.view.LayoutInflater
import android.view.ViewGroup

import com.youzan.wantui.R
import com.youzan.wantui.widget.calendar.adapter.viewholder.DayOfWeekHolder
import com.youzan.wantui.widget.calendar.model.Day
import com.youzan.wantui.widget.calendar.view.CalendarView

class DayOfWeekDelegate(calendarView: CalendarView?) : BaseDelegate() {
    init {
        this.calendarView = calendarView
    }

    fun onBindDayHolder(day: Day, holder: DayOfWeekHolder, position: Int) {
        holder.bind(day)
    }

    fun onCreateDayHolder(parent: ViewGroup, viewType: Int): DayOfWeekHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(
                R.layout.yzwidget_calendar_view_day_of_week,
                parent,
                false
            )
        // Throws a NullPointerException if the delegate was built with a null calendar view.
        return DayOfWeekHolder(view, calendarView!!)
    }
}
