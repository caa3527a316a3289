/*
 * A Serializable configuration for a time picker that holds display flags, the picker type, the
 * minute interval, and the start, end and selected times split into calendar fields. Assigning
 * startDate or endDate recomputes that bound's year, month, quarter, week, day, hour, minute and
 * second. Assigning endDate also checks the selected time against startDate and the new end, and
 * moves the selection to the start fields when it falls outside. Because of that check, the
 * selected fields and startDate must be set before endDate, which Builder.build and initData both
 * follow. The constructor is private, so instances come from Builder.
 */
package com.youzan.wantui.timepicker.config

import android.content.Context
import android.util.Log
import com.youzan.wantui.timepicker.wheelview.utils.WeekTimeUtils
import com.youzan.wantui.timepicker.wheelview.widget.entity.SelectDateTimeResult
import com.youzan.wantui.timepicker.wheelview.widget.enums.PickerTypeEnum
import java.io.Serializable
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

/**
 *时间选择器配置参数
 */
class PickerConfig private constructor() : Serializable {
    //是否要显示顶部type切换tab
    var showTypeTab = true

    //是否要显示底部按钮
    var showBottomButtons = true

    //联合配置
    var combineTypes = arrayOf<Pair<String, PickerTypeEnum>>()

    /**
     * Transient, so Java serialization skips it and it is null in a deserialized copy.
     */
    @Transient
    var application: Context? = null

    //限定间隔分钟
    var timeIntervalMinute = 30

    //picktype
    var pickerType = PickerTypeEnum.SELECT_TYPE_YEAR_MONTH_DAY

    //起始日期的各个时间刻度
    var startYear = 0
        /**
         * The start fields are written only by the startDate setter. Months are 1-based and
         * quarters run from 1 to 4.
         */
        private set
    var startMonth = 0
        private set
    var startQuarter = 0
        private set
    var startWeek = 0
        private set
    var startDay = 0
        private set
    var startHour = 0
        private set
    var startMinute = 0
        private set
    var startSecond = 0
        private set

    //结束日期的各个时间刻度
    var endYear = 0
        /**
         * The end fields are written only by the endDate setter. Unlike startWeek, endWeek always
         * comes from WeekTimeUtils.getWeekOfYear.
         */
        private set
    var endMonth = 0
        private set
    var endQuarter = 0
        private set
    var endWeek = 0
        private set
    var endDay = 0
        private set
    var endHour = 0
        private set
    var endMinute = 0
        private set
    var endSecond = 0
        private set

    //配置显示开始时间
    var selectedYear = 0
    /**
     * Assigning a selected field directly is not checked. The range check runs only when endDate
     * is assigned, and it reads selectedMonth as 1-based.
     */
    var selectedMonth = 0
    var selectedQuarter = 0
    var selectedWeek = 0
    var selectedDay = 0
    var selectedHour = 0
    var selectedMinute = 0
    var selectedSecond = 0

    /**
     * 配置开始结束日期并刷新时间
     *
     * @param pickTypeEnum 选择类型
     * @param intervalMinute 限定间隔分钟
     */
    @Deprecated("兼容旧版本使用，后续会删除，请勿使用")
    fun initData(
        start: Date, end: Date, pickTypeEnum: PickerTypeEnum,
        intervalMinute: Int = 30, showTab: Boolean = false, showBottomButtons: Boolean = false
    ) {
        startDate = start
        endDate = end
        // Besides moving the selection to the start fields, this resets the interval to 30 and
        // empties combineTypes, so it must run before the interval is applied on the next line.
        resetSelectedData()
        timeIntervalMinute = intervalMinute
        this.setPickType(pickTypeEnum)
        this.showTypeTab = showTab
        this.showBottomButtons = showBottomButtons
    }

    /**
     * Any interval or combine configuration set earlier is discarded by a call.
     */
    @Deprecated("不建议使用，传自己测config时不需要再调用这个来清空数据")
    fun resetSelectedData() {
        //存储选定数据先全部重新回到起始点处
        selectedYear = startYear
        selectedMonth = startMonth
        selectedDay = startDay
        selectedQuarter = startQuarter
        selectedWeek = startWeek
        selectedHour = startHour
        selectedMinute = startMinute
        selectedSecond = startSecond

        timeIntervalMinute = 30
        combineTypes = arrayOf<Pair<String, PickerTypeEnum>>()
    }

