/*
 * Inflates and binds cells for days outside the displayed month. Unlike the other day delegates,
 * it keeps the calendar view in its own property rather than through BaseDelegate.
 */
package com.youzan.wantui.widget.calendar.view.delegate

import android.view.LayoutInflater
import android.view.ViewGroup

import com.youzan.wantui.R
import com.youzan.wantui.widget.calendar.adapter.viewholder.OtherDayHolder
import com.youzan.wantui.widget.calendar.model.Day
import com.youzan.wantui.widget.calendar.view.CalendarView

class OtherDayDelegate(private val calendarView: CalendarView?) {

    fun onBindDayHolder(day: Day, holder: OtherDayHolder, position: Int) {
        holder.bind(day)
    }

    fun onCreateDayHolder(parent: ViewGroup, viewType: Int): OtherDayHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(
                R.layout.yzwidget_calendar_view_other_day,
                parent,
                false
            )
        // No non-null assertion here, so a null calendar view reaches the holder unchanged.
        return OtherDayHolder(view, calendarView)
    }
}
