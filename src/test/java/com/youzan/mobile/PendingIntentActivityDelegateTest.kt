/*
 * Wraps a view intent with toPushRecordedPendingIntent for message id m9, then builds
 * PendingIntentActivityDelegate from the intent that PendingIntent holds, as a tap on the
 * notification would. The delegate is expected to post a click status for m9 to the push gateway,
 * start the wrapped intent with its data unchanged and finish itself.
 */
package com.youzan.mobile

import android.content.Intent
import android.net.Uri
import com.youzan.mobile.push.TestGateway
import com.youzan.mobile.push.awaitPath
import com.youzan.mobile.push.resetPush
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PendingIntentActivityDelegateTest {
    @Test
    fun aTapOnTheRecordedIntentReportsTheClickAndOpensTheRealIntent() {
        val app = RuntimeEnvironment.getApplication()
        val gateway = TestGateway.start()
        resetPush(app)
        val real = Intent(Intent.ACTION_VIEW, Uri.parse("shop://order/1"))
        val tap = shadowOf(real.toPushRecordedPendingIntent(app, "m9")).savedIntent

        val delegate = Robolectric.buildActivity(PendingIntentActivityDelegate::class.java, tap).create().get()
        assertEquals("uid=m9&status=5", gateway.awaitPath("youzan.pns.record.status").body.readUtf8())
        assertEquals("shop://order/1", shadowOf(app).nextStartedActivity.dataString)
        assertTrue(delegate.isFinishing)
        TestGateway.stop()
    }
}
