package com.youzan.wantui.timepicker.wheelview.widget.view

import android.content.Context
import android.util.AttributeSet
import com.youzan.wantui.timepicker.config.PickerConfig
import com.youzan.wantui.timepicker.config.PickerConfigCenter
import com.youzan.wantui.timepicker.wheelview.base.WheelView
import com.youzan.wantui.timepicker.wheelview.utils.CheckDataUtils

class HourWheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                              defStyleAttr: Int = 0,
                                              pickerConfig: PickerConfig? = null)
      : WheelView<Int>(context, attrs, defStyleAttr) {

        var configCenter: PickerConfig = PickerConfigCenter.instance

        init {
          if (pickerConfig != null) {
            configCenter = pickerConfig
          }
          // Hours are built before selecting, because positionOfValue dereferences data with !!.
          updateHour()
          setSelectedHour(configCenter.selectedHour, false)
        }

        /**
         * 根据值获取 DataList 的下标
         * @param value Int 值
         * @return Int 下标位置
         */
        private fun positionOfValue(value: Int): Int {
          // This throws if data is null. A missing value maps to position 0.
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
         * 时 wheelView 不支持直接修改 data，详细使用看 WheelView
         * The hour wheelView does not support direct modification of data.
         * For details, see WheelView class.
         *
         * @param dataList List<T>? 数据列表
         */
        override fun setData(dataList: List<Int>?) {
          // Hours come from configCenter's bounds, so call updateHour after changing them.
          throw  UnsupportedOperationException("You can not invoke setData method in ${HourWheelView::class.java.simpleName}.")
        }

        /**
         * 设置选中的时
         * @param selectedHour Int 时
         * @param isSmoothScroll Boolean 是否平滑滑动
         * @param smoothDuration Int 平滑滑动时间
         */
        @JvmOverloads
        fun setSelectedHour(selectedHour: Int,
                            isSmoothScroll: Boolean,
                            smoothDuration: Int = 0) {
          // The hour is stored even if absent from the list, and the wheel then falls to position
          // 0.
          configCenter.selectedHour = selectedHour
          scrollToValue(selectedHour, isSmoothScroll, smoothDuration)
        }

        /**
         * 更新时数据
         *
         */
        fun updateHour() {
          val hourArrayList: MutableList<Int> = mutableListOf()
          // Branches are tested in order, so a day that is both start and end takes the first,
          // narrowest case.
          if (configCenter.selectedYear        == configCenter.startYear
                && configCenter.selectedYear   == configCenter.endYear
                && configCenter.selectedMonth  == configCenter.endMonth
                && configCenter.selectedMonth  == configCenter.startMonth
                && configCenter.selectedDay    == configCenter.startDay
                && configCenter.selectedDay    == configCenter.endDay) {// 如果时间选择框起始与截止是同一天，根据起止时间判断
                // If the time selection box starts and stops on the same day, judge based on the start and end hours.
            for (i in configCenter.startHour..configCenter.endHour)
              // Same day as both bounds: startHour..endHour, empty if startHour exceeds endHour.
              hourArrayList.add(i)

          } else if (configCenter.selectedYear        == configCenter.startYear
                && configCenter.selectedMonth         == configCenter.startMonth
                && configCenter.selectedDay           == configCenter.startDay) {// 如果时间选择框起始日期和选中的日期是同一天，根据开始日期判断
                // If the time check box start date and the selected date are the same day, judge based on the start date.
            for (i in configCenter.startHour..23)
              // Start day only: hours before startHour are cut.
              hourArrayList.add(i)

          } else if (configCenter.selectedYear        == configCenter.endYear
                && configCenter.selectedMonth         == configCenter.endMonth
                && configCenter.selectedDay           == configCenter.endDay) {// 如果时间选择框结束日期和选中的日期是同一天，根据结束日期判断
            // If the time select box end date and the selected date are the same day,
            // judge according to the end date.
            for (i in 0 .. configCenter.endHour) hourArrayList.add(i)
          } else {
            // A day strictly inside the range offers all 24 hours.
            for (i in 0 .. 23) hourArrayList.add(i)
          }

          super.setData(hourArrayList)

          // If the wheel already shows configCenter.selectedHour, this returns. Otherwise the
          // entry at CheckDataUtils' position for it is selected without animation.
          if (this.data != null && this.selectedItemData != null) {
            // 检查当前选中的项 还在不在 datalist 里.
            // Check if the currently selected item is still in the datalist.
            if (this.selectedItemPosition <= this.data!!.size &&
                  this.selectedItemData  == configCenter.selectedHour) {
              return
            }
            setSelectedHour(this.data!![
                CheckDataUtils.checkDataPositionInList(configCenter.selectedHour, hourArrayList)], false)
          }
        }

        /**
         * 选项数据
         * @param data Int 数据
         * @param position Int 位置
         */
        override fun selectedItem(data: Int, position: Int) {
          // The hour is stored before updateHour rebuilds against it.
          configCenter.selectedHour = data
          updateHour()
        }
      }
