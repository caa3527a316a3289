/*
 * Signals a connection's init timeout; the message is the connection's string form followed by
 * "init timeout".
 */
package com.youzan.mobile.push.exception

import androidx.annotation.Keep
import com.youzan.mobile.push.connection.PushConnection

@Keep
class PushTimeoutException constructor(whichConnection: PushConnection?) : Exception("$whichConnection init timeout") {

}
