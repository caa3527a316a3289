/*
 * Wheel item whose text is a start time and the end of a slot of timeIntervalMinute minutes, as
 * two-digit hour:minute pairs joined by a dash. The constructor stores hour and minute and uses
 * the given PickerConfig, else PickerConfigCenter.instance. getWheelText reads the interval from
 * that config on every call.
 */
package com.youzan.wantui.timepicker.wheelview.widget.entity

import com.youzan.wantui.timepicker.config.PickerConfig
import com.youzan.wantui.timepicker.config.PickerConfigCenter
import com.youzan.wantui.timepicker.wheelview.base.IWheelEntity
import java.io.Serializable

/**
 * for example, 03:00-03:15 refer to
 *
 * hour = 3,
 * minute = 0,
 * timeIntervalMinute of the picker config = 15
 */
class TimeIntervalEntity(hour: Int, minute: Int, pickerConfig: PickerConfig?) : IWheelEntity, Serializable {

    //当前时间的小时
    var currentHour: Int = 0

    //当前时间的分钟
    var currentMinute: Int = 0

    //配置中心
    var configCenter: PickerConfig = PickerConfigCenter.instance

    init {
        currentHour = hour
        currentMinute = minute
        if (pickerConfig != null) {
            configCenter = pickerConfig
        }
    }

    override fun getWheelText(): String {

        val startHour = currentHour
        val startMinute = currentMinute

        // Example: 23:50 with a 15-minute interval gives total 65, so endHour is 24 and endMinute
        // is 5. An endHour of exactly 24 prints as 00, giving 23:50-00:05.
        val intervalTotalMinute = startMinute + configCenter.timeIntervalMinute
        val endHour: Int
        if (intervalTotalMinute >= 60) {
            endHour = startHour + intervalTotalMinute / 60
        } else {
            endHour = startHour
        }

        val endMinute: Int
        if (intervalTotalMinute >= 60) {
            endMinute = intervalTotalMinute % 60
        } else {
            endMinute = intervalTotalMinute
        }



        val sb = StringBuilder()
        sb.append(String.format("%02d", startHour)).append(":")
                .append(String.format("%02d", startMinute)).append("-")
                .append(String.format("%02d", if (endHour == 24)
                    0
                else
                    endHour)).append(":")
                .append(String.format("%02d", endMinute))

        return sb.toString()
    }
}
