/*
 * Shows the months a shared picker config allows and keeps the config's selected month in step
 * with the wheel. The config is the shared PickerConfigCenter instance unless one is passed in,
 * and init builds the list before scrolling to the stored month. A pick by the user writes the
 * month into the config and rebuilds the list, while setSelectedMonth writes to the config first
 * and then scrolls. The list depends on the config's start, end and selected years, so updateMonth
 * has to run again after any of them change.
 */
package com.youzan.wantui.timepicker.wheelview.widget.view

import android.content.Context
import android.util.AttributeSet
import com.youzan.wantui.timepicker.config.PickerConfig
import com.youzan.wantui.timepicker.config.PickerConfigCenter
import com.youzan.wantui.timepicker.wheelview.base.WheelView
import com.youzan.wantui.timepicker.wheelview.utils.CheckDataUtils

class MonthWheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, pickerConfig: PickerConfig? = null) : WheelView<Int>(context, attrs, defStyleAttr) {
    /**
     * Source of the start, end and selected values that every method here reads and writes; init
     * replaces it when a config is passed to the constructor.
     */
    var configCenter: PickerConfig = PickerConfigCenter.instance

    init {
        if (pickerConfig != null) {
            configCenter = pickerConfig!!
        }
        updateMonth()
        setSelectedMonth(configCenter!!.getSelectedMonth(), false)
    }

    /**
     * get month position in wheel list view.
     *
     * @param month month.
     * @return position.
     */
    private fun indexOfMonth(month: Int): Int {
        // Linear scan that returns the first matching position, or 0 when the month is absent, so
        // an unknown month selects the first row.
        for (i in 0..getData()!!.size - 1) {
            if (getData()!!.get(i) == month) {
                return i
            }
        }
        return 0
    }

    private fun scrollToMonth(month: Int, isSmoothScroll: Boolean, smoothDuration: Int) {
        setSelectedItemPosition(indexOfMonth(month), isSmoothScroll, smoothDuration)
    }

    override fun setData(dataList: List<Int>?) {
        // The list comes only from the config; updateMonth installs it through super.setData.
        throw UnsupportedOperationException("You can not invoke setData method in ${MonthWheelView::class.java.simpleName}.")
    }

    override fun selectedItem(data: Int, position: Int) {
        // The config is written before the rebuild so that updateMonth finds the wheel and config
        // in agreement and leaves the selection alone.
        configCenter!!.setSelectedMonth(data)
        updateMonth()
    }

    @JvmOverloads
    fun setSelectedMonth(selectedMonth: Int, isSmoothScroll: Boolean, smoothDuration: Int = 0) {
        configCenter!!.setSelectedMonth(selectedMonth)
        // Scrolls to the value read back from the config, not to the argument.
        scrollToMonth(configCenter!!.getSelectedMonth(), isSmoothScroll, smoothDuration)
    }

    /**
     * update month data.
     */
    fun updateMonth() {
        var startData = configCenter!!.getStartMonth()
        val endData = configCenter!!.getEndMonth()
        // A selected month of 0 is treated as unset and replaced by the start month.
        if (configCenter!!.getSelectedMonth() == 0) {
            configCenter!!.setSelectedMonth(startData)
        }

        val monthList = ArrayList<Int>(1)
        // With start month 3 and end month 9: equal start and end years give 3..9, a selected year
        // equal to the start year gives 3..12, one equal to the end year gives 1..9, and any other
        // year gives 1..12.
        if (configCenter!!.getStartYear() == configCenter!!.getEndYear()) {
            while (startData <= endData) {
                monthList.add(startData)
                startData++
            }
        } else if (configCenter!!.getStartYear() == configCenter!!.getSelectedYear()) {
            while (startData <= 12) {
                monthList.add(startData)
                startData++
            }
        } else if (configCenter!!.getEndYear() == configCenter!!.getSelectedYear()) {
            for (i in 1..endData) {
                monthList.add(i)
            }
        } else {
            for (i in 1..12) {
                monthList.add(i)
            }
        }

        super.setData(monthList)
        if (getData() != null && getSelectedItemData() != null) {
            // When the wheel's current item still equals the config month nothing moves; otherwise
            // the month at the position CheckDataUtils returns for the config month in the new
            // list is selected.
            if (getSelectedItemPosition() <= getData()!!.size && getSelectedItemData()!! == configCenter!!.getSelectedMonth()) {
                // data don't change.
                return
            } else {
                // data change, select changed item.
                setSelectedMonth(getData()!!.get(CheckDataUtils.checkDataPositionInList(configCenter!!.getSelectedMonth(), monthList)), false, 0)
            }
        }
    }
}
