package com.youzan.wantui.timepicker.wheelview.widget.enums

/**
 * One wheel column of a DateTimePickerView.
 */
enum class RowTypeEnum {
    YEAR, MONTH, WEEK, DAY, QUARTER, HOUR, MINUTE, SECOND, INTERVAL, YEARMONTH
}
