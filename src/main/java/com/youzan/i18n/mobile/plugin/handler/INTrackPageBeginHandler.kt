/*
 * Binds the channel method trackPageBegin to the shared page-tracking logic of INTrackPageHandle,
 * which sends each event under the id enterpage.
 */
package com.youzan.i18n.mobile.plugin.handler

import android.content.Context

/**
 * 埋点之进入一个页面事件
 * params:
 *  pageName        目前进入的页面 name
 *  parameters      事件携带扩展信息
 */
class INTrackPageBeginHandler(context: Context) : INTrackPageHandle(context) {
    override fun getMethodName(): String {
        return "trackPageBegin"
    }

    override fun getEventId(): String {
        return "enterpage"
    }
}
