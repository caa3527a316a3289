/*
 * Shows one month: setDayAdapter attaches the day grid's adapter with a seven-column grid, and
 * bind writes the formatted title and hands the month's days to that adapter. setDayAdapter must
 * come first, because until then bind sets only the title.
 */
package com.youzan.wantui.widget.calendar.adapter.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.youzan.wantui.R
import com.youzan.wantui.widget.calendar.adapter.DaysAdapter
import com.youzan.wantui.widget.calendar.model.Month
import com.youzan.wantui.widget.calendar.settings.SettingsManager
import java.text.SimpleDateFormat
import java.util.Locale

/** A month: its title and a 7-column grid of its days. */
class MonthHolder(itemView: View, private val settingsManager: SettingsManager) : RecyclerView.ViewHolder(itemView) {
    private val title: TextView = itemView.findViewById(R.id.tv_month_name)
    private val daysView: RecyclerView = itemView.findViewById(R.id.rv_days)
    private var daysAdapter: DaysAdapter? = null

    fun setDayAdapter(adapter: DaysAdapter?) {
        daysAdapter = adapter
        daysView.layoutManager = GridLayoutManager(itemView.context, 7)
        daysView.adapter = adapter
    }

    fun bind(month: Month) {
        // The pattern is read from settingsManager on every bind, so a changed monthTitleFormat
        // shows on the next bind.
        title.text = SimpleDateFormat(settingsManager.monthTitleFormat, Locale.getDefault()).format(month.firstDay.time)
        daysAdapter?.days = month.days
        daysAdapter?.notifyDataSetChanged()
    }
}
