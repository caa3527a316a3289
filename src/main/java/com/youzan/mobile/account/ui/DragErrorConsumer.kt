/*
 * Handles a failed captcha drag check for the CaptchaFragment reached through the DragListener. A
 * SlideCaptchaNetworkException shows the slider's error state and waits for the user to tap retry.
 * Any other error shows the tip text, toasts its message while the activity is alive, and reloads
 * with a new token.
 */
package com.youzan.mobile.account.ui

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.youzan.mobile.account.error.SlideCaptchaNetworkException
import io.reactivex.functions.Consumer

class DragErrorConsumer(dragListener: DragListener) : Consumer<Throwable> {
    private val fragment: CaptchaFragment = dragListener.fragment

    override fun accept(t: Throwable) {
        if (t is SlideCaptchaNetworkException) {
            fragment.captchaCallback?.sliderCaptchaError()
            fragment.slideSquareFragment.makeError(fragment::whenErrorRetryClicked)
        } else {
            fragment.slideSquareFragment.setTipsText("验证失败")
            if (fragment.activity != null && !fragment.activity!!.isFinishing) {
                Toast.makeText(fragment.activity, t.message, Toast.LENGTH_LONG).show()
            }
            // The main looper runs this reload on the UI thread after 500 ms, whatever thread
            // accept ran on.
            Handler(Looper.getMainLooper()).postDelayed(
                object : Runnable {
                    override fun run() {
                        fragment.retryTimes += 1
                        fragment.initCaptcha(true)
                    }
                },
                500
            )
        }
    }
}
