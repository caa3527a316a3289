/*
 * Inflates month cells and binds month data to them. Each new holder receives the settings manager
 * given at construction and the days adapter passed by the caller. The adapter is attached once,
 * when the holder is created. Binding later hands only the month to the holder.
 */
package com.youzan.wantui.widget.calendar.view.delegate

import android.view.LayoutInflater
import android.view.ViewGroup

import com.youzan.wantui.R
import com.youzan.wantui.widget.calendar.adapter.DaysAdapter
import com.youzan.wantui.widget.calendar.adapter.viewholder.MonthHolder
import com.youzan.wantui.widget.calendar.model.Month
import com.youzan.wantui.widget.calendar.settings.SettingsManager

class MonthDelegate(private val settingsManager: SettingsManager) {
    fun onBindMonthHolder(month: Month, holder: MonthHolder, position: Int) {
        holder.bind(month)
    }

    fun onCreateMonthHolder(
        adapter: DaysAdapter?,
        parent: ViewGroup,
        viewType: Int
    ): MonthHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(
                R.layout.yzwidget_calendar_view_month,
                parent,
                false
            )
        val monthHolder = MonthHolder(view, settingsManager)
        // The adapter may be null and is passed through unchanged.
        monthHolder.setDayAdapter(adapter)
        return monthHolder
    }
}
