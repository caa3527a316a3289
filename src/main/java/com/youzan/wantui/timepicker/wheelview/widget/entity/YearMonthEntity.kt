package com.youzan.wantui.timepicker.wheelview.widget.entity

import com.youzan.wantui.timepicker.wheelview.base.IWheelEntity
import java.io.Serializable

/**
 * @property currentYear: Int 年
 * @property currentMonth: Int 月
 * @param year Int 年
 * @param month Int 月
 */

class YearMonthEntity(year: Int, month: Int)
      : IWheelEntity, Serializable {
        /**
         * Both fields are mutable, and getWheelText reads their values at call time.
         */
        var currentYear: Int = year

        var currentMonth: Int = month

        /**
         * 获取对应的名称
         * @return String 年月的名称字符串
         */
        override fun getWheelText(): String {
          val wheelTextBuilder = StringBuilder()
          // Values are appended as stored, with no offset or zero padding, so month 5 shows as
          // "5月".
          wheelTextBuilder.append(currentYear)
                .append("年")
                .append(currentMonth)
                .append("月")
          return wheelTextBuilder.toString()
        }
      }
