package com.youzan.wantui.widget.calendar.settings

/** Calendar settings the month cells read. */
class SettingsManager {
    var monthTitleFormat = "yyyy年M月"
}
