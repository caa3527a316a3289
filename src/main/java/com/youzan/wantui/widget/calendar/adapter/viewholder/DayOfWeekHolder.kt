/*
 * Header cell that shows a one-character weekday name in calendarView's normal day colour.
 */
package com.youzan.wantui.widget.calendar.adapter.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.youzan.wantui.R
import com.youzan.wantui.widget.calendar.model.Day
import com.youzan.wantui.widget.calendar.view.CalendarView
import java.util.Calendar

/** Weekday header cell: the day's weekday as 日 一 二 … 六. */
class DayOfWeekHolder(itemView: View, private val calendarView: CalendarView) : RecyclerView.ViewHolder(itemView) {
    private val dayText: TextView = itemView.findViewById(R.id.tv_day_name)

    fun bind(day: Day) {
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so subtracting one indexes the
        // seven-character string; a Monday (2) picks index 1.
        dayText.text = "日一二三四五六"[day.calendar[Calendar.DAY_OF_WEEK] - 1].toString()
        dayText.setTextColor(calendarView.dayTextColor)
    }
}
