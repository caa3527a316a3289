/*
 * Builds the wheel label for one week from its number and its start and end dates. The text is
 * "第", the number, "周", then start month and day and end month and day in parentheses. For
 * example, week 3 from Jan 15 to Jan 21 gives "第3周(1月15日-1月21日)".
 */
package com.youzan.wantui.timepicker.wheelview.widget.entity

import com.youzan.wantui.timepicker.wheelview.base.IWheelEntity
import java.io.Serializable
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

/**
 * @property week: Int 周属性
 * @param weekNum Int 周
 * @param startDate Date 开始日期
 * @param endDate Date 结束日期
 */

class WeekEntity(private val weekNum: Int, private val startDate: Date, private val endDate: Date)
      : IWheelEntity, Serializable {
        /**
         * A mutable copy of weekNum; getWheelText reads weekNum, so assigning week does not change
         * the label.
         */
        var week: Int = weekNum

        override fun getWheelText(): String {
          val stringBuilder = StringBuilder("第")
          // One calendar is reused for both dates, so each month and day must be read right after
          // setting time.
          with(GregorianCalendar()) {
            time = startDate
            // Calendar.MONTH is zero-based, so January reads as 0 and is shown as 1.
            val sMonth = get(Calendar.MONTH) + 1
            val sDay = get(Calendar.DAY_OF_MONTH)
            time = endDate
            val eMonth = get(Calendar.MONTH) + 1
            val eDay = get(Calendar.DAY_OF_MONTH)
            stringBuilder.append(weekNum)
                  .append("周")
                  .append("(")
                  .append(sMonth).append("月").append(sDay).append("日")
                  .append("-")
                  .append(eMonth).append("月").append(eDay).append("日")
                  .append(")")
          }
          return stringBuilder.toString()
        }
      }
