package com.youzan.wantui.timepicker.wheelview.widget.view

import android.content.Context
import android.util.AttributeSet
import com.youzan.wantui.timepicker.config.PickerConfig
import com.youzan.wantui.timepicker.config.PickerConfigCenter
import com.youzan.wantui.timepicker.wheelview.base.WheelView
import com.youzan.wantui.timepicker.wheelview.utils.CheckDataUtils
import java.util.Calendar

class DayWheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                             defStyleAttr: Int = 0, pickerConfig: PickerConfig? =
                                             null)
      : WheelView<Int>(context, attrs, defStyleAttr) {
        /**
         * This calendar is reused by every updateDay call, so each call must set year, month and
         * day before reading.
         */
        private val calendar: Calendar = Calendar.getInstance()

        var configCenter: PickerConfig = PickerConfigCenter.instance

        init {
          if (pickerConfig != null) {
            configCenter = pickerConfig
          }
          // The list must exist before selecting, because positionOfValue dereferences data with
          // !!.
          updateDay()
          setSelectedDay(configCenter.selectedDay, false)
        }

        /**
         * 根据值获取 DataList 的下标
         * @param value Int 值
         * @return Int 下标位置
         */
        private fun positionOfValue(value: Int): Int {
          // This throws if data is null. A value not in the list falls back to position 0, the
          // first item.
          for (i in 0 until data!!.size) {
            if (data!![i] == value) {
              return i
            }
          }
          return 0
        }

        private fun scrollToValue(value: Int,
                                  isSmoothScroll: Boolean,
                                  smoothDuration: Int) {
          setSelectedItemPosition(positionOfValue(value), isSmoothScroll, smoothDuration)
        }


        /**
         * 天 wheelView 不支持直接修改 data，详细使用看 WheelView
         * Day wheelView not support to change data, detail use looks at WheelView class.
         *
         * @param dataList List<T>? 数据列表
         */
        override fun setData(dataList: List<Int>?) {
          // Items are derived from configCenter's range, so change the range and call updateDay
          // instead.
          throw UnsupportedOperationException("You can not invoke setData " +
                "method in ${DayWheelView::class.java.simpleName}.")
        }

        /**
         * 设置选中的日
         * @param selectedDay Int 日
         * @param isSmoothScroll Boolean 是否平滑滑动
         * @param smoothDuration Int 平滑滑动时间
         */
        @JvmOverloads
        fun setSelectedDay(selectedDay: Int,
                           isSmoothScroll: Boolean,
                           smoothDuration: Int = 0) {
          // The day is stored before scrolling, so configCenter keeps it even when it is absent
          // from the list and the wheel lands on position 0.
          configCenter.selectedDay = selectedDay
          scrollToValue(configCenter.selectedDay, isSmoothScroll, smoothDuration)
        }

        /**
         * 更新天数据
         * Update day data
         *
         */
        fun updateDay() {
          calendar[Calendar.YEAR] = configCenter.selectedYear
          // selectedMonth is 1-based and Calendar.MONTH is 0-based, so month 2 becomes 1.
          calendar[Calendar.MONTH] = configCenter.selectedMonth - 1
          // Day 1 stops a leftover day such as 31 from spilling into the next month when the
          // fields are resolved.
          calendar[Calendar.DATE] = 1
          // 从当月第一天向前滚动一天，得到当月最后一天
          // Roll back one day from the first day to get the last day of the month
          calendar.roll(Calendar.DATE, -1)
          // A leap-year February gives 29 here.
          val last = calendar[Calendar.DATE]
          val dayList  = mutableListOf<Int>()

          // 如果都是同一个日期, 直接赋值
          if (configCenter.selectedYear  == configCenter.startYear
                && configCenter.selectedYear  == configCenter.endYear
                && configCenter.selectedMonth == configCenter.endMonth
                && configCenter.selectedMonth == configCenter.startMonth) {
            // When start and end fall in the selected month, only startDay..endDay is offered. The
            // range is empty if startDay exceeds endDay.
            for (i in configCenter.startDay..configCenter.endDay)
              dayList.add(i)
          } else if (configCenter.selectedYear  == configCenter.startYear
                && configCenter.selectedMonth == configCenter.startMonth) { // 如果跟开始月份相等
                // If the start month is equal
            for (i in configCenter.startDay  .. last) {
                // This is the start month, so days before startDay are cut.
                dayList.add(i)
            }
          } else if (configCenter.selectedYear  == configCenter.endYear
                && configCenter.selectedMonth == configCenter.endMonth) { // 如果跟结束月份相等
                // If the end month is equal
              for (i in 1 .. configCenter.endDay) {
                dayList.add(i)
              }
            } else {
              // This is a month strictly inside the range, so every day 1..last is offered.
              for (i in 1 .. last) {
                dayList.add(i)
              }
            }
          // 更新天
          // Update day
          super.setData(dayList)

          // If the wheel already shows configCenter.selectedDay, nothing is reselected. Otherwise
          // the entry at the position CheckDataUtils gives for that day is selected without
          // animation.
          if (this.data != null && this.selectedItemData != null) {
            // 检查当前选中的项 还在不在 datalist 里.
            // Check if the currently selected item is still in the datalist.
            if (this.selectedItemPosition <= this.data!!.size &&
                  this.selectedItemData  == configCenter.selectedDay) {
              return
            }
            setSelectedDay(this.data!![
                CheckDataUtils.checkDataPositionInList(configCenter.selectedDay, dayList)
            ], false)
          }
        }

        /**
         * 选中某项
         * @param data Int 数据
         * @param position Int 位置
         */
        override fun selectedItem(data: Int, position: Int) {
          // The day is stored first so that updateDay rebuilds against it.
          configCenter.selectedDay = data
          updateDay()
        }
      }
