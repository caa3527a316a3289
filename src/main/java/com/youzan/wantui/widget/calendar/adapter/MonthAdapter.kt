/*
 * Creates and binds one holder per month through monthDelegate. Every newly created month holder
 * gets its own fresh DaysAdapter over the current dayDelegate, so dayDelegate must be assigned
 * before the first holder is created.
 */
package com.youzan.wantui.widget.calendar.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.youzan.wantui.widget.calendar.adapter.viewholder.MonthHolder
import com.youzan.wantui.widget.calendar.model.Month
import com.youzan.wantui.widget.calendar.selection.BaseSelectionManager
import com.youzan.wantui.widget.calendar.view.delegate.DayDelegate
import com.youzan.wantui.widget.calendar.view.delegate.MonthDelegate

/** One row per month; each month's grid gets its own DaysAdapter over dayDelegate. */
class MonthAdapter(val months: List<Month>, private val monthDelegate: MonthDelegate) : RecyclerView.Adapter<MonthHolder>() {
    var selectionManager: BaseSelectionManager? = null
    var dayDelegate: DayDelegate? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonthHolder =
        monthDelegate.onCreateMonthHolder(DaysAdapter(dayDelegate!!), parent, viewType)

    override fun onBindViewHolder(holder: MonthHolder, position: Int) =
        monthDelegate.onBindMonthHolder(months[position], holder, position)

    override fun getItemCount(): Int = months.size
}
