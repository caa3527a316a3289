/*
 * Builds the exception message from the request URL and HTTP status. It keeps the status code,
 * reason text, request and response for callers to read back.
 */
package com.youzan.mobile.remote.exception

import okhttp3.Request

import retrofit2.Response

// HTTP error that keeps the failed request and its response
open class BifrostHttpException(request: Request?, response: Response<*>?) : BifrostException(buildMessage(request, response)) {
  companion object {
    /**
     * Throws NullPointerException if either argument is null, checking response first, so
     * construction fails before any field is set. Example: status 404 "Not Found" for URL u gives
     * "u request failed, HTTP 404 Not Found".
     */
    private fun buildMessage(request: Request?, response: Response<*>?): String {
      if (response == null) {
        throw NullPointerException("response == null")
      }
      if (request == null) {
        throw NullPointerException("request == null")
      }
      return "${request.url().toString()} request failed, HTTP ${response.code()} ${response.message()}"
    }
  }

  private val code = response!!.code()

  private val httpMessage = response!!.message()

  /**
   * Transient, so Java serialization skips the request and response while code and message are
   * kept.
   */
  @Transient
  private val response: Response<*>? = response

  @Transient
  private val request: Request? = request

  fun code(): Int {
    return code
  }

  fun message(): String {
    return httpMessage
  }

  fun request(): Request? {
    return request
  }

  fun response(): Response<*>? {
    return response
  }
}
