/*
 * Parcelable tracking event that carries an id, a name, string key-value parameters and a page
 * type, all of them nullable.
 */
package com.youzan.i18n.mobile.plugin.protocol

import android.os.Parcelable
import androidx.annotation.Keep
import java.util.HashMap
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class INTrackEventParam(
    var eventId: String? = null,  // 事件ID
    var eventName: String? = null,  // 事件名称
    var parameter: HashMap<String, String>? = null,  // 上报kv
    var pageType: String? = null,  // 埋点上报页面名
) : Parcelable {
    /**
     * Only eventId and eventName are required, so a null parameter map or pageType still returns
     * false.
     */
    fun checkHasNullParam(): Boolean{
        return eventId == null || eventName == null
    }
}
