/*
 * Finds the row index of a value in picker wheel data. Both methods return the index of the first
 * match, or 0 when nothing matches, so a missing value selects the first row.
 */
package com.youzan.wantui.timepicker.wheelview.utils

import com.youzan.wantui.timepicker.wheelview.widget.entity.WeekEntity

/**
 * 判断 数据集合中数据的位置
 */
class CheckDataUtils {

    companion object {

        fun checkDataPositionInList(data: Int, mutableList: List<Int>): Int {
            return if (mutableList.contains(data)) {
                mutableList.indexOf(data)
            } else 0
        }

        /**
         * Matches on each WeekEntity's week number, not on the object itself.
         */
        fun checkWeekDataPositionInList(week: Int, mutableList: List<WeekEntity>): Int {
            val size = mutableList.size
            for (i in 0 until size)
                if (mutableList[i].week == week)
                    return i
            return 0
        }
    }

}
