/*
 * Holds an access token that Gson reads from the JSON field access_token.
 */
package com.youzan.mobile.token.model

import com.google.gson.annotations.SerializedName

data class TokenModel(
        @SerializedName("access_token")
        var accessToken: String? = null
)
