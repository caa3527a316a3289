/*
 * Creates and binds day cells, inflating the day layout and wiring each cell's click to the month
 * adapter's selection manager. A click on a day that is not disabled toggles it in that manager. A
 * multiple-selection manager then refreshes only the clicked item in the days adapter; any other
 * manager redraws the whole month list. The calendar view must be non-null before holders are
 * created, and the selection manager must be set before binding.
 */
package com.youzan.wantui.widget.calendar.view.delegate

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.youzan.wantui.R
import com.youzan.wantui.widget.calendar.adapter.MonthAdapter
import com.youzan.wantui.widget.calendar.adapter.viewholder.DayHolder
import com.youzan.wantui.widget.calendar.model.Day
import com.youzan.wantui.widget.calendar.selection.MultipleSelectionManager
import com.youzan.wantui.widget.calendar.view.CalendarView

class DayDelegate(calendarView: CalendarView?, private val monthAdapter: MonthAdapter) :
    BaseDelegate() {
    init {
        this.calendarView = calendarView
    }


    fun onBindDayHolder(
        daysAdapter: RecyclerView.Adapter<*>,
        day: Day,
        holder: DayHolder,
        position: Int
    ) {
        val selectionManager = monthAdapter.selectionManager!!
        holder.bind(day, selectionManager)
        holder.itemView.setOnClickListener {
            if (!day.isDisabled) {
                selectionManager.toggleDay(day)
                // Other selection modes can change days outside this cell, so the whole month list
                // is refreshed.
                if (selectionManager is MultipleSelectionManager) {
                    daysAdapter.notifyItemChanged(position)
                } else {
                    monthAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    fun onCreateDayHolder(parent: ViewGroup, viewType: Int): DayHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(
                R.layout.yzwidget_calendar_view_day,
                parent,
                false
            )
        return DayHolder(view, calendarView!!)
    }
}
