/*
 * Handles the boolean result of a captcha drag check for the CaptchaFragment reached through the
 * DragListener. Either outcome updates the slider at once, then acts after 500 ms on the main
 * thread. True emits and completes the result observable and dismisses the dialog; false counts a
 * retry and reloads with a new token.
 */
package com.youzan.mobile.account.ui

import android.os.Handler
import android.os.Looper
import com.youzan.mobile.account.error.safelyOnComplete
import com.youzan.mobile.account.error.safelyOnNext
import com.youzan.mobile.account.utils.tryVerbosely
import io.reactivex.functions.Consumer

class DragResultConsumer(dragListener: DragListener) : Consumer<Boolean> {
    private val fragment: CaptchaFragment = dragListener.fragment

    override fun accept(t: Boolean) {
        if (t) {
            fragment.slideSquareFragment.makeSuccess()
            fragment.captchaCallback?.sliderCaptchaSuccess()
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    fragment.resultEmitter.safelyOnNext(true)
                    fragment.resultEmitter.safelyOnComplete()
                    // Set before dismissing, so the onDismiss this triggers sees success and does
                    // not fail the emitter with the cancel exception.
                    fragment.verficationSuccess = true
                    tryVerbosely {
                        // Dismisses only while the fragment is still shown and its manager is
                        // alive. The state-loss variant avoids an exception if the state was
                        // already saved.
                        if (fragment.isVisible && fragment.fragmentManager?.isDestroyed != true) {
                            fragment.dismissAllowingStateLoss()
                        }
                    }
                },
                500
            )
        } else {
            fragment.slideSquareFragment.setTipsText("验证失败")
            fragment.slideSquareFragment.makeFail()
            fragment.captchaCallback?.sliderCaptchaFailed()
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
