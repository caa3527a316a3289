/*
 * Declares a hook that takes a request body string and returns its replacement.
 */
package com.youzan.mobile.remote.bifrost

/**
 * 对请求参数处理
 */
interface BifrostRequestBodyHandler {
  fun handle(body: String): String
}