    /**
     * 设置选择器类型
     * @param typeEnum 选择器类型
     */
    fun setPickType(typeEnum: PickerTypeEnum) {
        pickerType = typeEnum
    }

    /**
     * 设置选择器起始/结束日期，范围：天，小时，分钟
     * @param simpleDate 所在日期
     */
    @Deprecated("建议业务方自己控制起止时间")
    fun setSimpleDayTime(simpleDate: Date) {
        // The range becomes one calendar day in the default time zone. Any moment on a date D
        // gives D 00:00:00.000 to D 23:59:59.999. startDate is assigned first so that the endDate
        // setter checks the selection against the new start.
        val c = GregorianCalendar()
        c.time = simpleDate
        //同步设置开始日期的时间为00:00
        //今日的开始时间
        c[Calendar.HOUR_OF_DAY] = 0
        c[Calendar.MINUTE] = 0
        c[Calendar.SECOND] = 0
        c[Calendar.MILLISECOND] = 0
        startDate = c.time

        //今日的结束时间
        c[Calendar.HOUR_OF_DAY] = 23
        c[Calendar.MINUTE] = 59
        c[Calendar.SECOND] = 59
        c[Calendar.MILLISECOND] = 999
        endDate = c.time
    }

    /**
     * startTime,endTime改变时后续处理
     */
    var startDate: Date = Date(0L)
        set(start) {
            // The field is stored before the breakdown so that the calendar reads the new value.
            // The local start shadows the setter parameter from here on.
            field = start
            //计算各个时间刻度
            val start = Calendar.getInstance()
            start.time = field
            startYear = start[Calendar.YEAR]
            startMonth = start[Calendar.MONTH] + 1
            startDay = start[Calendar.DAY_OF_MONTH]
            // Calendar.MONTH is 0-based, so May (4) gives 4 / 3 + 1 = 2.
            startQuarter = start[Calendar.MONTH] / 3 + 1
            Log.d("PickerConfig", "开始季度" + startQuarter)

            // A start earlier than the date that WeekTimeUtils.getFirstDayOfWeek(startYear, 1)
            // returns is given week 1; otherwise WeekTimeUtils.getWeekOfYear decides.
            startWeek = if (WeekTimeUtils.getFirstDayOfWeek(startYear, 1).time <= field.time) {
                WeekTimeUtils.getWeekOfYear(field)
            } else {
                1
            }
            startHour = start[Calendar.HOUR_OF_DAY]
            startMinute = start[Calendar.MINUTE]
            startSecond = start[Calendar.SECOND]
        }

    var endDate: Date = Date(4102415999000L)
        set(end) {
            field = end
            // The selection is turned into a Date with whole seconds and 0 milliseconds. One is
            // subtracted from the month because GregorianCalendar months are 0-based. When every
            // selected field is still 0, as in init, the lenient calendar rolls back to a date far
            // before the epoch, so the check below resets the selection.
            val selectResult =
                GregorianCalendar(selectedYear, selectedMonth - 1, selectedDay, selectedHour, selectedMinute, selectedSecond).time
            //计算各个时间刻度
            val c = Calendar.getInstance()
            c.time = field
            endYear = c[Calendar.YEAR]
            endMonth = c[Calendar.MONTH] + 1
            endDay = c[Calendar.DAY_OF_MONTH]
            endQuarter = c[Calendar.MONTH] / 3 + 1
            endWeek = WeekTimeUtils.getWeekOfYear(field)
            endHour = c[Calendar.HOUR_OF_DAY]
            endMinute = c[Calendar.MINUTE]
            endSecond = c[Calendar.SECOND]
            //如果当前选中日期已不再区间内，则重置时间为开始时间
            if (selectResult.after(field) || selectResult.before(startDate)) {
                selectedYear = startYear
                selectedMonth = startMonth
                selectedQuarter = startQuarter
                selectedWeek = startWeek
                selectedDay = startDay
                selectedHour = startHour
                selectedMinute = startMinute
                selectedSecond = startSecond
            }
        }

