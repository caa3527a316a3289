/*
 * Automatic events, each pairing the id and type that buildEvent copies into an event.
 */
package com.youzan.mobile.growinganalytics.enums

enum class AutoEventEnum(val eventId: String, val eventType: String) {
    AppStart("app_start", "app"),
    Background("app_background", "app"),
    EnterPage("enterpage", "display"),
    LeavePage("leavepage", "display"),
    ViewClick("view_click", "click")
}
