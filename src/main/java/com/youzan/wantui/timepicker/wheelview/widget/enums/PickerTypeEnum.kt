package com.youzan.wantui.timepicker.wheelview.widget.enums

/**
 * What a DateTimePickerView picks; each type maps to its wheel columns (RowTypeEnum).
 */
enum class PickerTypeEnum {
    SELECT_TYPE_YEAR_MONTH_DAY,
    SELECT_TYPE_MONTH_DAY,
    SELECT_TYPE_YEAR_WEEK,
    SELECT_TYPE_YEAR_MONTH,
    SELECT_TYPE_YEAR_QUARTER,
    SELECT_TYPE_HOUR_MINUTE_SECOND,
    SELECT_TYPE_MINUTE_SECOND,
    SELECT_TYPE_HOUR_MINUTE,
    SELECT_TYPE_YEARMONTH_INTERVAL
}
