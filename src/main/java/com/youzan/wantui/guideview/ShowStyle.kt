package com.youzan.wantui.guideview

/**
 * When a guide shows: NULL always, DEFAULT once per business name, CHECKSHOW when OnCheckShow allows it.
 */
enum class ShowStyle {
    NULL, DEFAULT, CHECKSHOW
}
