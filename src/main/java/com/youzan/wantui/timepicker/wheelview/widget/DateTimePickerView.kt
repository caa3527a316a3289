/*
 * Builds a date/time picker as a row of wheel columns, plus optional type tabs and cancel/confirm
 * buttons, all driven by one shared PickerConfig. Choosing a picker type, from a segmented tab, a
 * combine-type tab or the initial config, goes through applyPickerType, which stores the type in
 * configCenter and calls updatePickerView. updatePickerView turns the type into an ordered list of
 * row kinds, and buildRowViews turns that list into new wheel views. Every wheel gets the same
 * configCenter and the same change listener, so a change in one column refreshes all the others.
 */
package com.youzan.wantui.timepicker.wheelview.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.youzan.wantui.R
import com.youzan.wantui.timepicker.config.PickerConfig
import com.youzan.wantui.timepicker.config.PickerConfigCenter
import com.youzan.wantui.timepicker.wheelview.base.WheelView
import com.youzan.wantui.timepicker.wheelview.widget.enums.PickerTypeEnum
import com.youzan.wantui.timepicker.wheelview.widget.enums.PickerTypeEnum.*
import com.youzan.wantui.timepicker.wheelview.widget.enums.RowTypeEnum
import com.youzan.wantui.timepicker.wheelview.widget.view.DayWheelView
import com.youzan.wantui.timepicker.wheelview.widget.view.HourWheelView
import com.youzan.wantui.timepicker.wheelview.widget.view.MinuteWheelView
import com.youzan.wantui.timepicker.wheelview.widget.view.MonthWheelView
import com.youzan.wantui.timepicker.wheelview.widget.view.QuarterWheelView
import com.youzan.wantui.timepicker.wheelview.widget.view.SecondWheelView
import com.youzan.wantui.timepicker.wheelview.widget.view.TimeIntervalWheelView
import com.youzan.wantui.timepicker.wheelview.widget.view.WeekWheelView
import com.youzan.wantui.timepicker.wheelview.widget.view.YearMonthWheelView
import com.youzan.wantui.timepicker.wheelview.widget.view.YearWheelView
import com.youzan.wantui.widget.SegmentedGroup
import com.youzan.wantui.widget.Tabs

import java.util.ArrayList
import java.util.Date

/**
 * The optional pickerConfig replaces the default config before anything is inflated or built, so
 * every wheel created later reads that object.
 */
