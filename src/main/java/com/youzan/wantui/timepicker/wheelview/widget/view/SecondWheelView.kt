/*
 * Shows the seconds a shared picker config allows for the selected minute and keeps the config's
 * selected second in step with the wheel. The bounds narrow only when the selected year, month,
 * day, hour and minute match the config's start values, its end values, or both. A pick by the
 * user stores the second in the config and rebuilds the list, while setSelectedSecond stores the
 * value and scrolls to it. The list reads every selected field from year to minute, so
 * updateSecond has to run again after any of them change.
 */
package com.youzan.wantui.timepicker.wheelview.widget.view

import android.content.Context
import android.util.AttributeSet
import com.youzan.wantui.timepicker.config.PickerConfig
import com.youzan.wantui.timepicker.config.PickerConfigCenter
import com.youzan.wantui.timepicker.wheelview.base.WheelView
import com.youzan.wantui.timepicker.wheelview.utils.CheckDataUtils

class SecondWheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, pickerConfig: PickerConfig? = null) : WheelView<Int>(context, attrs, defStyleAttr) {
    /**
     * Source of the start, end and selected date-time fields read here; init replaces it when a
     * config is passed to the constructor.
     */
    var configCenter: PickerConfig = PickerConfigCenter.instance

    init {
        if (pickerConfig != null) {
            configCenter = pickerConfig!!
        }
        updateSecond()
        setSelectedSecond(configCenter!!.getSelectedSecond(), false)
    }

    /**
     * get second position in wheel list view.
     *
     * @param second second.
     * @return position.
     */
    private fun indexOfSecond(second: Int): Int {
        // Linear scan that returns the first match, or 0 when the second is absent, so an unknown
        // second selects the first row.
        for (i in 0..getData()!!.size - 1) {
            if (getData()!!.get(i) == second) {
                return i
            }
        }
        return 0
    }

    private fun scrollToSecond(second: Int, isSmoothScroll: Boolean, smoothDuration: Int) {
        setSelectedItemPosition(indexOfSecond(second), isSmoothScroll, smoothDuration)
    }

    override fun setData(dataList: List<Int>?) {
        // The list comes only from the config; updateSecond installs it through super.setData.
        throw UnsupportedOperationException("You can not invoke setData method in ${SecondWheelView::class.java.simpleName}.")
    }

    override fun selectedItem(data: Int, position: Int) {
        this.configCenter!!.setSelectedSecond(data)
        // The config is written before the rebuild so that updateSecond sees the new selection and
        // leaves the wheel where it is.
        updateSecond()
    }

    @JvmOverloads
    fun setSelectedSecond(selectedSecond: Int, isSmoothScroll: Boolean, smoothDuration: Int = 0) {
        this.configCenter!!.setSelectedSecond(selectedSecond)
        // Scrolls to the argument itself, unlike the month and quarter wheels, which read the
        // value back from the config.
        scrollToSecond(selectedSecond, isSmoothScroll, smoothDuration)
    }

    /**
     * update second data.
     */
    fun updateSecond() {
        val secondList = ArrayList<Int>()
        // The range is narrowed to startSecond..endSecond only when the selected year, month, day
        // hour and minute all equal both the start and the end values.
        if (this.configCenter!!.getSelectedYear() == this.configCenter!!.getStartYear() && this.configCenter!!.getSelectedYear() == this.configCenter!!.getEndYear() &&
                this.configCenter!!.getSelectedMonth() == this.configCenter!!.getEndMonth() && this.configCenter!!.getSelectedMonth() == this.configCenter!!.getStartMonth() &&
                this.configCenter!!.getSelectedDay() == this.configCenter!!.getStartDay() && this.configCenter!!.getSelectedDay() == this.configCenter!!.getEndDay() &&
                this.configCenter!!.getSelectedHour() == this.configCenter!!.getStartHour() && this.configCenter!!.getSelectedHour() == this.configCenter!!.getEndHour() &&
                this.configCenter!!.getSelectedMinute() == this.configCenter!!.getStartMinute() && this.configCenter!!.getSelectedMinute() == this.configCenter!!.getEndMinute()) {
            // With start second 10 and end second 40 this gives 10..40.
            var startSecond = this.configCenter!!.getStartSecond()
            val endSecond = this.configCenter!!.getEndSecond()

            while (startSecond <= endSecond) {
                secondList.add(startSecond)
                startSecond++
            }
        } else if (this.configCenter!!.getSelectedYear() == this.configCenter!!.getStartYear()
                && this.configCenter!!.getSelectedMonth() == this.configCenter!!.getStartMonth()
                && this.configCenter!!.getSelectedDay() == this.configCenter!!.getStartDay()
                && this.configCenter!!.getSelectedHour() == this.configCenter!!.getStartHour()
                && this.configCenter!!.getSelectedMinute() == this.configCenter!!.getStartMinute()) {
            // Only the start bound applies here, so start second 10 gives 10..59.
            var startSecond = this.configCenter!!.getStartSecond()
            while (startSecond <= 59) {
                secondList.add(startSecond)
                startSecond++
            }
        } else if (this.configCenter!!.getSelectedYear() == this.configCenter!!.getEndYear()
                && this.configCenter!!.getSelectedMonth() == this.configCenter!!.getEndMonth()
                && this.configCenter!!.getSelectedDay() == this.configCenter!!.getEndDay()
                && this.configCenter!!.getSelectedHour() == this.configCenter!!.getEndHour()
                && this.configCenter!!.getSelectedMinute() == this.configCenter!!.getEndMinute()) {
            // Only the end bound applies here, so end second 40 gives 0..40.
            for (i in 0..this.configCenter!!.getEndSecond()) {
                secondList.add(i)
            }
        } else {
            // The selected minute matches neither bound, so the full range 0..59 is used.
            for (i in 0..59) {
                secondList.add(i)
            }
        }

        super.setData(secondList)
        if (getData() != null && getSelectedItemData() != null) {
            // When the wheel's item still equals the config second nothing moves; otherwise the
            // second at the position CheckDataUtils returns for the config second in the new list
            // is selected, which writes it back to the config.
            if (getSelectedItemPosition() <= getData()!!.size && getSelectedItemData()!! == this.configCenter!!.getSelectedSecond()) {
                // data don't change.
                return
            } else {
                // data change, select changed item.
                setSelectedSecond(getData()!!.get(CheckDataUtils.checkDataPositionInList(this.configCenter!!.getSelectedSecond(), secondList)), false, 0)
            }
        }
    }
}
