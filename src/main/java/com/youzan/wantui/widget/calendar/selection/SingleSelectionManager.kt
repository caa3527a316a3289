package com.youzan.wantui.widget.calendar.selection

import com.youzan.wantui.widget.calendar.model.Day

/** At most one selected day; toggling another day moves the selection. */
class SingleSelectionManager : BaseSelectionManager() {
    var selectedDay: Day? = null
        private set

    override fun toggleDay(day: Day) {
        selectedDay = if (selectedDay == day) null else day
    }

    override fun isDaySelected(day: Day): Boolean = selectedDay == day
}
