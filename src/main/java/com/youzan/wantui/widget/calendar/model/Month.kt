package com.youzan.wantui.widget.calendar.model

import java.util.Calendar

/**
 * One month: its first day and the days shown in its grid.
 */
class Month(val firstDay: Calendar, val days: List<Day>)
