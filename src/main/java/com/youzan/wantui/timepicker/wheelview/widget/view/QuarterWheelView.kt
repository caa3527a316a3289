/*
 * Shows the quarters a shared picker config allows and keeps the config's selected quarter in step
 * with the wheel. The config is the shared PickerConfigCenter instance unless one is passed in,
 * and init builds the list before scrolling to the stored quarter. A pick by the user stores the
 * quarter in the config and is then handed to the base class without a rebuild. setSelectedQuarter
 * writes first and then scrolls, and updateQuarter must run again after the config's years change.
 */
package com.youzan.wantui.timepicker.wheelview.widget.view

import android.content.Context
import android.util.AttributeSet
import com.youzan.wantui.timepicker.config.PickerConfig
import com.youzan.wantui.timepicker.config.PickerConfigCenter
import com.youzan.wantui.timepicker.wheelview.base.WheelView
import com.youzan.wantui.timepicker.wheelview.utils.CheckDataUtils

class QuarterWheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, pickerConfig: PickerConfig? = null) : WheelView<Int>(context, attrs, defStyleAttr) {
    /**
     * Source of the start, end and selected values read and written here; init replaces it when a
     * config is passed to the constructor.
     */
    var configCenter: PickerConfig = PickerConfigCenter.instance

    init {
        if (pickerConfig != null) {
            configCenter = pickerConfig!!
        }
        updateQuarter()
        setSelectedQuarter(configCenter!!.getSelectedQuarter(), false)
    }

    /**
     * get quarter position in wheel list view.
     *
     * @param quarter quarter.
     * @return position.
     */
    private fun indexOfQuarter(quarter: Int): Int {
        // Linear scan that returns the first match, or 0 when the quarter is absent, so an unknown
        // quarter selects the first row.
        for (i in 0..getData()!!.size - 1) {
            if (getData()!!.get(i) == quarter) {
                return i
            }
        }
        return 0
    }

    private fun scrollToQuarter(quarter: Int, isSmoothScroll: Boolean, smoothDuration: Int) {
        setSelectedItemPosition(indexOfQuarter(quarter), isSmoothScroll, smoothDuration)
    }

    override fun setData(dataList: List<Int>?) {
        // The list comes only from the config; updateQuarter installs it through super.setData.
        throw UnsupportedOperationException("You can not invoke setData method in ${QuarterWheelView::class.java.simpleName}.")
    }

    override fun selectedItem(data: Int, position: Int) {
        configCenter!!.setSelectedQuarter(data)
        // Stores the pick, then passes it to the base handler; the list is not rebuilt here.
        super.selectedItem(data, position)
    }

    @JvmOverloads
    fun setSelectedQuarter(selectedQuarter: Int, isSmoothScroll: Boolean, smoothDuration: Int = 0) {
        configCenter!!.setSelectedQuarter(selectedQuarter)
        // Scrolls to the value read back from the config, not to the argument.
        scrollToQuarter(configCenter!!.getSelectedQuarter(), isSmoothScroll, smoothDuration)
    }

    /**
     * update quarter data.
     */
    fun updateQuarter() {
        val quarterList = ArrayList<Int>(1)
        // With start quarter 2 and end quarter 3: equal start and end years give 2..3, a selected
        // year equal to the start year gives 2..4, one equal to the end year gives 1..3, and any
        // other year gives 1..4. Unlike the month wheel, a selected value of 0 is not replaced
        // here.
        if (configCenter!!.getStartYear() == configCenter!!.getEndYear()) {
            var startData = configCenter!!.getStartQuarter()
            val endData = configCenter!!.getEndQuarter()
            while (startData <= endData) {
                quarterList.add(startData)
                startData++
            }
        } else if (configCenter!!.getStartYear() == configCenter!!.getSelectedYear()) {
            var startData = configCenter!!.getStartQuarter()
            while (startData <= 4) {
                quarterList.add(startData)
                startData++
            }
        } else if (configCenter!!.getEndYear() == configCenter!!.getSelectedYear()) {
            for (i in 1..configCenter!!.getEndQuarter()) {
                quarterList.add(i)
            }
        } else {
            for (i in 1..4) {
                quarterList.add(i)
            }
        }

        super.setData(quarterList)
        if (getData() != null && getSelectedItemData() != null) {
            // If the wheel's item still equals the config quarter nothing moves; otherwise the
            // quarter at the position CheckDataUtils returns for the config quarter in the new
            // list is selected.
            if (getSelectedItemPosition() <= getData()!!.size && getSelectedItemData()!! == configCenter!!.getSelectedQuarter()) {
                // data don't change.
                return
            } else {
                // data change, select changed item.
                setSelectedQuarter(getData()!!.get(CheckDataUtils.checkDataPositionInList(configCenter!!.getSelectedQuarter(), quarterList)), false, 0)
            }
        }
    }
}
