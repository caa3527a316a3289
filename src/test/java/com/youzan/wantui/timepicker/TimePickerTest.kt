/*
 * Robolectric tests for the wheel-based date-time picker: the columns each PickerTypeEnum builds,
 * how PickerConfig turns its selected fields into a SelectDateTimeResult, the range of the seconds
 * wheel, and how dragging one wheel updates its listener and the config it shares with the other
 * wheels, which then follow it. config(type) sets a range from 2020-01-01 to 2022-12-31 23:59:59
 * with bottom buttons. dragOneItem feeds raw touch events for a one-item upward drag, then steps
 * the looper and computeScroll until the wheel settles. Because the views write into the
 * PickerConfig they were given, tests read the selection from that config after a drag.
 */
package com.youzan.wantui.timepicker

import android.os.SystemClock
import android.view.MotionEvent
import android.widget.LinearLayout
import com.youzan.wantui.R
import com.youzan.wantui.hostActivity
import com.youzan.wantui.idle
import com.youzan.wantui.timepicker.config.PickerConfig
import com.youzan.wantui.timepicker.wheelview.base.WheelView
import com.youzan.wantui.timepicker.wheelview.widget.DateTimePickerView
import com.youzan.wantui.timepicker.wheelview.widget.NormalPickerView
import com.youzan.wantui.timepicker.wheelview.widget.enums.PickerTypeEnum
import com.youzan.wantui.timepicker.wheelview.widget.view.SecondWheelView
import com.youzan.wantui.timepicker.wheelview.widget.view.YearWheelView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.GregorianCalendar

@RunWith(RobolectricTestRunner::class)
class TimePickerTest {

    private fun config(type: PickerTypeEnum) = PickerConfig.Builder()
        .setStartDate(GregorianCalendar(2020, 0, 1).time)
        .setEndDate(GregorianCalendar(2022, 11, 31, 23, 59, 59).time)
        .setPickType(type).setShowBottomButtons(true).build()

    @Test
    fun everyPickerTypeBuildsItsColumns() {
        val activity = hostActivity()
        // Expected child count of time_picker_container for each type; passing type.name as the
        // assertion message makes a failure name the type.
        val columns = mapOf(
            PickerTypeEnum.SELECT_TYPE_YEAR_MONTH_DAY to 3, PickerTypeEnum.SELECT_TYPE_MONTH_DAY to 2,
            PickerTypeEnum.SELECT_TYPE_YEAR_WEEK to 2, PickerTypeEnum.SELECT_TYPE_YEAR_MONTH to 2,
            PickerTypeEnum.SELECT_TYPE_YEAR_QUARTER to 2, PickerTypeEnum.SELECT_TYPE_HOUR_MINUTE_SECOND to 3,
            PickerTypeEnum.SELECT_TYPE_MINUTE_SECOND to 2, PickerTypeEnum.SELECT_TYPE_HOUR_MINUTE to 2,
            PickerTypeEnum.SELECT_TYPE_YEARMONTH_INTERVAL to 3)
        for ((type, count) in columns) {
            val view = DateTimePickerView(activity, pickerConfig = config(type))
            assertEquals(type.name, count, view.findViewById<LinearLayout>(R.id.time_picker_container).childCount)
        }
    }

    @Test
    fun pickerResultDescribesTheSelection() {
        val config = config(PickerTypeEnum.SELECT_TYPE_YEAR_MONTH_DAY)
        config.application = hostActivity().application
        // selectedMonth is 1-based here (3 is March), while GregorianCalendar's month is 0-based
        // (2), as the startTime check shows.
        config.selectedYear = 2021; config.selectedMonth = 3; config.selectedDay = 9
        val result = config.selectedResult
        assertEquals("2021年3月9日", result.getDescString())
        assertEquals(GregorianCalendar(2021, 2, 9).time, result.startTime)
    }

    @Test
    fun secondsStayWholeInAnHourBetweenTheBounds() {
        val config = PickerConfig.Builder().setPickType(PickerTypeEnum.SELECT_TYPE_HOUR_MINUTE_SECOND)
            .setStartDate(GregorianCalendar(2021, 0, 1, 9, 30, 20).time).setEndDate(GregorianCalendar(2021, 0, 1, 18, 30, 40).time)
            .setSelectedTime(GregorianCalendar(2021, 0, 1, 10, 30, 50).time).build()
        // Start 9:30:20 and end 18:30:40 bound only their own hours; the selected hour, 10, lies
        // strictly between them, so the wheel offers all 60 seconds, 0 to 59.
        assertEquals(60, SecondWheelView(hostActivity(), pickerConfig = config).data.size)
    }

