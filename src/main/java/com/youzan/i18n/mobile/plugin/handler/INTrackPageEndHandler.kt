/*
 * Binds trackPageEnd to the shared page-tracking logic of INTrackPageHandle, which sends each
 * event under the id leavepage.
 */
package com.youzan.i18n.mobile.plugin.handler

import android.content.Context

/**
 * 埋点之离开一个页面事件
 * params:
 *  pageName        目前离开的页面 name
 *  parameters      事件携带的扩展信息
 */
class INTrackPageEndHandler(context: Context) : INTrackPageHandle(context) {

    override fun getMethodName(): String {
        return "trackPageEnd"
    }

    override fun getEventId(): String {
        return "leavepage"
    }

}
