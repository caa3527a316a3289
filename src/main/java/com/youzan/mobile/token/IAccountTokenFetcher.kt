/*
 * Supplies the account token; TokenManager falls back to SSO fetching whenever this returns null.
 */
package com.youzan.mobile.token

import com.youzan.mobile.token.model.TokenModel

interface IAccountTokenFetcher {
    fun getToken(): TokenModel?
}
