/*
 * Binds a day cell: it shows the day number, asks selectionManager whether the day is selected,
 * and takes the text and background colours from calendarView according to that answer.
 */
package com.youzan.wantui.widget.calendar.adapter.viewholder

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.youzan.wantui.R
import com.youzan.wantui.widget.calendar.model.Day
import com.youzan.wantui.widget.calendar.selection.BaseSelectionManager
import com.youzan.wantui.widget.calendar.view.CalendarView

class DayHolder(itemView: View, private val calendarView: CalendarView) : RecyclerView.ViewHolder(itemView) {
    private val dayText: TextView = itemView.findViewById(R.id.tv_day_number)

    fun bind(day: Day, selectionManager: BaseSelectionManager) {
        dayText.text = day.dayNumber.toString()
        val selected = selectionManager.isDaySelected(day)
        dayText.isSelected = selected
        // Disabled is checked first, so a disabled day that is also selected keeps the disabled
        // text colour but still gets the selected state and the selected background.
        dayText.setTextColor(when {
            day.isDisabled -> calendarView.disabledDayTextColor
            selected -> calendarView.selectedDayTextColor
            else -> calendarView.dayTextColor
        })
        dayText.setBackgroundColor(if (selected) calendarView.selectedDayBackgroundColor else Color.TRANSPARENT)
    }
}
