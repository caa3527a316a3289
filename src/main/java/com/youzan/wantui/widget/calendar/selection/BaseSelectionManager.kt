/*
 * The selection rule: toggleDay changes the selection and isDaySelected reads it.
 */
package com.youzan.wantui.widget.calendar.selection

import com.youzan.wantui.widget.calendar.model.Day

abstract class BaseSelectionManager {
    abstract fun toggleDay(day: Day)

    abstract fun isDaySelected(day: Day): Boolean
}
