/*
 * RuntimeException with an integer code, defaulting to "Internal Error" and a new Throwable cause.
 */
package com.youzan.mobile.zanim

class MessageException(
        val code: Int,
        message: String = "Internal Error",
        cause: Throwable = Throwable()) : RuntimeException(message, cause)
