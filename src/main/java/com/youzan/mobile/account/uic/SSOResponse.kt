package com.youzan.mobile.account.uic

/**
 * Envelope of the SSO replies: the same one the token library reads.
 */
typealias SSOResponse<T> = com.youzan.mobile.token.model.SsoResponse<T>
