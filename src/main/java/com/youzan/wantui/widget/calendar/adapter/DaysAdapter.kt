/*
 * Shows one month's day cells and hands both holder creation and binding to dayDelegate, passing
 * itself along. Assigning days does not notify, so whoever replaces the list must call
 * notifyDataSetChanged, as MonthHolder.bind does.
 */
package com.youzan.wantui.widget.calendar.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.youzan.wantui.widget.calendar.adapter.viewholder.DayHolder
import com.youzan.wantui.widget.calendar.model.Day
import com.youzan.wantui.widget.calendar.view.delegate.DayDelegate

/** The day cells of one month. */
class DaysAdapter(private val dayDelegate: DayDelegate) : RecyclerView.Adapter<DayHolder>() {
    var days: List<Day> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayHolder =
        dayDelegate.onCreateDayHolder(parent, viewType)

    override fun onBindViewHolder(holder: DayHolder, position: Int) =
        dayDelegate.onBindDayHolder(this, days[position], holder, position)

    override fun getItemCount(): Int = days.size
}
