/*
 * Holds a date-time picker's allowed range, its current selection and its display options as
 * mutable state. Assigning startDate or endDate runs a setter that splits the Date into year,
 * month, day, quarter, week, hour, minute and second fields. The endDate setter then moves each
 * selected field back to its start value when it lies outside that field's start..end span, so
 * startDate has to be assigned first. initData sets both ends and resets the selection to the
 * start values, then applies the interval, the picker type and the display flags. selectedResult
 * packs the current selection into a SelectDateTimeResult.
 */
package com.youzan.wantui.timepicker.config

import android.util.Log

import com.youzan.wantui.timepicker.wheelview.utils.WeekTimeUtils
import com.youzan.wantui.timepicker.wheelview.widget.entity.SelectDateTimeResult
import com.youzan.wantui.timepicker.wheelview.widget.enums.PickerTypeEnum

import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

/**
 * 选择器的配置管理
 */
@Deprecated("仅在没有自行设置PickerConfigCenter时生效，建议每个业务方自己创建PickerConfigCenter，可以有效的隔离业务数据")
class PickerConfigCenter {
    /**
     * Keeps one object built from the builder's defaults. As a Kotlin object it is created on
     * first access, and the companion's instance hands out that same object to every caller.
     */
    private object DefaultConfigHolder {
        private val config = PickerConfig.Builder().build()
        fun getConfig() = config
    }

    /**
     * A property initializer writes the backing field directly without running the setter, so the
     * derived start fields stay 0 until the init block assigns the dates again.
     */
    var startDate: Date = Date(0)
    set(value) {//用户选择的 起始时间范围
        field = value
        val calendar = Calendar.getInstance()
        calendar.time = startDate
        startYear = calendar.get(Calendar.YEAR)
        startMonth = calendar.get(Calendar.MONTH) + 1
        startDay = calendar.get(Calendar.DAY_OF_MONTH)
        // The quarter comes from the zero-based month: August is index 7, and 7 / 3 + 1 = 3.
        startQuarter = calendar.get(Calendar.MONTH) / 3 + 1
        Log.d("PickerConfig", "开始季度" + startQuarter)
        val firstDayOfWeek = WeekTimeUtils.getFirstDayOfWeek(startYear, 1)
        startWeek = if (firstDayOfWeek.time <= startDate.time) {
            //起始时间 是在 本年第一周之后，可以从第一周开始，否则从1~n计数
            WeekTimeUtils.getWeekOfYear(startDate)
        } else 1

        startHour = calendar.get(Calendar.HOUR_OF_DAY)
        startMinute = calendar.get(Calendar.MINUTE)
        startSecond = calendar.get(Calendar.SECOND)
    }
    var endDate: Date = Date(4102415999000)//2099-12-31 23:59:59
    set(value) {//其间有空时，将用默认值（即起始时间）填充
        field = value
        val calendar = Calendar.getInstance()
        calendar.time = endDate
        endYear = calendar.get(Calendar.YEAR)
        endMonth = calendar.get(Calendar.MONTH) + 1
        endDay = calendar.get(Calendar.DAY_OF_MONTH)
        endQuarter = calendar.get(Calendar.MONTH) / 3 + 1
        // endWeek is taken straight from getWeekOfYear, without the week-one check that the
        // startDate setter applies to startWeek.
        endWeek = WeekTimeUtils.getWeekOfYear(endDate)
        endHour = calendar.get(Calendar.HOUR_OF_DAY)
        endMinute = calendar.get(Calendar.MINUTE)
        endSecond = calendar.get(Calendar.SECOND)
        //端点确定时，校验一下预设值是不是在合适的范围内，不在的话用起始端点值进行填充
        if (selectedYear > endYear || selectedYear < startYear)
            selectedYear = startYear
        if (selectedMonth > endMonth || selectedMonth < startMonth)
            selectedMonth = startMonth
        if (selectedDay > endDay || selectedDay < startDay)
            selectedDay = startDay
        if (selectedQuarter > endQuarter || selectedQuarter < startQuarter)
            selectedQuarter = startQuarter
        if (selectedWeek > endWeek || selectedWeek < startWeek)
            selectedWeek = startWeek
        if (selectedHour > endHour || selectedHour < startHour)
            selectedHour = startHour
        if (selectedMinute > endMinute || selectedMinute < startMinute)
            selectedMinute = startMinute
        if (selectedSecond > endSecond || selectedSecond < startSecond)
            selectedSecond = startSecond

        Log.d("PickerConfig", "开始周" + startDate.toString() + "--" + endDate.toString())
        Log.d("PickerConfig", "开始周" + startWeek.toString() + "--" + endWeek.toString())
    }

