/*
 * Logs every error it receives. For a gateway exception with code 4201, 4202, 4203, 4205 or 4206,
 * it also sends a local broadcast with the login action. That broadcast carries the exception's
 * error message under both the message extra and the detail extra. Any other throwable or code is
 * only logged. The broadcast manager is taken once from the given context when the handler is
 * built and reused for each error.
 */
package com.youzan.mobile.remote.bifrost

import android.content.Context
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.youzan.mobile.remote.ZanRemoteLog
import com.youzan.mobile.remote.exception.BifrostGatewayException

// global error handling: login-related gateway error codes broadcast a login action
open class DefaultBifrostErrorHandler(context: Context) : BifrostErrorHandler {
  private val loginAction = "com.qima.account.action.LOGIN"
  private val messageExtraKey = "extra_message"
  private val detailExtraKey = "extra_detail"

  private val loginErrorCode4201 = 4201
  private val loginErrorCode4202 = 4202
  private val loginErrorCode4203 = 4203
  private val loginErrorCode4205 = 4205
  private val loginErrorCode4206 = 4206

  private var broadcastManager = LocalBroadcastManager.getInstance(context)

  override fun whenError(throwable: Throwable) {
    ZanRemoteLog.logE("DefaultBifrostErrorHandler\$whenError", throwable)

    // Only gateway exceptions carry an error code, so other throwables stop after logging.
    if (throwable is BifrostGatewayException) {
      when(throwable.errorCode) {
        loginErrorCode4201,
        loginErrorCode4202,
        loginErrorCode4203,
        loginErrorCode4205,
        loginErrorCode4206 -> {
          ZanRemoteLog.logE("DefaultBifrostErrorHandler error with code ${throwable.errorCode}, try login", throwable)
          val intent = Intent(loginAction)
          intent.putExtra(messageExtraKey, throwable.errorMessage)
          intent.putExtra(detailExtraKey, throwable.errorMessage)
          broadcastManager.sendBroadcast(intent)
        }

        else -> {
          // do nothing
        }
      }
    }
  }

}
