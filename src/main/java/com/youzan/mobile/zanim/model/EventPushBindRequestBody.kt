/*
 * Gson request body pairing a required biz_type with an optional list of event_types.
 */
package com.youzan.mobile.zanim.model

import com.google.gson.annotations.SerializedName

data class EventPushBindRequestBody(
        @SerializedName("biz_type")
        val bizType: String,

        @SerializedName("event_types")
        val eventTypes: List<String>?
)
