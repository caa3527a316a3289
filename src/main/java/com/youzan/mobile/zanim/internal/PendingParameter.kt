package com.youzan.mobile.zanim.internal

import android.os.Bundle

/**
 * A message for CoreService that waits until the service is bound or the session is authenticated.
 */
internal class PendingParameter(val what: Int, val reqId: String, val needAuth: Boolean, val args: Bundle?)
