/*
 * Parcelable error result that holds a code, an optional message and an arbitrary data value, with
 * a companion factory for the argument-error case.
 */
package com.i18n.mobile.track.plugin.protocol

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

@Keep
@Parcelize
data class TrackError(
    var code: String,
    var msg: String? = null,
    var data: @RawValue Any? = null
) : Parcelable {

    companion object {

        /**
         * 参数错误返回
         */
        fun paramError(message: String? = "Invalid arguments"): TrackError {
            // Always uses the same fixed code and leaves data null. An explicit null message
            // replaces the default text.
            return TrackError(
                "-909099",
                message
            )
        }
    }

}
