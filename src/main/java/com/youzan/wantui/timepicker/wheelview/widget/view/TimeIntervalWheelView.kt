/*
 * Builds a wheel of clock times for the day the config holds as selected, spaced by the config's
 * interval minutes, and keeps the config's selected hour and minute in step with the wheel. Each
 * rebuild reads the config afresh. updateInterval works out the day's start and end instants,
 * steps through them to make the slots, hands the slots to the base wheel and then re-selects the
 * stored time. Picking an item writes its hour and minute back and rebuilds. setData is closed, so
 * the list can only come from the config.
 */
package com.youzan.wantui.timepicker.wheelview.widget.view

import android.content.Context
import android.util.AttributeSet
import com.youzan.wantui.timepicker.config.PickerConfig
import com.youzan.wantui.timepicker.config.PickerConfigCenter
import com.youzan.wantui.timepicker.wheelview.base.WheelView
import com.youzan.wantui.timepicker.wheelview.widget.entity.TimeIntervalEntity
import java.util.ArrayList
import java.util.Calendar

/**
 * Description: TimeIntervalWheelView
 * 时间间隔节点数据
 */
class TimeIntervalWheelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    pickerConfig: PickerConfig? = null
) :
    WheelView<TimeIntervalEntity>(context, attrs, defStyleAttr) {

    /**
     * PickerConfigCenter.instance unless the constructor received its own config. Every range
     * bound and selection is read from and written to this object, so views holding the same
     * object see each other's changes.
     */
    @Suppress("JoinDeclarationAndAssignment")
    var configCenter: PickerConfig = PickerConfigCenter.instance

    /**
     * Runs after the base WheelView constructor, so the config is swapped in before the first
     * build. The list is built before selecting because the slot lookup reads the wheel's data.
     */
    init {
        pickerConfig?.let {
            configCenter = it
        }
        updateInterval()
        setSelectedInterval(configCenter.getSelectedHour(), configCenter.getSelectedMinute(), false)
    }

    /**
     * Linear scan for the first slot whose hour and minute both match. It returns 0 when none
     * does, so an absent time maps to the first slot. The !! throws if the wheel has no data yet.
     */
    private fun findIntervalPosition(selectedHour: Int, selectedMinute: Int): Int {
        for (i in 0 until data!!.size) {
            if ((data!![i] as TimeIntervalEntity).currentHour == selectedHour) {
                if ((data!![i] as TimeIntervalEntity).currentMinute == selectedMinute) {
                    return i
                }
            }
        }
        return 0
    }

    private fun selectIntervalPosition(
        selectedHour: Int, selectedMinute: Int, isSmoothScroll: Boolean, smoothDuration: Int
    ) {
        val position: Int = findIntervalPosition(selectedHour, selectedMinute)
        setSelectedItemPosition(position, isSmoothScroll, smoothDuration)
    }

    @Suppress("unused")
    private fun getEndIntervalMinute(): Int {
        return configCenter.getStartHour() * 60 + configCenter.getStartMinute()
    }

    @Suppress("unused")
    private fun getStartIntervalMinute(): Int {
        return configCenter.getStartHour() * 60 + configCenter.getStartMinute()
    }

    /**
     * Always throws, because slots are derived from the config in updateInterval, which reaches
     * the base wheel through super.setData.
     */
    override fun setData(dataList: MutableList<TimeIntervalEntity>?) {
        val clazz: Class<*> = TimeIntervalWheelView::class.java
        throw UnsupportedOperationException(
            "You can not invoke setData method in ${clazz.simpleName}.",
        )
    }

    /**
     * Writes the time to the config before moving the wheel. The config therefore keeps the
     * requested values even when no slot matches and the wheel falls back to position 0.
     */
    @JvmOverloads
    fun setSelectedInterval(
        selectedHour: Int,
        selectedMinute: Int,
        isSmoothScroll: Boolean,
        smoothDuration: Int = 0,
    ) {
        configCenter.setSelectedHour(selectedHour)
        configCenter.setSelectedMinute(selectedMinute)
        selectIntervalPosition(
            selectedHour, selectedMinute, isSmoothScroll = isSmoothScroll, smoothDuration
        )
    }

    fun updateInterval() {
        val dataTemp = ArrayList<TimeIntervalEntity>()
        val calendar: Calendar = Calendar.getInstance()
        val startTimeStamp: Long
        val endTimeStamp: Long
        // Chooses the day's bounds. The start time applies only when the selected date is the
        // range's start date, and the end time only when it is the end date; otherwise the day
        // runs from midnight to 23:59:59. The first branch covers a range that starts and ends on
        // the same day.
        when {
            configCenter.getSelectedYear() == configCenter.getStartYear() && configCenter.getSelectedYear() == configCenter.getEndYear() && configCenter.getSelectedMonth() == configCenter.getEndMonth() && configCenter.getSelectedMonth() == configCenter.getStartMonth() && configCenter.getSelectedDay() == configCenter.getStartDay() && configCenter.getSelectedDay() == configCenter.getEndDay() -> {
                // Calendar months are zero-based, hence the -1. End instants use second 59 so a
                // slot landing exactly on the end minute is kept: start 09:00, end 18:00 and
                // interval 30 give 09:00, 09:30 … 18:00, which is 19 slots.
                calendar.set(configCenter.getSelectedYear(),
                    configCenter.getSelectedMonth() - 1,
                    configCenter.getSelectedDay(),
                    configCenter.getStartHour(),
                    configCenter.getStartMinute(),
                    0)
                startTimeStamp = calendar.timeInMillis
                calendar.set(configCenter.getSelectedYear(),
                    configCenter.getSelectedMonth() - 1,
                    configCenter.getSelectedDay(),
                    configCenter.getEndHour(),
                    configCenter.getEndMinute(),
                    59)
                endTimeStamp = calendar.timeInMillis
            }
            // Selected date is only the start date, so the slots run from the start time to
            // 23:59:59.
            configCenter.getSelectedYear() == configCenter.getStartYear() && configCenter.getSelectedMonth() == configCenter.getStartMonth() && configCenter.getSelectedDay() == configCenter.getStartDay() -> {
                calendar.set(configCenter.getSelectedYear(),
                    configCenter.getSelectedMonth() - 1,
                    configCenter.getSelectedDay(),
                    configCenter.getStartHour(),
                    configCenter.getStartMinute(),
                    0)
                startTimeStamp = calendar.timeInMillis
                calendar.set(configCenter.getSelectedYear(),
                    configCenter.getSelectedMonth() - 1,
                    configCenter.getSelectedDay(),
                    23,
                    59,
                    59)
                endTimeStamp = calendar.timeInMillis
            }
            // Selected date is only the end date, so the slots run from midnight to the end time.
            configCenter.getSelectedYear() == configCenter.getEndYear()
                && configCenter.getSelectedMonth() == configCenter.getEndMonth()
                && configCenter.getSelectedDay() == configCenter.getEndDay() -> {
                calendar.set(configCenter.getSelectedYear(),
                    configCenter.getSelectedMonth() - 1,
                    configCenter.getSelectedDay(),
                    0,
                    0,
                    0)
                startTimeStamp = calendar.timeInMillis
                calendar.set(configCenter.getSelectedYear(),
                    configCenter.getSelectedMonth() - 1,
                    configCenter.getSelectedDay(),
                    configCenter.getEndHour(),
                    configCenter.getEndMinute(),
                    59)
                endTimeStamp = calendar.timeInMillis
            }
            else -> {
                calendar.set(configCenter.getSelectedYear(),
                    configCenter.getSelectedMonth() - 1,
                    configCenter.getSelectedDay(),
                    0,
                    0,
                    0)
                startTimeStamp = calendar.timeInMillis
                calendar.set(configCenter.getSelectedYear(),
                    configCenter.getSelectedMonth() - 1,
                    configCenter.getSelectedDay(),
                    23,
                    59,
                    59)
                endTimeStamp = calendar.timeInMillis
            }
        }
        // Steps in milliseconds from the start instant up to and including the end instant,
        // reading each slot's hour and minute back through the calendar. A non-positive interval
        // makes Kotlin's step throw IllegalArgumentException, and a start after the end gives an
        // empty list. Example: 22:15 on the start date with interval 20 gives 22:15, 22:35 …
        // 23:55, which is 6 slots.
        for (index: Long in startTimeStamp..endTimeStamp step configCenter.getTimeIntervalMinute().toLong() * 60 * 1000) {
            calendar.timeInMillis = index
            val hour: Int = calendar.get(Calendar.HOUR_OF_DAY)
            val minute: Int = calendar.get(Calendar.MINUTE)
            dataTemp.add(TimeIntervalEntity(
                hour, minute, configCenter))
        }
        // Goes straight to the base class, since this class's own setData always throws.
        super.setData(dataTemp)
        // Re-selects the config's slot, or the first slot when the new day lacks it, and stores it.
        dataTemp.getOrNull(findIntervalPosition(configCenter.getSelectedHour(), configCenter.getSelectedMinute()))?.let {
            setSelectedInterval(it.currentHour, it.currentMinute, false)
        }
    }

    /**
     * 选中item
     */
    override fun selectedItem(data: TimeIntervalEntity, position: Int) {
        // Stores the picked slot first so that the rebuild below re-selects it. The rebuild also
        // re-reads the date and bounds from the config.
        configCenter.setSelectedHour(data.currentHour)
        configCenter.setSelectedMinute(data.currentMinute)
        // 更新当前年月下选择时间
        updateInterval()
    }
}
