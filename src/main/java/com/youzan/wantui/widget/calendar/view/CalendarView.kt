/*
 * A FrameLayout that holds the four colours the day cells draw with, each loaded from a colour
 * resource at construction and reassignable. Holders read them on each bind, so a change shows
 * once the cells are bound again.
 */
package com.youzan.wantui.widget.calendar.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.youzan.wantui.R

/**
 * Host of the calendar cells; holds the colours the day holders draw with.
 */
class CalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    @ColorInt
    var dayTextColor: Int = ContextCompat.getColor(context, R.color.yzwidget_base_n8)
    @ColorInt
    var selectedDayTextColor: Int = ContextCompat.getColor(context, R.color.yzwidget_base_w)
    @ColorInt
    var disabledDayTextColor: Int = ContextCompat.getColor(context, R.color.yzwidget_base_n5)
    @ColorInt
    var selectedDayBackgroundColor: Int = ContextCompat.getColor(context, R.color.yzwidget_base_dsb4)
}
