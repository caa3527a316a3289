/*
 * Equality and hashCode use only the year and the day of the year. Time of day and isDisabled are
 * ignored, so separately built Calendar instances for one date compare equal.
 */
package com.youzan.wantui.widget.calendar.model

import java.util.Calendar

/**
 * One calendar day; disabled days cannot be selected.
 */
class Day(val calendar: Calendar, var isDisabled: Boolean = false) {
    val dayNumber: Int get() = calendar[Calendar.DAY_OF_MONTH]

    override fun equals(other: Any?): Boolean = other is Day &&
            other.calendar[Calendar.YEAR] == calendar[Calendar.YEAR] &&
            other.calendar[Calendar.DAY_OF_YEAR] == calendar[Calendar.DAY_OF_YEAR]

    override fun hashCode(): Int = calendar[Calendar.YEAR] * 1000 + calendar[Calendar.DAY_OF_YEAR]
}
