/*
 * Base type holding an optional calendar view that the day delegates assign and read.
 */
package com.youzan.wantui.widget.calendar.view.delegate

import com.youzan.wantui.widget.calendar.view.CalendarView

open class BaseDelegate {
    protected var calendarView: CalendarView? = null

}
