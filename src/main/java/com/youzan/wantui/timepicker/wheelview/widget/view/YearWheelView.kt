/*
 * Keeps a PickerConfig's selectedYear and the wheel position in step. updateYear rebuilds the list
 * from startYear..endYear when the view is constructed and again after each settled scroll,
 * through selectedItem. If the config's year is outside the list, CheckDataUtils supplies the
 * position to fall back to.
 */
package com.youzan.wantui.timepicker.wheelview.widget.view

import android.content.Context
import android.util.AttributeSet
import com.youzan.wantui.timepicker.config.PickerConfig
import com.youzan.wantui.timepicker.config.PickerConfigCenter
import com.youzan.wantui.timepicker.wheelview.base.WheelView
import com.youzan.wantui.timepicker.wheelview.utils.CheckDataUtils

/**
 * Wheel of the years startYear..endYear of configCenter (the shared PickerConfigCenter instance unless a
 * pickerConfig is passed). Every selection is written back to configCenter.
 */
class YearWheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, pickerConfig: PickerConfig? = null) : WheelView<Int>(context, attrs, defStyleAttr) {
    /**
     * Initialised to the shared instance before init runs; init replaces it when a config is
     * passed.
     */
    var configCenter: PickerConfig = PickerConfigCenter.instance

    init {
        if (pickerConfig != null) {
            configCenter = pickerConfig
        }
        updateYear()
        setSelectedYear(configCenter.selectedYear, false)
    }

    /**
     * Throws for every caller, so the list comes only from the config through super.setData.
     */
    override fun setData(dataList: List<Int>?) {
        throw UnsupportedOperationException("You can not invoke setData method in ${YearWheelView::class.java.simpleName}.")
    }

    /**
     * Runs after a scroll settles and before the listeners; it stores the year, then rebuilds the
     * list from the config.
     */
    override fun selectedItem(data: Int, position: Int) {
        configCenter.selectedYear = data
        updateYear()
    }

    @JvmOverloads
    fun setSelectedYear(selectedYear: Int, isSmoothScroll: Boolean, smoothDuration: Int = 0) {
        configCenter.selectedYear = selectedYear
        // indexOf returns -1 for a missing year, which turns into the first year: with 2000..2030,
        // 1999 shows 2000 while the config keeps 1999.
        setSelectedItemPosition(data.indexOf(selectedYear).coerceAtLeast(0), isSmoothScroll, smoothDuration)
    }

    fun updateYear() {
        // Zero means the year is unset and is replaced by startYear.
        if (configCenter.selectedYear == 0) {
            configCenter.selectedYear = configCenter.startYear
        }
        val yearList = (configCenter.startYear..configCenter.endYear).toList()
        super.setData(yearList)
        // On a mismatch, the year at CheckDataUtils' position is selected without animation and
        // written back.
        if (selectedItemData != configCenter.selectedYear) {
            setSelectedYear(yearList[CheckDataUtils.checkDataPositionInList(configCenter.selectedYear, yearList)], false)
        }
    }
}
