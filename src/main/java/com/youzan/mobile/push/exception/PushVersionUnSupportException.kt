/*
 * Error for an unsupported push service version; @Keep preserves it under shrinking.
 */
package com.youzan.mobile.push.exception

import androidx.annotation.Keep

@Keep
class PushVersionUnSupportException : Exception("push service version is not supported")
