package com.youzan.wantui.widget.calendar.selection

import com.youzan.wantui.widget.calendar.model.Day

/** Any number of selected days; toggling flips one day. */
class MultipleSelectionManager : BaseSelectionManager() {
    val selectedDays = LinkedHashSet<Day>()

    override fun toggleDay(day: Day) {
        if (!selectedDays.remove(day)) {
            selectedDays.add(day)
        }
    }

    override fun isDaySelected(day: Day): Boolean = day in selectedDays
}
