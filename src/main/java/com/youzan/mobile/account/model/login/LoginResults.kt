/*
 * Gson models of the new account service's responses. Every constructor parameter has a default,
 * so a JSON member that is absent still gives an empty string, a zero or an empty object instead
 * of null. Each login and register result exposes carmen(), which reaches the gateway tokens
 * wherever its payload nests them.
 */
package com.youzan.mobile.account.model.login

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Gateway tokens a login hands back.
 */
@Keep
data class CarmenToken(
    @SerializedName("accessToken") val accessToken: String = "",
    @SerializedName("expiresIn") val expiresIn: Long = 0,
    @SerializedName("refreshToken") val refreshToken: String = ""
)

@Keep
data class SessionData(
    @SerializedName("sessionId") val sessionId: String = "",
    @SerializedName("carmen") val carmen: CarmenToken = CarmenToken()
)

@Keep
class LoginResult(
    @SerializedName("data") val data: SessionData = SessionData(),
    @SerializedName("passwordError") val isPasswordError: Boolean = false
) : BaseAccountResult() {
    fun carmen() = data.carmen

    fun passwordError() = isPasswordError
}

@Keep
class OneKeyLoginResult(@SerializedName("data") val data: SessionData = SessionData()) : BaseAccountResult() {
    fun carmen() = data.carmen
}

@Keep
class RegisterResult(@SerializedName("data") val data: SessionData = SessionData()) : BaseAccountResult() {
    fun carmen() = data.carmen
}

@Keep
data class ThirdLoginData(
    @SerializedName("userSession") val userSession: SessionData = SessionData(),
    @SerializedName("carmen") val carmen: CarmenToken = CarmenToken()
)

@Keep
class ThirdLoginResult(@SerializedName("data") val data: ThirdLoginData = ThirdLoginData()) : BaseAccountResult() {
    /**
     * Here the tokens are read directly from data.carmen, not from data.userSession, which has its
     * own CarmenToken with a default value.
     */
    fun carmen() = data.carmen
}

@Keep
class ChangePasswordResult : BaseAccountResult()

@Keep
class SecurityCertResult : BaseAccountResult()
