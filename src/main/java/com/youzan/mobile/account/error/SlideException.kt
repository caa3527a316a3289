/*
 * Open exception that carries only a message, with no code, unlike BaseAccountException.
 */
package com.youzan.mobile.account.error

open class SlideException(message: String) : Exception(message)
