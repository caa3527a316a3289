/*
 * Taps a button guarded by BehaviorTouchListener in a Robolectric activity, against a dispatcher
 * that answers the captcha, image and SMS paths by URL. The tap gets a behavior token, then posts
 * a click check. When the check passes, the SMSAction sends the code. When it fails, a
 * slide-puzzle dialog loads two images, and a drag posts a check of type 1 before the code is
 * sent. The callbacks record each step in events, so the tests assert the whole order.
 */
package com.youzan.mobile.account.behavior

import android.view.MotionEvent
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.squareup.picasso.PicassoProvider
import com.youzan.mobile.account.AccountServerTest
import com.youzan.mobile.account.R
import com.youzan.mobile.account.model.login.BaseAccountResult
import com.youzan.mobile.account.ui.CaptchaCallback
import com.youzan.mobile.account.ui.DraggableRelativeLayout
import com.youzan.mobile.zandeviceinfo.ZanDeviceInfoManager
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import java.util.concurrent.CopyOnWriteArrayList

class BehaviorTouchListenerTest : AccountServerTest() {
    private lateinit var activity: FragmentActivity
    /**
     * Filled by callbacks in the order they fire and read only after idleUntil sees the final
     * step.
     */
    private val events = mutableListOf<String>()
    /**
     * Written on the server's dispatcher thread and read by the test thread, hence a copy-on-write
     * list.
     */
    private val checks = CopyOnWriteArrayList<Map<String, String>>()
    /**
     * Only click checks, captchaType 2, read this; slide checks always pass.
     */
    private var clickPasses = true
    private val paths = CopyOnWriteArrayList<String>()

    private val callback = object : BehaviorCallback<BaseAccountResult> {
        override fun onStartAction() {}
        override fun onEndAction() {}
        override fun onStartVerify() {}
        override fun onEndVerify() {}
        override fun onSucceed(result: BaseAccountResult) { events.add("sms sent") }
        override fun onFailed(code: Int, throwable: Throwable) { events.add("failed $code ${throwable.message}") }
    }

    private val captchaCallback = object : CaptchaCallback {
        override fun checkClickSuccess() { events.add("click passed") }
        override fun checkClickFailed() { events.add("click failed") }
        override fun captchaImageLoadSuccess() { events.add("puzzle shown") }
        override fun sliderCaptchaSuccess() { events.add("slide passed") }
        override fun sliderCaptchaFailed() { events.add("slide failed") }
        override fun sliderCaptchaError() { events.add("slide error") }
    }

    @Before
    fun startHost() {
        // The sensors BehaviorTouchListener starts need the device-info context of the host app.
        ZanDeviceInfoManager::class.java.getDeclaredField("appContext").apply { isAccessible = true }.set(null, app)
        // Android starts the manifest's PicassoProvider with the app; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.youzan.i18n.shop.com.squareup.picasso")
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Any decodable image serves for both puzzle pieces; the buffer is cloned for each reply
        // because sending a body consumes it.
        val image = Buffer().readFrom(app.resources.openRawResource(R.drawable.zanaccount_net_error))
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Query strings are dropped so the paths match whatever parameters the client
                // adds.
                val path = request.path.substringBefore('?')
                paths.add(path)
                return when (path) {
                    "/api/captcha/get-behavior-token.json" ->
                        MockResponse().setBody("""{"code":0,"data":"ticket-1"}""").addHeader("Set-Cookie", "captcha_session=c1; Path=/")
                    "/api/captcha/check-behavior-captcha-data.json" -> {
                        // The Cookie header is folded into the recorded fields, so tests check it
                        // alongside the form fields.
                        val fields = request.fields() + ("cookie" to (request.getHeader("Cookie") ?: ""))
                        checks.add(fields)
                        val passed = if (fields["captchaType"] == "2") clickPasses else true
                        MockResponse().setBody("""{"code":0,"data":{"success":$passed}}""")
                    }
                    "/api/captcha/get-behavior-captcha-data.json" -> MockResponse().setBody(
                        """{"code":0,"data":{"bigUrl":"${server.url("/big.png")}","smallUrl":"${server.url("/small.png")}","cy":100}}""")
                    "/big.png", "/small.png" -> MockResponse().setBody(image.clone())
                    "/native-app/api/login/native/send-sms.json" -> MockResponse().setBody("""{"code":0}""")
                    else -> MockResponse().setResponseCode(404)
                }
            }
        })
    }

    /** A tap on the host's "send code" button, guarded by the listener. */
    private fun tapSendCode() {
        // A new button for each tap, attached as the content view so touch events reach it.
        val button = Button(activity)
        activity.setContentView(button)
        button.setOnTouchListener(BehaviorTouchListener(SMSAction(Form(activity = activity), callback), captchaCallback))
        // A down and an up at the same point, 80 ms apart, make one tap.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        button.dispatchTouchEvent(MotionEvent.obtain(0, 80, MotionEvent.ACTION_UP, 10f, 10f, 0))
    }

    @Test
    fun passedClickCheckLetsTheActionRun() {
        tapSendCode()
        idleUntil { events.isNotEmpty() && events.last() == "sms sent" }
        assertEquals(listOf("click passed", "sms sent"), events)
        // The token from the get-behavior-token reply is posted with the click check, which ran
        // exactly once.
        assertEquals("ticket-1", checks.single()["token"])
        // The passport session cookie of the token reply goes back with the check.
        assertEquals("captcha_session=c1", checks.single()["cookie"])
    }

    @Test
    fun failedClickCheckFallsBackToTheSlidePuzzle() {
        clickPasses = false
        tapSendCode()
        // Waits for the dialog either to show the puzzle or to report an error before reaching
        // into it.
        idleUntil { "puzzle shown" in events || "slide error" in events }
        val dialog = (activity.supportFragmentManager.findFragmentByTag("CaptchaFragment") as DialogFragment).dialog!!
        val square = dialog.findViewById<DraggableRelativeLayout>(R.id.square)
        // A drag from x 5 to x 60 moves the slider 55 pixels; the dispatcher passes any slide
        // check, so only the order of events matters here.
        square.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        square.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 60f, 5f, 0))
        square.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 60f, 5f, 0))
        idleUntil { events.isNotEmpty() && events.last() == "sms sent" }
        assertEquals(listOf("click failed", "puzzle shown", "slide passed", "sms sent"), events)
        // Both puzzle images were downloaded from the test server.
        assertTrue(paths.containsAll(listOf("/big.png", "/small.png")))
        assertEquals("1", checks.last()["captchaType"])
        // Once the slide passes, the captcha dialog is gone.
        assertTrue(activity.supportFragmentManager.findFragmentByTag("CaptchaFragment") == null)
    }
}
