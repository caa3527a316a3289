/*
 * Lists every year-and-month pair from the config's start month to its end month, inclusive, as
 * one wheel. updateYearMonth rebuilds that list from the config's bounds alone and hands it to the
 * base wheel. setSelectedYearMonth moves the wheel to a pair, while picking an item writes its
 * year and month back to the config and rebuilds. setData is closed, so entries only come from the
 * config.
 */
package com.youzan.wantui.timepicker.wheelview.widget.view

import android.content.Context
import android.util.AttributeSet
import com.youzan.wantui.timepicker.config.PickerConfig
import com.youzan.wantui.timepicker.config.PickerConfigCenter
import com.youzan.wantui.timepicker.wheelview.base.WheelView
import com.youzan.wantui.timepicker.wheelview.widget.entity.YearMonthEntity
import java.util.ArrayList

/**
 * Description: YearMonthWheelView
 * 年、月日期节点数据
 */
class YearMonthWheelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    pickerConfig: PickerConfig? = null
) :
    WheelView<YearMonthEntity>(context, attrs, defStyleAttr) {

    /**
     * PickerConfigCenter.instance unless a config was passed in; the bounds and the selected year
     * and month live there.
     */
    @Suppress("JoinDeclarationAndAssignment")
    var configCenter: PickerConfig = PickerConfigCenter.instance

    /**
     * Builds the list before selecting, since the lookup reads the wheel's data. The first
     * selection comes from the config, without animation.
     */
    init {
        pickerConfig?.let {
            configCenter = it
        }
        updateYearMonth()
        setSelectedYearMonth(
            selectedYear = configCenter.getSelectedYear(),
            selectedMonth = configCenter.getSelectedMonth(),
            isSmoothScroll = false
        )
    }

    /**
     * Finds the first entry matching both year and month, or returns 0 when none does, so an
     * out-of-range pair selects the first month of the range.
     */
    private fun findYearMonthPosition(selectedYear: Int, selectedMonth: Int): Int {
        for (i in 0 until data!!.size) {
            if ((data!![i] as YearMonthEntity).currentYear == selectedYear) {
                if ((data!![i] as YearMonthEntity).currentMonth == selectedMonth) {
                    return i
                }
            }
        }
        return 0
    }

    private fun selectYearMonthPosition(
        selectedYear: Int,
        selectedMonth: Int,
        isSmoothScroll: Boolean,
        smoothDuration: Int
    ) {
        val position: Int = findYearMonthPosition(selectedYear, selectedMonth)
        setSelectedItemPosition(position, isSmoothScroll, smoothDuration)
    }

    override fun setData(dataList: MutableList<YearMonthEntity>?) {
        val clazz: Class<*> = YearMonthWheelView::class.java
        throw UnsupportedOperationException(
            "You can not invoke setData method in ${clazz.simpleName}.",
        )
    }

    /**
     * Only moves the wheel. Unlike setSelectedInterval and setSelectedWeek, it does not write to
     * the config, which changes only in selectedItem.
     */
    @JvmOverloads
    fun setSelectedYearMonth(
        selectedYear: Int,
        selectedMonth: Int,
        isSmoothScroll: Boolean,
        smoothDuration: Int = 0,
    ) {
        selectYearMonthPosition(selectedYear, selectedMonth, isSmoothScroll, smoothDuration)
    }

    fun updateYearMonth() {
        val dataTemp = ArrayList<YearMonthEntity>()
        // The start year runs from startMonth, the end year runs up to endMonth, and years in
        // between take all 12 months. From month 11 of one year to month 2 two years later this
        // gives 2 + 12 + 2 = 16 entries. A start year after the end year gives none.
        for (i in configCenter.getStartYear()..configCenter.getEndYear()) {
            val startMonth: Int
            val endMonth: Int
            when (i) {
                // Checked before the end-year branch, so a single-year range is handled here and
                // runs startMonth..endMonth.
                configCenter.getStartYear() -> {
                    startMonth = configCenter.getStartMonth()
                    endMonth = if (i == configCenter.getEndYear()) {
                        configCenter.getEndMonth()
                    } else {
                        12
                    }
                }
                configCenter.getEndYear() -> {
                    startMonth = 1
                    endMonth = configCenter.getEndMonth()
                }
                else -> {
                    startMonth = 1
                    endMonth = 12
                }
            }
            for (index in startMonth..endMonth) {
                dataTemp.add(
                    YearMonthEntity(
                        i,
                        index,
                    )
                )
            }
        }
        super.setData(dataTemp)
    }

    /**
     * 选中年月item
     */
    override fun selectedItem(data: YearMonthEntity, position: Int) {
        configCenter.setSelectedYear(data.currentYear)
        configCenter.setSelectedMonth(data.currentMonth)
        // Rebuilds from the bounds alone; the selected year and month do not change which entries
        // are listed.
        updateYearMonth()
    }

}
