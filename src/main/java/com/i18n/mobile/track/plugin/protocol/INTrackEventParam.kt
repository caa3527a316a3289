/*
 * Parcelable data class that carries one tracking event: its id, a map of string parameters and a
 * page type.
 */
package com.i18n.mobile.track.plugin.protocol

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.parcelize.Parcelize

import java.util.HashMap

@Keep
@Parcelize
data class INTrackEventParam(
    var eventId: String?,
    var parameter: HashMap<String, String>?,
    var pageType: String?
) : Parcelable {

    /**
     * Only eventId is checked, so a null parameter map or pageType still returns false.
     */
    fun checkHasNullParam(): Boolean {
        return this.eventId == null
    }
}