    @Test
    fun draggingAWheelSelectsAndWritesTheConfig() {
        val activity = hostActivity()
        val config = config(PickerTypeEnum.SELECT_TYPE_YEAR_MONTH_DAY)
        val wheel = YearWheelView(activity, pickerConfig = config)
        // The years come from the config bounds, 2020 to 2022 inclusive.
        assertEquals(listOf(2020, 2021, 2022), wheel.data)
        var picked = 0
        wheel.onItemSelectedListener = object : WheelView.OnItemSelectedListener<Int> {
            override fun onItemSelected(wheelView: WheelView<Int>, data: Int, position: Int) { picked = data }
        }
        dragOneItem(wheel)
        // Dragging one item up from 2020 selects 2021, which is both passed to the listener and
        // written into config.selectedYear.
        assertEquals(2021, picked)
        assertEquals(2021, config.selectedYear)
    }

    /** Drags the wheel up by one item and lets it settle. */
    private fun dragOneItem(wheel: WheelView<*>) {
        // measure(0, 0) passes UNSPECIFIED specs, so the wheel takes its own height; one item is
        // then taken as a fifth of that height.
        wheel.measure(0, 0)
        wheel.layout(0, 0, 200, wheel.measuredHeight)
        val itemHeight = wheel.measuredHeight / 5f
        val t = SystemClock.uptimeMillis()
        // Every touch is at x = 100, inside the 200 px width. The move lifts y from 300 by one
        // item height, and the up event repeats that last position.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 300f, 0))
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 100f, 300f - itemHeight, 0))
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100f, 300f - itemHeight, 0))
        // Thirty steps of 20 ms give 600 ms of looper time; computeScroll is called by hand
        // because the wheel is not attached to a window, so no draw pass calls it.
        repeat(30) { shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); wheel.computeScroll() }
    }

    @Test
    fun weekFollowsTheWheelWhenTheYearChanges() {
        val config = PickerConfig.Builder().setPickType(PickerTypeEnum.SELECT_TYPE_YEAR_WEEK)
            .setStartDate(GregorianCalendar(2023, 0, 1).time).setEndDate(GregorianCalendar(2024, 5, 30).time)
            .setSelectedTime(GregorianCalendar(2023, 9, 16).time).setSelectedWeek(42).build()
        val view = DateTimePickerView(hostActivity(), pickerConfig = config)
        dragOneItem(view.yearWheelView!!)
        // Moving the year wheel from 2023 to 2024 must reset the week to 1, and the result must
        // then start on 2024-01-01.
        assertEquals(1, view.weekWheelView!!.selectedItemData.week)
        assertEquals(GregorianCalendar(2024, 0, 1).time, config.selectedResult.startTime)
    }

    @Test
    fun timeSlotFollowsTheConfigWhenTheDayChanges() {
        val config = PickerConfig.Builder().setPickType(PickerTypeEnum.SELECT_TYPE_YEARMONTH_INTERVAL)
            .setStartDate(GregorianCalendar(2021, 0, 1, 9, 0).time).setEndDate(GregorianCalendar(2021, 0, 3, 18, 0).time).build()
        val view = DateTimePickerView(hostActivity(), pickerConfig = config)
        dragOneItem(view.dayWheelView!!)
        assertEquals(2, config.selectedDay)
        // After the day moves from 1 to 2, the time-slot wheel's selected hour must match the hour
        // the config now holds.
        assertEquals(config.selectedHour, view.timeIntervalWheelView!!.selectedItemData.currentHour)
    }

    @Test
    fun stringPickerReportsColumnSelections() {
        val view = NormalPickerView(hostActivity())
        // Two columns, the first holding "a" and "b"; updatePickerView builds one wheel per inner
        // list, and the first column starts on its first item.
        view.dataList = listOf(listOf("a", "b"), listOf("c"))
        view.updatePickerView()
        idle()
        assertEquals(2, view.wheelViewList.size)
        assertEquals("a", view.getSeletedData(0).data)
    }
}
