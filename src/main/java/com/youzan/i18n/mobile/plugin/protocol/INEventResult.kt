/*
 * Pairs an event name with an untyped payload so both can be passed as one Parcelable.
 */
package com.youzan.i18n.mobile.plugin.protocol

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

@Keep
@Parcelize
data class INEventResult(
    // 事件名
    var event: String,
    var data: @RawValue Any? = null
) : Parcelable
