/*
 * Turns the current picker selection into a concrete start/end time range plus a formatted
 * description. init chooses the config (the passed PickerConfig, else
 * PickerConfigCenter.instance). It then derives startTime and endTime from that config's selected
 * fields according to pickerTypeEnum, handing week, month and quarter bounds to WeekTimeUtils and
 * QuarterWeekTimeUtils. getDescString reads the selected values again each time it is called,
 * while the two dates stay fixed from construction; the year-week text reads those stored dates.
 * As a data class, equals and hashCode consider only pickerTypeEnum and pickerConfig.
 */
package com.youzan.wantui.timepicker.wheelview.widget.entity

import com.youzan.wantui.R
import com.youzan.wantui.timepicker.config.PickerConfig
import com.youzan.wantui.timepicker.config.PickerConfigCenter
import com.youzan.wantui.timepicker.wheelview.utils.QuarterWeekTimeUtils
import com.youzan.wantui.timepicker.wheelview.utils.WeekTimeUtils
import com.youzan.wantui.timepicker.wheelview.widget.enums.PickerTypeEnum
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

/**
 * @param pickerTypeEnum to POJO
 */
data class SelectDateTimeResult( /* 选择的单位类型 */
        val pickerTypeEnum: PickerTypeEnum,
        /* 配置中心 */
        var pickerConfig: PickerConfig?
) {

    /* 配置中心 */
    var configCenter: PickerConfig = PickerConfigCenter.instance

    /* 开始时间 */
    var startTime: Date? = null

    /* 结束时间 */
    var endTime: Date? = null

    /**
     * configCenter is replaced only when a non-null pickerConfig was passed. The !! is needed
     * because pickerConfig is a mutable property, so Kotlin cannot smart-cast it after the null
     * check.
     */
    init {
        if (pickerConfig != null) {
            configCenter = pickerConfig!!
        }

        when (pickerTypeEnum) {

            // 精确到日并且返回该天的开始和结束时间
            PickerTypeEnum.SELECT_TYPE_YEAR_MONTH_DAY, PickerTypeEnum.SELECT_TYPE_MONTH_DAY -> {
                // selectedMonth is 1-based while Calendar months are 0-based, hence the - 1:
                // selectedMonth 3 becomes Calendar month 2, March. The three-field constructor
                // leaves the time at 00:00:00.000, the start of the day.
                val gc = GregorianCalendar(configCenter.selectedYear, configCenter.selectedMonth - 1,
                        configCenter.selectedDay)
                startTime = gc.time
                // Reuses the same calendar and moves it to 23:59:59 of that day. Milliseconds stay
                // 0 from the constructor, so the end is 23:59:59.000.
                gc.set(configCenter.selectedYear, configCenter.selectedMonth - 1,
                        configCenter.selectedDay, 23, 59, 59)

                endTime = gc.time
            }

            // 按周返回该周的开始结束时间
            PickerTypeEnum.SELECT_TYPE_YEAR_WEEK -> {
                // getDescString later reads these two dates back to print the week's month and day
                // range.
                startTime = WeekTimeUtils.getFirstDayOfWeek(configCenter.selectedYear, configCenter.selectedWeek)
                endTime = WeekTimeUtils.getLastDayOfWeek(configCenter.selectedYear, configCenter.selectedWeek)
            }

            // 按月返回该月的开始结束时间
            PickerTypeEnum.SELECT_TYPE_YEAR_MONTH -> {
                // The month is converted to 0-based before reaching QuarterWeekTimeUtils;
                // selectedQuarter below is passed unchanged.
                startTime = QuarterWeekTimeUtils.getFirstDayOfMonth(configCenter.selectedYear, configCenter.selectedMonth - 1)
                endTime = QuarterWeekTimeUtils.getLastDayOfMonth(configCenter.selectedYear, configCenter.selectedMonth - 1)
            }

            // 按季返回该季的开始结束时间
            PickerTypeEnum.SELECT_TYPE_YEAR_QUARTER -> {
                startTime = QuarterWeekTimeUtils.getFirstDayOfQuarter(configCenter.selectedYear, configCenter.selectedQuarter)
                endTime = QuarterWeekTimeUtils.getLastDayOfQuarter(configCenter.selectedYear, configCenter.selectedQuarter)
            }

            // 精确到秒数的开始结束时间
            PickerTypeEnum.SELECT_TYPE_HOUR_MINUTE_SECOND, PickerTypeEnum.SELECT_TYPE_MINUTE_SECOND -> {
                // Both types use the full selected date plus hour, minute and second as a single
                // instant.
                val gcStart = GregorianCalendar(configCenter.selectedYear,
                        configCenter.selectedMonth - 1,
                        configCenter.selectedDay,
                        configCenter.selectedHour,
                        configCenter.selectedMinute,
                        configCenter.selectedSecond)
                // Each getTime call returns its own Date, so startTime and endTime hold equal
                // values but not the same object.
                startTime = gcStart.time
                endTime = gcStart.time
            }

            // 只有时分的开始和结束时间覆盖同一分钟
            PickerTypeEnum.SELECT_TYPE_HOUR_MINUTE -> {
                // The range spans the selected minute: second 0 for the start, second 59 for the
                // end, with milliseconds 0 in both.
                startTime = GregorianCalendar(configCenter.selectedYear,
                        configCenter.selectedMonth - 1,
                        configCenter.selectedDay,
                        configCenter.selectedHour,
                        configCenter.selectedMinute,
                        0).time
                endTime = GregorianCalendar(configCenter.selectedYear,
                        configCenter.selectedMonth - 1,
                        configCenter.selectedDay,
                        configCenter.selectedHour,
                        configCenter.selectedMinute,
                        59).time
            }

            // "年月日时间间隔",
            PickerTypeEnum.SELECT_TYPE_YEARMONTH_INTERVAL -> {

                val startHour = configCenter.selectedHour
                val startMinute = configCenter.selectedMinute

                // The end adds the interval to the start minute and carries whole hours, but only
                // when the sum exceeds 60. Example: 9:50 plus 30 gives 80, so endHour is 10 and
                // endMinute is 20.
                val intervalTotalMinute = configCenter.selectedMinute + configCenter.timeIntervalMinute
                var endHour = startHour
                if (intervalTotalMinute > 60) {
                    endHour = startHour + intervalTotalMinute / 60
                }

                // At exactly 60 no carry happens, so endMinute stays 60. GregorianCalendar is
                // lenient by default, so 10:45 plus 15 becomes 11:00 once the end calendar is
                // built.
                var endMinute = intervalTotalMinute
                if (intervalTotalMinute > 60) {
                    endMinute = intervalTotalMinute % 60
                }

                val gcStartTime = GregorianCalendar(configCenter.selectedYear,
                        configCenter.selectedMonth - 1,
                        configCenter.selectedDay,
                        startHour,
                        startMinute,
                        0)

                startTime = gcStartTime.time

                // Second 59 makes the range cover the whole last minute. An endHour of 24 or more
                // rolls into the next day: 23:30 plus 45 gives hour 24, minute 15, which becomes
                // 00:15:59 on the following date.
                val gcEndTime = GregorianCalendar(configCenter.selectedYear,
                        configCenter.selectedMonth - 1,
                        configCenter.selectedDay,
                        endHour,
                        endMinute,
                        59)
                endTime = gcEndTime.time
            }
        }
    }

    /**
     * 获取描绘信息，operation sequence：
     *
     * 1. get the string template by pickerTypeEnum.
     * 2. dynamic embedded the time data.
     *
     */
    fun getDescString(): String {
        // Each branch loads its template from configCenter.application, and the return inside let
        // exits the function with the formatted text. If application or the string is null, the
        // branch yields null and the trailing ?: "" returns an empty string.
        return when (pickerTypeEnum) {
            PickerTypeEnum.SELECT_TYPE_YEAR_MONTH_DAY -> {
                configCenter
                        .application
                        ?.getString(R.string.yzwidget_time_picker_year_month_day)
                        ?.let {
                            // Months are passed 1-based here, exactly as stored in the config.
                            return String.format(
                                    it,
                                    configCenter.selectedYear,
                                    configCenter.selectedMonth,
                                    configCenter.selectedDay)
                        }
            }
            PickerTypeEnum.SELECT_TYPE_YEAR_WEEK -> {
                // Relies on init having set startTime and endTime for this type. Calendar.MONTH is
                // 0-based, hence the + 1, so a date in January gives startMonth 1.
                val startCalendar = GregorianCalendar()
                startCalendar.time = startTime
                val startMonth = startCalendar.get(Calendar.MONTH) + 1
                val startDay = startCalendar.get(Calendar.DAY_OF_MONTH)
                val endCalendar = GregorianCalendar()
                endCalendar.time = endTime
                val endMonth = endCalendar.get(Calendar.MONTH) + 1
                val endDay = endCalendar.get(Calendar.DAY_OF_MONTH)
                configCenter
                        .application
                        ?.getString(R.string.yzwidget_time_picker_year_week)
                        ?.let {
                            // Year and week number come from the live config, but the month/day
                            // range comes from the dates fixed at construction.
                            return String.format(
                                    it,
                                    configCenter.selectedYear,
                                    configCenter.selectedWeek,
                                    startMonth,
                                    startDay,
                                    endMonth,
                                    endDay)
                        }
            }
            PickerTypeEnum.SELECT_TYPE_MONTH_DAY -> {
                configCenter
                        .application
                        ?.getString(R.string.yzwidget_time_picker_month_day)
                        ?.let {
                            return String.format(
                                    it,
                                    configCenter.selectedMonth,
                                    configCenter.selectedDay)
                        }
            }
            PickerTypeEnum.SELECT_TYPE_YEAR_MONTH -> {
                configCenter
                        .application
                        ?.getString(R.string.yzwidget_time_picker_year_month)
                        ?.let {
                            return String.format(
                                    it,
                                    configCenter.selectedYear,
                                    configCenter.selectedMonth)
                        }
            }
            PickerTypeEnum.SELECT_TYPE_YEAR_QUARTER -> {
                configCenter
                        .application
                        ?.getString(R.string.yzwidget_time_picker_year_quarter)
                        ?.let {
                            return String.format(
                                    it,
                                    configCenter.selectedYear,
                                    configCenter.selectedQuarter)
                        }
            }
            PickerTypeEnum.SELECT_TYPE_HOUR_MINUTE_SECOND -> {
                configCenter
                        .application
                        ?.getString(R.string.yzwidget_time_picker_hour_minute_second)
                        ?.let {
                            return String.format(
                                    it,
                                    configCenter.selectedHour,
                                    configCenter.selectedMinute,
                                    configCenter.selectedSecond)
                        }
            }
            PickerTypeEnum.SELECT_TYPE_MINUTE_SECOND -> {
                configCenter
                        .application
                        ?.getString(R.string.yzwidget_time_picker_minute_second)
                        ?.let {
                            return String.format(
                                    it,
                                    configCenter.selectedMinute,
                                    configCenter.selectedSecond)
                        }
            }
            // Only hour and minute are printed, even though endTime reaches second 59 of that
            // minute.
            PickerTypeEnum.SELECT_TYPE_HOUR_MINUTE -> {
                configCenter
                        .application
                        ?.getString(R.string.yzwidget_time_picker_hour_minute)
                        ?.let {
                            return String.format(
                                    it,
                                    configCenter.selectedHour,
                                    configCenter.selectedMinute)
                        }
            }
            // Repeats the end-time arithmetic from init instead of reading endTime, so the text
            // follows the current config.
            PickerTypeEnum.SELECT_TYPE_YEARMONTH_INTERVAL -> {
                val startHour = configCenter.selectedHour
                val startMinute = configCenter.selectedMinute

                val intervalTotalMinute = configCenter.selectedMinute + configCenter.timeIntervalMinute
                var endHour = startHour
                // Here the carry happens at 60 or more, so 10:45 plus 15 gives endHour 11 and
                // endMinute 0.
                if (intervalTotalMinute >= 60) {
                    endHour = startHour + intervalTotalMinute / 60

                }
                var endMinute = intervalTotalMinute
                if (intervalTotalMinute >= 60) {
                    endMinute = intervalTotalMinute % 60
                }


                configCenter
                        .application
                        ?.getString(R.string.yzwidget_time_picker_yearmonth_interval)
                        ?.let {
                            // Hours and minutes are padded to two digits as strings. endHour % 24
                            // wraps past midnight, so 23:30 plus 45 shows 00:15, while year, month
                            // and day remain those of the selected date.
                            return String.format(
                                    it,
                                    configCenter.selectedYear,
                                    configCenter.selectedMonth,
                                    configCenter.selectedDay,
                                    String.format("%02d", startHour),
                                    String.format("%02d", startMinute),
                                    String.format("%02d", endHour % 24),
                                    String.format("%02d", endMinute)

                            )
                        }
            }
        } ?: ""
    }
}
