/*
 * Checks PasswordChecker.check: a too-short password or one of a single kind fails with the
 * matching toast, and the three-argument form also rejects characters outside the allowed set.
 */
package com.youzan.mobile.account

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PasswordCheckerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun passwordNeedsEightToTwentyCharactersOfTwoKinds() {
        assertFalse(PasswordChecker.check(app, "Ab1"))
        assertEquals(app.getString(R.string.zanaccount_password_length_invalid), ShadowToast.getTextOfLatestToast())
        // Ten lowercase letters pass the length check, so the format toast shows that one kind of
        // character isn't enough.
        assertFalse(PasswordChecker.check(app, "abcdefghij"))
        assertEquals(app.getString(R.string.zanaccount_password_format_invalid), ShadowToast.getTextOfLatestToast())
        // A character outside the allowed set fails the format whatever else it holds.
        assertFalse(PasswordChecker.check(app, "abcd1234é", false))
        assertTrue(PasswordChecker.check(app, "abcd1234", false))
        // Upper-case letters with symbols count as two kinds as well.
        assertTrue(PasswordChecker.check(app, "ABCD!@#$", false))
    }
}
