/*
 * Pairs an event name with its payload; it is turned into JSON before reaching an event sink.
 */
package com.midelio.i18n_push_plugin.protocol

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

@Keep
@Parcelize
data class INEventResult(var event: String, var data: @RawValue Any? = null) : Parcelable
