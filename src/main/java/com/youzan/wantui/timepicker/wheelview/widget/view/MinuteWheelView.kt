/*
 * Keeps the minute column of a date-time picker limited to the allowed range and in step with a
 * shared PickerConfig. updateMinute rebuilds the minute list from the config's start and end
 * bounds and the selected year, month, day and hour. It then keeps or resets the selection. Every
 * selection, whether made in code or by scrolling, is written into the config's selectedMinute.
 */
package com.youzan.wantui.timepicker.wheelview.widget.view

import android.content.Context
import android.util.AttributeSet
import com.youzan.wantui.timepicker.config.PickerConfig
import com.youzan.wantui.timepicker.config.PickerConfigCenter
import com.youzan.wantui.timepicker.wheelview.base.WheelView
import com.youzan.wantui.timepicker.wheelview.utils.CheckDataUtils

class MinuteWheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                                defStyleAttr: Int = 0,
                                                pickerConfig: PickerConfig? = null)
      : WheelView<Int>(context, attrs, defStyleAttr) {

        /**
         * Defaults to the PickerConfigCenter singleton, so views built without a pickerConfig read
         * and write the same selection state.
         */
        var configCenter: PickerConfig = PickerConfigCenter.instance

        init {
          // The config must be replaced before updateMinute, because the list bounds are read from
          // it.
          if (pickerConfig != null) {
            configCenter = pickerConfig
          }
          // The list must exist before scrolling, since positionOfValue dereferences data with !!.
          updateMinute()
          setSelectedMinute(configCenter.selectedMinute, false)
        }

        /**
         * 根据值获取 DataList 的下标
         * @param value Int 值
         * @return Int 下标位置
         */
        private fun positionOfValue(value: Int): Int {
          for (i in 0 until data!!.size) {
            if (data!![i] == value) {
              return i
            }
          }
          // A value not in the list maps to index 0. For example, 5 in the list 30..59 selects 30.
          return 0
        }

        private fun scrollToValue(value: Int,
                                  isSmoothScroll: Boolean,
                                  smoothDuration: Int) {
          setSelectedItemPosition(positionOfValue(value), isSmoothScroll, smoothDuration)
        }


        /**
         * 分 wheelView 不支持直接修改 data，详细使用看 WheelView
         * The minute wheelView does not support direct modification of data.
         * For details, see WheelView class.
         *
         * @param dataList List<T>? 数据列表
         */
        override fun setData(dataList: List<Int>?) {
          throw  UnsupportedOperationException("You can not invoke setData method in ${MinuteWheelView::class.java.simpleName}.")
        }

        /**
         * 设置选中的分
         * @param selectedMinute Int 分
         * @param isSmoothScroll Boolean 是否平滑滑动
         * @param smoothDuration Int 平滑滑动时间
         */
        @JvmOverloads
        fun setSelectedMinute(selectedMinute: Int,
                              isSmoothScroll: Boolean,
                              smoothDuration: Int = 0) {
          // The config stores the requested value even when it is absent from the list, while the
          // wheel shows the item found by positionOfValue.
          configCenter.selectedMinute = selectedMinute
          scrollToValue(selectedMinute, isSmoothScroll, smoothDuration)
        }

        /**
         * 更新分数据
         *
         */
        fun updateMinute() {
          val minuteArrayList: MutableList<Int> = mutableListOf()
          // The list is built in one of four cases. If the selection is in both the start hour and
          // the end hour, it is startMinute..endMinute. In only the start hour it is
          // startMinute..59, and in only the end hour it is 0..endMinute. Otherwise it is 0..59.
          // For example, with start 10:25, end 11:40 on one day and hour 10 selected, the list is
          // 25..59.
          if (configCenter.selectedYear         == configCenter.startYear
                && configCenter.selectedYear    == configCenter.endYear
                && configCenter.selectedMonth   == configCenter.endMonth
                && configCenter.selectedMonth   == configCenter.startMonth
                && configCenter.selectedDay     == configCenter.startDay
                && configCenter.selectedDay     == configCenter.endDay
                && configCenter.selectedHour    == configCenter.startHour
                && configCenter.selectedHour    == configCenter.endHour) {
            // If startMinute is greater than endMinute, this range is empty and the list stays
            // empty.
            for (i in configCenter.startMinute..configCenter.endMinute) minuteArrayList.add(i)

          } else if (configCenter.selectedYear  == configCenter.startYear
                && configCenter.selectedMonth   == configCenter.startMonth
                && configCenter.selectedDay     == configCenter.startDay
                && configCenter.selectedHour    == configCenter.startHour) {
            for (i in configCenter.startMinute..59) minuteArrayList.add(i)
          } else if ( configCenter.selectedYear        == configCenter.endYear
                && configCenter.selectedMonth         == configCenter.endMonth
                && configCenter.selectedDay           == configCenter.endDay
                && configCenter.selectedHour          == configCenter.endHour) {
            for (i in 0 .. configCenter.endMinute) minuteArrayList.add(i)
          } else {
            for (i in 0..59) minuteArrayList.add(i)
          }

          // This calls the parent directly because this class's own setData override always
          // throws.
          super.setData(minuteArrayList)

          if (this.data != null && this.selectedItemData != null) {
            // 检查当前选中的项 还在不在 datalist 里.
            // Check if the currently selected item is still in the datalist.
            if (this.selectedItemPosition <= this.data!!.size &&
                  this.selectedItemData == configCenter.selectedMinute) {
              // The current selection still matches the stored minute, so no re-selection is
              // needed.
              return
            }
            // The entry at the index CheckDataUtils returns for the stored minute becomes the new
            // selection and is written back to the config.
            setSelectedMinute(this.data!![
                CheckDataUtils.checkDataPositionInList(configCenter.selectedMinute, minuteArrayList)], false)
          }
        }

        /**
         * 选中某项
         * @param data Int 数据
         * @param position Int 位置
         */
        override fun selectedItem(data: Int, position: Int) {
          configCenter.selectedMinute = data
          // The list is rebuilt after every pick, so the selection is checked against the current
          // bounds.
          updateMinute()
        }
      }