    // 通过setter计算默认起止日期的各个时间刻度
    init {
        // Property initializers do not run custom setters, so the setters are called here to fill
        // the start and end fields and to reset the all-zero selection to the start.
        startDate = Date(0L)
        endDate = Date(4102415999000L)
    }

    /**
     * A new SelectDateTimeResult is built on every read from the current pickerType and this
     * config.
     */
    val selectedResult: SelectDateTimeResult
        get() = SelectDateTimeResult(this.pickerType, this)

    /**
     * Holds values until build. The defaults match PickerConfig's, except that the tab and the
     * bottom buttons default to hidden instead of shown.
     */
    class Builder {
        private var startTime = Date(0L)
        private var endTime = Date(4102415999000L)
        private var type = PickerTypeEnum.SELECT_TYPE_YEAR_MONTH_DAY
        private var needShowTab = false
        private var needBottomButtons = false
        private var year = 0
        private var month = 0
        private var day = 0
        private var quarter = 0
        private var week = 0
        private var hour = 0
        private var minute = 0
        private var second = 0
        private var intervalMinute = 30
        private var combines = arrayOf<Pair<String, PickerTypeEnum>>()

        // Quarter and week are copied as given and are not derived from the selected date. If the
        // selected year, month and day fall outside the new range, or are left at 0, the endDate
        // setter replaces every selected field, including quarter and week, with the start values.
        fun build(): PickerConfig {
            val config = PickerConfig()
            config.showTypeTab = needShowTab
            config.pickerType = type
            config.showBottomButtons = needBottomButtons
            config.selectedYear = year
            config.selectedMonth = month
            config.selectedDay = day
            config.selectedHour = hour
            config.selectedMinute = minute
            config.selectedSecond = second
            config.selectedQuarter = quarter
            config.selectedWeek = week
            config.timeIntervalMinute = intervalMinute
            config.combineTypes = combines
            // 起止日期最后设置，以便按新区间校验选中时间
            config.startDate = startTime
            config.endDate = endTime
            return config
        }

        fun setCombineTypes(combineTypes: Array<Pair<String, PickerTypeEnum>>): Builder {
            combines = combineTypes
            return this
        }

        fun setEndDate(date: Date): Builder {
            endTime = date
            return this
        }

        fun setPickType(pickTypeEnum: PickerTypeEnum): Builder {
            type = pickTypeEnum
            return this
        }

        fun setSelectedDay(day: Int): Builder {
            this.day = day
            return this
        }

        fun setSelectedHour(hour: Int): Builder {
            this.hour = hour
            return this
        }

        fun setSelectedMinute(minute: Int): Builder {
            this.minute = minute
            return this
        }

        fun setSelectedMonth(month: Int): Builder {
            this.month = month
            return this
        }

        fun setSelectedQuarter(quarter: Int): Builder {
            this.quarter = quarter
            return this
        }

        fun setSelectedSecond(second: Int): Builder {
            this.second = second
            return this
        }

        // Fields are read in the default time zone. Milliseconds are dropped, and the quarter and
        // week already set stay unchanged.
        fun setSelectedTime(date: Date): Builder {
            val calendar = Calendar.getInstance()
            calendar.time = date
            setSelectedYear(calendar[Calendar.YEAR])
            setSelectedMonth(calendar[Calendar.MONTH] + 1)
            setSelectedDay(calendar[Calendar.DAY_OF_MONTH])
            setSelectedHour(calendar[Calendar.HOUR_OF_DAY])
            setSelectedMinute(calendar[Calendar.MINUTE])
            setSelectedSecond(calendar[Calendar.SECOND])
            return this
        }

        fun setSelectedWeek(week: Int): Builder {
            this.week = week
            return this
        }

        fun setSelectedYear(year: Int): Builder {
            this.year = year
            return this
        }

        fun setShowBottomButtons(needBottomButtons: Boolean): Builder {
            this.needBottomButtons = needBottomButtons
            return this
        }

        fun setShowTypeTab(needShowTab: Boolean): Builder {
            this.needShowTab = needShowTab
            return this
        }

        fun setStartDate(date: Date): Builder {
            startTime = date
            return this
        }

        fun setTimeIntervalMinute(intervalMinute: Int): Builder {
            this.intervalMinute = intervalMinute
            return this
        }
    }
}
