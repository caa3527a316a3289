/*
 * Shows a wheel of week numbers for the config's selected year, each carrying the first and last
 * day that WeekTimeUtils gives for that week, and keeps the config's selected week in step with
 * it. updateWeek rebuilds the list from the config's start and end year and week and hands it to
 * the base wheel. It then re-selects the configured week when the current item no longer matches.
 * Picking an item stores its week and rebuilds, and setData is closed so the list only comes from
 * the config.
 */
package com.youzan.wantui.timepicker.wheelview.widget.view

import android.content.Context
import android.util.AttributeSet
import com.youzan.wantui.timepicker.config.PickerConfig
import com.youzan.wantui.timepicker.config.PickerConfigCenter
import com.youzan.wantui.timepicker.wheelview.base.WheelView
import com.youzan.wantui.timepicker.wheelview.utils.CheckDataUtils
import com.youzan.wantui.timepicker.wheelview.utils.WeekTimeUtils
import com.youzan.wantui.timepicker.wheelview.widget.entity.WeekEntity
import java.util.ArrayList

/**
 * Description:
 * 周数数据
 */
class WeekWheelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    pickerConfig: PickerConfig? = null
) :
    WheelView<WeekEntity>(context, attrs, defStyleAttr) {

    /**
     * PickerConfigCenter.instance unless the constructor received a config. All bounds and the
     * selected week are read from and written to this object.
     */
    @Suppress("JoinDeclarationAndAssignment")
    var configCenter: PickerConfig = PickerConfigCenter.instance

    /**
     * The config is swapped in before the first build, and the list is built before selecting
     * because the week lookup reads the wheel's data.
     */
    init {
        pickerConfig?.let {
            configCenter = it
        }
        updateWeek()
        setSelectedWeek(configCenter.getSelectedWeek())
    }

    /**
     * Returns the index of the first entry with this week number, or 0 when none has it, so an
     * unknown week selects the first entry. The !! throws if the wheel has no data yet.
     */
    private fun findWeekPosition(selectedWeek: Int): Int {
        for (i in 0 until data!!.size) {
            if ((data!![i] as WeekEntity).week == selectedWeek) {
                return i
            }
        }
        return 0
    }

    private fun selectWeekPosition(selectedWeek: Int, isSmoothScroll: Boolean, smoothDuration: Int) {
        val position: Int = findWeekPosition(selectedWeek)
        setSelectedItemPosition(position, isSmoothScroll, smoothDuration)
    }

    /**
     * Always throws; updateWeek reaches the base wheel through super.setData instead.
     */
    override fun setData(dataList: MutableList<WeekEntity>?) {
        val clazz: Class<*> = WeekWheelView::class.java
        throw UnsupportedOperationException(
            "You can not invoke setData method in ${clazz.simpleName}.",
        )
    }

    /**
     * Stores the week in the config before moving the wheel, so the config holds the requested
     * number even when the wheel fell back to index 0.
     */
    @JvmOverloads
    fun setSelectedWeek(selectedWeek: Int, isSmoothScroll: Boolean = false, smoothDuration: Int = 0) {
        configCenter.setSelectedWeek(selectedWeek)
        selectWeekPosition(selectedWeek, isSmoothScroll, smoothDuration)
    }

    /**
     * Which week numbers appear depends on where the selected year sits in the range. If start and
     * end years are equal, weeks run startWeek..endWeek inclusive. In the start year they run
     * startWeek to the year's max week. In the end year they run 1..endWeek, and otherwise
     * 1..maxWeek. Dates always come from the selected year.
     */
    fun updateWeek() {
        val dataTemp = ArrayList<WeekEntity>()
        // Upper bound for the start-year and middle-year ranges. Suppose a range runs from week 50
        // of one year to week 3 of the next and this returns 52: the first year then lists weeks
        // 50..52 and the next year lists 1..3.
        val maxWeek = WeekTimeUtils.getMaxWeekNumOfYear(configCenter.getSelectedYear())
        // When the start and end years match, the range is startWeek..endWeek whatever year is
        // selected. It is empty if startWeek exceeds endWeek.
        if (configCenter.getStartYear() == configCenter.getEndYear()) {
            for (i in configCenter.getStartWeek()..configCenter.getEndWeek()) {
                dataTemp.add(
                    WeekEntity(
                        i, WeekTimeUtils.getFirstDayOfWeek(configCenter.getSelectedYear(), i),
                        WeekTimeUtils.getLastDayOfWeek(configCenter.getSelectedYear(), i)
                    )
                )
            }
        } else if (configCenter.getStartYear() == configCenter.getSelectedYear()) {
            for (i in configCenter.getStartWeek()..maxWeek) {
                dataTemp.add(
                    WeekEntity(
                        i, WeekTimeUtils.getFirstDayOfWeek(configCenter.getSelectedYear(), i),
                        WeekTimeUtils.getLastDayOfWeek(configCenter.getSelectedYear(), i)
                    )
                )
            }
        } else if (configCenter.getEndYear() == configCenter.getSelectedYear()) {
            for (i in 1..configCenter.getEndWeek()) {
                dataTemp.add(
                    WeekEntity(
                        i, WeekTimeUtils.getFirstDayOfWeek(configCenter.getSelectedYear(), i),
                        WeekTimeUtils.getLastDayOfWeek(configCenter.getSelectedYear(), i)
                    )
                )
            }
        } else {
            for (i in 1..maxWeek) {
                dataTemp.add(
                    WeekEntity(
                        i, WeekTimeUtils.getFirstDayOfWeek(configCenter.getSelectedYear(), i),
                        WeekTimeUtils.getLastDayOfWeek(configCenter.getSelectedYear(), i)
                    )
                )
            }
        }
        super.setData(dataTemp)
        // 当前选中项超出范围或与配置的周不一致时，重新定位选中周
        if (data != null && selectedItemData != null
            && (selectedItemPosition > data!!.size
                || selectedItemData!!.week != configCenter.getSelectedWeek())
        ) {
            // checkWeekDataPositionInList maps the configured week to an index in the new list,
            // and the week at that index is selected without animation and stored in configCenter.
            setSelectedWeek(
                (data!![CheckDataUtils.checkWeekDataPositionInList(
                    configCenter.getSelectedWeek(), dataTemp
                )] as WeekEntity).week,
                false
            )
        }
    }

    /**
     * Stores the picked week before rebuilding, so any re-selection after the rebuild targets the
     * week just picked.
     */
    override fun selectedItem(data: WeekEntity, position: Int) {
        configCenter.setSelectedWeek(data.week)
        // 更新当前月选择周
        updateWeek()
    }

}
