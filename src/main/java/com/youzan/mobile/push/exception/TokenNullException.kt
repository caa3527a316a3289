/*
 * Error for a push token that is null or empty; @Keep preserves it under shrinking.
 */
package com.youzan.mobile.push.exception

import androidx.annotation.Keep

@Keep
class TokenNullException : Exception("push token is null or empty")
