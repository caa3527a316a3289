/*
 * Renders PaymentMethodUI into a ComposeView inside a Robolectric activity, then measures it and
 * taps its centre to check its size and whether the click callback runs.
 */
package com.stripe.android.paymentsheet

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PaymentMethodUITest {

    /**
     * The view is wrap_content, so its measured size is the composable's own size. The click count
     * lives in an IntArray so the lambda can change it. Idling the main looper runs composition
     * and layout before returning.
     */
    private fun tile(enabled: Boolean): Pair<ComposeView, IntArray> {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val clicks = intArrayOf(0)
        val view = ComposeView(activity).apply {
            setContent {
                PaymentMethodUI(100.dp, com.youzan.i18n.shop.R.drawable.arrow_back, "Card", true, enabled) { clicks[0]++ }
            }
        }
        activity.setContentView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        shadowOf(Looper.getMainLooper()).idle()
        return view to clicks
    }

    private fun ComposeView.tap() {
        val time = SystemClock.uptimeMillis()
        val x = width / 2f
        val y = height / 2f
        // A down and an up at the same point 50 ms apart form a tap, and the looper is idled so
        // the click is handled before the count is read.
        dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun tileIsSixtyDpHighAndReportsATapOnlyWhenEnabled() {
        val (enabled, clicks) = tile(true)
        val density = enabled.resources.displayMetrics.density
        // Sizes are compared in pixels: at density 1 that is 60 high by 100 wide, with the width
        // coming from the 100.dp argument.
        assertEquals((60 * density).toInt(), enabled.height)
        assertEquals((100 * density).toInt(), enabled.width)
        enabled.tap()
        assertEquals(1, clicks[0])

        val (disabled, none) = tile(false)
        // With enabled false, the same tap leaves this tile's own counter at 0.
        disabled.tap()
        assertEquals(0, none[0])
    }
}
