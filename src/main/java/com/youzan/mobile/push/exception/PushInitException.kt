/*
 * Error for push setup that still fails after all retries; @Keep preserves it under shrinking.
 */
package com.youzan.mobile.push.exception

import androidx.annotation.Keep

@Keep
class PushInitException : Exception("push init failed after all retries")
