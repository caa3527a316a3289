/*
 * Validates a password's length and character mix, optionally showing a long Toast for the first
 * rule that fails, and returns whether it passed.
 */
package com.youzan.mobile.account

import android.content.Context
import android.widget.Toast

/**
 * 校验密码
 */

object PasswordChecker {

    /**
     * Whole string must be 8 to 20 characters, each a digit, ASCII letter, space or listed symbol.
     */
    private val limitRegex = Regex("[0-9A-Za-z~`!@#\$%^&*()\\-_+ =<>,.?/:;\"'|\\{}\\[\\]]{8,20}")

    /**
     * Four character classes: uppercase, lowercase, digit, symbol.
     */
    private val regexs = arrayOf(
            Regex("[A-Z]"),
            Regex("[a-z]"),
            Regex("[0-9]"),
            Regex("[~`!@#\$%^&*()\\-_+ =<>,.?/:;\"'|\\{}\\[\\]]")
    )

    @JvmStatic
    fun check(context: Context?, password: String?, toastEnable: Boolean = true): Boolean {
        if (password == null || password.length < 8 || password.length > 20) {
            if (toastEnable)
                Toast.makeText(context, R.string.zanaccount_password_length_invalid, Toast.LENGTH_LONG).show()
            return false
        }

        // Stays 0 when any character falls outside limitRegex, so such passwords fail as format
        // errors; "abcd1234" hits lowercase and digit, 2, passes; "abcdefgh" counts 1, fails.
        var regexResult = 0
        if (limitRegex.matches(password)) {
            for (re in regexs) {
                if (re.containsMatchIn(password)) {
                    regexResult++
                }
            }
        }
        if (regexResult < 2) {
            if (toastEnable)
                Toast.makeText(context, R.string.zanaccount_password_format_invalid, Toast.LENGTH_LONG).show()
            return false //密码格式不对
        }
        return true
    }
}