    var showTypeTab = true
    var showBottomButtons = true
    var startYear = 0
        private set
    var endYear = 0
        private set
    var startMonth = 0
        private set
    var endMonth = 0
        private set
    var startDay = 0
        private set
    var endDay = 0
        private set
    var startQuarter = 0
        private set
    var endQuarter = 0
        private set
    var startWeek = 0
        private set
    var endWeek = 0
        private set
    var startHour = 0
        private set
    var endHour = 0
        private set
    var startMinute = 0
        private set
    var endMinute = 0
        private set
    var startSecond = 0
        private set
    var endSecond = 0
        private set

    var selectedYear = 0
    var selectedMonth = 0
    var selectedDay = 0
    var selectedQuarter = 0
    var selectedWeek = 0
    var selectedHour = 0
    var selectedMinute = 0
    var selectedSecond = 0

    var timeIntervalMinute = 30
    var pickerType = PickerTypeEnum.SELECT_TYPE_YEAR_MONTH_DAY
    /**
     * Built from pickerType and a copy of this object's selected fields and interval.
     */
    val selectedResult: SelectDateTimeResult
        get() = SelectDateTimeResult(pickerType, PickerConfig.Builder().build().also {
            it.selectedYear = selectedYear
            it.selectedMonth = selectedMonth
            it.selectedDay = selectedDay
            it.selectedQuarter = selectedQuarter
            it.selectedWeek = selectedWeek
            it.selectedHour = selectedHour
            it.selectedMinute = selectedMinute
            it.selectedSecond = selectedSecond
            it.timeIntervalMinute = timeIntervalMinute
            // application is copied from the shared default instance, not from this object.
            it.application = instance.application
        })

    /**
     * This block sits after every field initializer so their "= 0" values are not written over the
     * setters' results. Reassigning through the setters fills the start and end fields and lifts
     * the zero selections to the start values, for example selectedYear 0 < startYear.
     */
    init {
        startDate = Date(0)
        endDate = Date(4102415999000)//2099-12-31 23:59:59
    }

    fun initData(
        start: Date,
        end: Date,
        pickTypeEnum: PickerTypeEnum,
        intervalMinute: Int = 30,
        showTab: Boolean = false,
        showBottomButtons: Boolean = false
    ) {
        //给 起始时间和终止时间赋值
        startDate = start
        // Assigned after startDate because the endDate setter compares the selection against the
        // start fields.
        endDate = end
        //初始化 默认选中的值
        resetSelectedData()
        // resetSelectedData forces timeIntervalMinute back to 30, so intervalMinute has to be
        // applied after it.
        timeIntervalMinute = intervalMinute

        setPickType(pickTypeEnum)
        showTypeTab = showTab
        this.showBottomButtons = showBottomButtons
    }

    fun resetSelectedData() {
        //默认选中的值
        selectedYear = startYear
        selectedMonth = startMonth
        selectedDay = startDay
        selectedQuarter = startQuarter
        selectedWeek = startWeek
        selectedHour = startHour
        selectedMinute = startMinute
        selectedSecond = startSecond
        timeIntervalMinute = 30
    }

    /**
     * 设置 选择的样式
     *
     * @param typeEnum
     */
    fun setPickType(typeEnum: PickerTypeEnum) {
        pickerType = typeEnum
    }

    /**
     * Narrows the range to the calendar day that contains simpleDate, from 00:00:00.000 through
     * 23:59:59.999. The selection is not reset here, only clamped by the endDate setter.
     */
    fun setSimpleDayTime(simpleDate: Date) {
        val calendar = GregorianCalendar()
        calendar.time = simpleDate

        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        val startTime = calendar.time
        startDate = startTime

        calendar[Calendar.HOUR_OF_DAY] = 23
        calendar[Calendar.MINUTE] = 59
        calendar[Calendar.SECOND] = 59
        calendar[Calendar.MILLISECOND] = 999
        val endTime = calendar.time
        endDate = endTime
    }

    companion object {
        @JvmField
        val instance = DefaultConfigHolder.getConfig()
    }
}
