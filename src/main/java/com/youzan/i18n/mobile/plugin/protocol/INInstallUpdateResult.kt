/*
 * Carries a required status code and an optional message as a Parcelable, like INChannelResult but
 * with no payload.
 */
package com.youzan.i18n.mobile.plugin.protocol

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class INInstallUpdateResult(
        var code: Int,
        var msg: String? = null
) : Parcelable
