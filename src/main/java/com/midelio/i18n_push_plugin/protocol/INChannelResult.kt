/*
 * Holds a status code, optional message and raw payload for channel replies; the companion
 * factories take their codes from INConstants.
 */
package com.midelio.i18n_push_plugin.protocol

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

@Keep
@Parcelize
data class INChannelResult(
    var code: Int,
    var msg: String? = null,
    var data: @RawValue Any? = null
) : Parcelable {
    companion object {
        private fun create(code: Int, msg: String?) = INChannelResult(code, msg)

        fun success(data: Any? = null, msg: String? = null) =
            INChannelResult(INConstants.CODE_SUCCESS, msg, data)

        /**
         * Yields code -3330 with a fixed message; the event channel sends it as an error when a
         * listen argument is not a String.
         */
        fun argumentInvalid() =
            create(INConstants.CODE_ERROR_ARGUMENT, "Invalid arguments")

    }
}
