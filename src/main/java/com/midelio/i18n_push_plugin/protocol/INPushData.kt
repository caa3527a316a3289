/*
 * Nullable fields of one push message, made Parcelable so it can be placed in a Bundle or Intent
 * extra.
 */
package com.midelio.i18n_push_plugin.protocol

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class INPushData(
    var title: String?,
    var params: String?,
    var uri: String?,
    var content: String?,
    var uniqueId: String?
) : Parcelable
