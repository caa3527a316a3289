/*
 * Extension getters expose each start, end and selected field of PickerConfig, plus
 * timeIntervalMinute, under get-prefixed names. A smaller set of setters writes the selected
 * fields. Each function only reads or assigns the property, with no checks, and internal limits
 * them to this module.
 */
package com.youzan.wantui.timepicker.wheelview.widget.view

import com.youzan.wantui.timepicker.config.PickerConfig

// The wheels call the Kotlin PickerConfig through Java-style accessors.

internal fun PickerConfig.getEndDay() = endDay
internal fun PickerConfig.getEndHour() = endHour
internal fun PickerConfig.getEndMinute() = endMinute
internal fun PickerConfig.getEndMonth() = endMonth
internal fun PickerConfig.getEndQuarter() = endQuarter
internal fun PickerConfig.getEndSecond() = endSecond
internal fun PickerConfig.getEndWeek() = endWeek
internal fun PickerConfig.getEndYear() = endYear
internal fun PickerConfig.getSelectedDay() = selectedDay
internal fun PickerConfig.getSelectedHour() = selectedHour
internal fun PickerConfig.getSelectedMinute() = selectedMinute
internal fun PickerConfig.getSelectedMonth() = selectedMonth
internal fun PickerConfig.getSelectedQuarter() = selectedQuarter
internal fun PickerConfig.getSelectedSecond() = selectedSecond
internal fun PickerConfig.getSelectedWeek() = selectedWeek
internal fun PickerConfig.getSelectedYear() = selectedYear
internal fun PickerConfig.getStartDay() = startDay
internal fun PickerConfig.getStartHour() = startHour
internal fun PickerConfig.getStartMinute() = startMinute
internal fun PickerConfig.getStartMonth() = startMonth
internal fun PickerConfig.getStartQuarter() = startQuarter
internal fun PickerConfig.getStartSecond() = startSecond
internal fun PickerConfig.getStartWeek() = startWeek
internal fun PickerConfig.getStartYear() = startYear
internal fun PickerConfig.getTimeIntervalMinute() = timeIntervalMinute

/**
 * Setters cover the selected hour, minute, month, quarter, second, week and year. Each assigns as
 * given, with no check against the matching start or end value.
 */
internal fun PickerConfig.setSelectedHour(value: Int) {
    selectedHour = value
}
internal fun PickerConfig.setSelectedMinute(value: Int) {
    selectedMinute = value
}
internal fun PickerConfig.setSelectedMonth(value: Int) {
    selectedMonth = value
}
internal fun PickerConfig.setSelectedQuarter(value: Int) {
    selectedQuarter = value
}
internal fun PickerConfig.setSelectedSecond(value: Int) {
    selectedSecond = value
}
internal fun PickerConfig.setSelectedWeek(value: Int) {
    selectedWeek = value
}
internal fun PickerConfig.setSelectedYear(value: Int) {
    selectedYear = value
}
