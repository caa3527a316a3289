/*
 * Adds nothing to BaseAccountException, so callers can catch it on its own.
 */
package com.youzan.mobile.account.error

class ChangePasswordErrorException(code: Int, message: String) : BaseAccountException(code, message)