class DateTimePickerView @JvmOverloads constructor(context: Context,
                                                   attrs: AttributeSet? = null,
                                                   defStyleAttr: Int = 0,
                                                   pickerConfig: PickerConfig? = null) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Defaults to PickerConfigCenter.instance; wheels receive this exact object and
     * applyPickerType writes pickerType into it, so the choice of picker type is stored in the
     * config, not in this view.
     */
    var configCenter: PickerConfig = PickerConfigCenter.instance

    /**
     * Ordered row kinds for the current picker type; the order is the left-to-right order of the
     * wheel columns.
     */
    private val rowTypes: MutableList<RowTypeEnum> = ArrayList()

    /**
     * Each wheel field is reassigned only when its row kind appears in rowTypes during
     * buildRowViews; it stays null until its row has been built once.
     */
    var yearWheelView: YearWheelView? = null
    var monthWheelView: MonthWheelView? = null
    var dayWheelView: DayWheelView? = null
    var weekWheelView: WeekWheelView? = null
    var quarterWheelView: QuarterWheelView? = null
    var hourWheelView: HourWheelView? = null
    var minuteWheelView: MinuteWheelView? = null
    var secondWheelView: SecondWheelView? = null
    var timeIntervalWheelView: TimeIntervalWheelView? = null
    var yearMonthWheelView: YearMonthWheelView? = null

    /**
     * Receives the cancel and confirm button clicks; while it is null those clicks do nothing.
     */
    var bottomBtnClickListener: OnBottomBtnClickListener? = null

    /**
     * Shared by every wheel, so any wheel's change refreshes all wheels in a fixed order, year
     * first; the null-safe calls skip wheels that have not been built.
     */
    private val selectedChangeListener = object : WheelView.OnItemSelectedChangeListener {
        override fun updateAllView() {
            yearWheelView?.updateYear()
            monthWheelView?.updateMonth()
            dayWheelView?.updateDay()
            quarterWheelView?.updateQuarter()
            weekWheelView?.updateWeek()
            hourWheelView?.updateHour()
            minuteWheelView?.updateMinute()
            secondWheelView?.updateSecond()
            timeIntervalWheelView?.updateInterval()
            yearMonthWheelView?.updateYearMonth()
        }
    }

    /**
     * Order matters here: the config is chosen before inflation and listener setup, and the first
     * applyPickerType call comes last, once the tabs and container exist.
     */
    init {
        /**
         * 如果 [pickerConfig].combineTypes 为空，则走默认的显示流程。
         * 否则，此处需要添加一个 切换日期类型的 UI来更新数据
         */
        if (pickerConfig != null) {
            configCenter = pickerConfig
        }

        // Inflating with this as root attaches the layout's views directly, so findViewById below
        // finds the container, buttons and tabs.
        LayoutInflater.from(context).inflate(R.layout.yzwidget_date_time_picker_view, this)
        val container = findViewById<LinearLayout>(R.id.time_picker_container)
        container.removeAllViews()
        // Both buttons forward clicks to whatever bottomBtnClickListener holds at click time, so
        // the listener can be set after construction.
        findViewById<TextView>(R.id.btn_cancel).setOnClickListener { _ ->
            bottomBtnClickListener?.onCancelClick()
        }
        findViewById<TextView>(R.id.btn_ensure).setOnClickListener { _ ->
            bottomBtnClickListener?.onConfirmClick()
        }
        findViewById<SegmentedGroup>(R.id.tabs).setTab("日", "周", "月", "季度")
        // Each checked id maps to one picker type; an id outside 1 to 7 falls through the when and
        // changes nothing.
        findViewById<SegmentedGroup>(R.id.tabs).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                1 -> applyPickerType(SELECT_TYPE_YEAR_MONTH_DAY)
                2 -> applyPickerType(SELECT_TYPE_YEAR_WEEK)
                3 -> applyPickerType(SELECT_TYPE_YEAR_MONTH)
                4 -> applyPickerType(SELECT_TYPE_YEAR_QUARTER)
                5 -> applyPickerType(SELECT_TYPE_HOUR_MINUTE_SECOND)
                6 -> applyPickerType(SELECT_TYPE_HOUR_MINUTE)
                7 -> applyPickerType(SELECT_TYPE_YEARMONTH_INTERVAL)
            }
        }
        // Combine-type tabs are added only for an explicitly passed config whose combineTypes is
        // not empty; with the default config none are added.
        if (pickerConfig != null && pickerConfig.combineTypes.isNotEmpty()) {
            val length = configCenter.combineTypes.size
            for (i in 0 until length) {
                val typePair = configCenter.combineTypes[i]
                val title = typePair.first
                val type = typePair.second
                // Tab i gets the title of pair i and, in the next line, its PickerTypeEnum as tag,
                // which onTabSelected reads back to switch type.
                findViewById<Tabs>(R.id.timeTypeTabs).addTab(title)
                findViewById<Tabs>(R.id.timeTypeTabs).getTabAt(i)?.setTag(type)
            }
            findViewById<Tabs>(R.id.timeTypeTabs).addOnTabSelectedListener(object : Tabs.OnTabSelectedListener {
                override fun onTabReselected(tab: Tabs.Tab) {}
                override fun onTabUnselected(tab: Tabs.Tab) {}
                override fun onTabSelected(tab: Tabs.Tab) {
                    // The safe cast means a tab whose tag is not a PickerTypeEnum is ignored
                    // instead of throwing.
                    val pickerType = tab.tag as? PickerTypeEnum
                    pickerType?.let {
                        applyPickerType(pickerType)
                    }
                }
            })
        }

        // Builds the first set of wheels from the config's current picker type.
        applyPickerType(configCenter.pickerType)
    }

    /**
     * 根据 PickerTypeEnum 生成 UI
     */
    private fun applyPickerType(pickerType: PickerTypeEnum) {
        // Writing the type into configCenter first is what lets updatePickerView pick it up, since
        // that method reads only configCenter.pickerType.
        configCenter.pickerType = pickerType
        updatePickerView()
    }

    /**
     * Rebuilds the whole picker from rowTypes: it sets the visibility of the two tab bars and the
     * button bar from the config, empties the container, then creates a fresh wheel for each row
     * kind and appends it.
     */
    private fun buildRowViews() {
        findViewById<SegmentedGroup>(R.id.tabs).visibility = if (configCenter.showTypeTab) View.VISIBLE else View.GONE
        findViewById<Tabs>(R.id.timeTypeTabs).visibility = if (configCenter.combineTypes.isNotEmpty()) View.VISIBLE else View.GONE
        findViewById<RelativeLayout>(R.id.btn_container).visibility = if (configCenter.showBottomButtons) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.time_picker_container).removeAllViews()
        // Each branch creates a new wheel rather than reusing the old one, so a wheel's state
        // comes only from configCenter at build time.
        rowTypes.forEach {
            when (it) {
                RowTypeEnum.YEAR -> {
                    yearWheelView = YearWheelView(context, pickerConfig = configCenter)
                    // With the %02d pattern a value such as 5 formats as 05.
                    yearWheelView!!.setIntegerNeedFormat("%02d")
                    yearWheelView!!.setUnitStr("年")
                    // Besides the shared refresh, picking a year first updates the month column
                    // directly.
                    yearWheelView!!.onItemSelectedListener = object : WheelView.OnItemSelectedListener<Int> {
                        override fun onItemSelected(wheelView: WheelView<Int>, data: Int, position: Int) {
                            monthWheelView?.updateMonth()
                        }
                    }
                    yearWheelView!!.onItemSelectedChangeListener = selectedChangeListener
                    // Width 0 with weight 1.0 splits the row evenly; three columns each get one
                    // third.
                    findViewById<LinearLayout>(R.id.time_picker_container).addView(yearWheelView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f))
                }
                RowTypeEnum.MONTH -> {
                    monthWheelView = MonthWheelView(context, pickerConfig = configCenter)
                    monthWheelView!!.setIntegerNeedFormat("%02d")
                    monthWheelView!!.setUnitStr("月")
                    monthWheelView!!.onItemSelectedChangeListener = selectedChangeListener
                    findViewById<LinearLayout>(R.id.time_picker_container).addView(monthWheelView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f))
                }
                RowTypeEnum.WEEK -> {
                    weekWheelView = WeekWheelView(context, pickerConfig = configCenter)
                    weekWheelView?.onItemSelectedChangeListener = selectedChangeListener
                    // The week column's weight of 3.0 makes it wider; beside a year column of
                    // weight 1.0 it takes 3 of 4 parts, i.e. 75 percent of the width.
                    findViewById<LinearLayout>(R.id.time_picker_container).addView(weekWheelView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 3.0f))
                }
                RowTypeEnum.DAY -> {
                    dayWheelView = DayWheelView(context, pickerConfig = configCenter)
                    dayWheelView?.setIntegerNeedFormat("%02d")
                    dayWheelView?.setUnitStr("日")
                    dayWheelView?.onItemSelectedChangeListener = selectedChangeListener
                    findViewById<LinearLayout>(R.id.time_picker_container).addView(dayWheelView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f))
                }
                RowTypeEnum.QUARTER -> {
                    quarterWheelView = QuarterWheelView(context, pickerConfig = configCenter)
                    quarterWheelView?.setIntegerNeedFormat("%02d")
                    quarterWheelView?.setUnitStr("季度")
                    quarterWheelView?.onItemSelectedChangeListener = selectedChangeListener
                    findViewById<LinearLayout>(R.id.time_picker_container).addView(quarterWheelView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f))
                }
                RowTypeEnum.HOUR -> {
                    hourWheelView = HourWheelView(context, pickerConfig = configCenter)
                    hourWheelView?.setIntegerNeedFormat("%02d")
                    hourWheelView?.setUnitStr("时")
                    hourWheelView?.onItemSelectedChangeListener = selectedChangeListener
                    findViewById<LinearLayout>(R.id.time_picker_container).addView(hourWheelView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f))
                }
                RowTypeEnum.MINUTE -> {
                    minuteWheelView = MinuteWheelView(context, pickerConfig = configCenter)
                    minuteWheelView?.setIntegerNeedFormat("%02d")
                    minuteWheelView?.setUnitStr("分")
                    minuteWheelView?.onItemSelectedChangeListener = selectedChangeListener
                    findViewById<LinearLayout>(R.id.time_picker_container).addView(minuteWheelView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f))
                }
                RowTypeEnum.SECOND -> {
                    secondWheelView = SecondWheelView(context, pickerConfig = configCenter)
                    secondWheelView?.setIntegerNeedFormat("%02d")
                    secondWheelView?.setUnitStr("秒")
                    secondWheelView?.onItemSelectedChangeListener = selectedChangeListener
                    findViewById<LinearLayout>(R.id.time_picker_container).addView(secondWheelView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f))
                }
                // Like the week and year-month columns, the interval column sets no number format
                // or unit string.
                RowTypeEnum.INTERVAL -> {
                    timeIntervalWheelView = TimeIntervalWheelView(context, pickerConfig = configCenter)
                    timeIntervalWheelView?.onItemSelectedChangeListener = selectedChangeListener
                    findViewById<LinearLayout>(R.id.time_picker_container).addView(timeIntervalWheelView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f))
                }
                RowTypeEnum.YEARMONTH -> {
                    yearMonthWheelView = YearMonthWheelView(context, pickerConfig = configCenter)
                    yearMonthWheelView?.onItemSelectedChangeListener = selectedChangeListener
                    findViewById<LinearLayout>(R.id.time_picker_container).addView(yearMonthWheelView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f))
                }
            /**预留 */
                else -> {
                }
            }
        }
    }

    /**
     * 初始化结束时间和开始时间并且选择类型
     */
    fun initData(startDate: Date, endDate: Date, pickerTypeEnum: PickerTypeEnum) {
        // Equal start and end times pass; only a start strictly after the end throws.
        if (startDate.time > endDate.time) {
            throw RuntimeException("开始时间不能大于结束时间")
        }
        configCenter.startDate = startDate
        configCenter.endDate = endDate
        // These assignments only change the config; the wheels already shown stay as they are
        // until updatePickerView is called.
        configCenter.pickerType = pickerTypeEnum
    }

    /**
     * 更新 PickerView
     */
    fun updatePickerView() {
        // Clearing first keeps repeated calls from adding rows onto the previous type's list.
        rowTypes.clear()
        // Each branch fills rowTypes in display order and then calls buildRowViews, so every call
        // replaces all columns.
        when (configCenter.pickerType) {
            SELECT_TYPE_YEAR_MONTH_DAY -> {
                rowTypes.add(RowTypeEnum.YEAR)
                rowTypes.add(RowTypeEnum.MONTH)
                rowTypes.add(RowTypeEnum.DAY)
                buildRowViews()
            }
            SELECT_TYPE_YEAR_WEEK -> {
                rowTypes.add(RowTypeEnum.YEAR)
                rowTypes.add(RowTypeEnum.WEEK)
                buildRowViews()
            }
            SELECT_TYPE_MONTH_DAY -> {
                rowTypes.add(RowTypeEnum.MONTH)
                rowTypes.add(RowTypeEnum.DAY)
                buildRowViews()
            }
            SELECT_TYPE_YEAR_QUARTER -> {
                rowTypes.add(RowTypeEnum.YEAR)
                rowTypes.add(RowTypeEnum.QUARTER)
                buildRowViews()
            }
            SELECT_TYPE_YEAR_MONTH -> {
                rowTypes.add(RowTypeEnum.YEAR)
                rowTypes.add(RowTypeEnum.MONTH)
                buildRowViews()
            }
            SELECT_TYPE_HOUR_MINUTE_SECOND -> {
                rowTypes.add(RowTypeEnum.HOUR)
                rowTypes.add(RowTypeEnum.MINUTE)
                rowTypes.add(RowTypeEnum.SECOND)
                buildRowViews()
            }
            SELECT_TYPE_MINUTE_SECOND -> {
                rowTypes.add(RowTypeEnum.MINUTE)
                rowTypes.add(RowTypeEnum.SECOND)
                buildRowViews()
            }
            SELECT_TYPE_HOUR_MINUTE -> {
                rowTypes.add(RowTypeEnum.HOUR)
                rowTypes.add(RowTypeEnum.MINUTE)
                buildRowViews()
            }
            SELECT_TYPE_YEARMONTH_INTERVAL -> {
                rowTypes.add(RowTypeEnum.YEARMONTH)
                rowTypes.add(RowTypeEnum.DAY)
                rowTypes.add(RowTypeEnum.INTERVAL)
                buildRowViews()
            }
            else -> {
                /**默认都选择年月日 */
                rowTypes.add(RowTypeEnum.YEAR)
                // Any type without its own branch gets year, month and day columns.
                rowTypes.add(RowTypeEnum.MONTH)
                rowTypes.add(RowTypeEnum.DAY)
                buildRowViews()
            }
        }
    }

    /**
     * Implemented by the host to handle the bottom cancel and confirm buttons; set it through
     * bottomBtnClickListener.
     */
    interface OnBottomBtnClickListener {
        fun onCancelClick()

        fun onConfirmClick()
    }

}
