/*
 * Binds a neighbouring-month day cell with only its number, in calendarView's disabled colour.
 * Since calendarView is fixed per holder, a null one means the colour is never set and the
 * layout's colour stays.
 */
package com.youzan.wantui.widget.calendar.adapter.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.youzan.wantui.R
import com.youzan.wantui.widget.calendar.model.Day
import com.youzan.wantui.widget.calendar.view.CalendarView

/** A day of the previous or next month shown greyed in the grid. */
class OtherDayHolder(itemView: View, private val calendarView: CalendarView?) : RecyclerView.ViewHolder(itemView) {
    private val dayText: TextView = itemView.findViewById(R.id.tv_day_number)

    fun bind(day: Day) {
        dayText.text = day.dayNumber.toString()
        calendarView?.let { dayText.setTextColor(it.disabledDayTextColor) }
    }
}
