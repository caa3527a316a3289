/*
 * Turns one touch gesture on a view into behavior data and sends it for verification before the
 * action's real work runs. ACTION_DOWN stores the start point and starts the gyroscope and
 * accelerometer feeds, whose inner listeners append samples to two shared lists. ACTION_UP or
 * ACTION_CANCEL stops both feeds and builds the touch pair, click area and page exposure time. It
 * then passes copies of the lists to checkBehavior and clears them. checkBehavior either calls the
 * action's onCheckSuccess directly or chains token fetch, server check and a sliding captcha
 * fallback. It needs presenter, which onTouch sets on the first touch.
 */
package com.youzan.mobile.account.behavior

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders

import com.youzan.mobile.account.error.safelyOnComplete
import com.youzan.mobile.account.error.safelyOnError
import com.youzan.mobile.account.error.safelyOnNext
import com.youzan.mobile.account.model.login.BehaviorTouchEvent
import com.youzan.mobile.account.model.login.BehaviorVerificationData
import com.youzan.mobile.account.model.login.ClickAreaData
import com.youzan.mobile.account.model.login.GetPageExposureTime
import com.youzan.mobile.account.model.login.GyroscopeTrack
import com.youzan.mobile.account.model.login.SpeedTrack
import com.youzan.mobile.account.model.login.Touch
import com.youzan.mobile.account.model.login.TouchData
import com.youzan.mobile.account.ui.BehaviorPresenter
import com.youzan.mobile.account.ui.CaptchaCallback
import com.youzan.mobile.account.ui.CaptchaFragment
import com.youzan.mobile.zandeviceinfo.ZanDeviceInfoManager
import com.youzan.mobile.zandeviceinfo.api.OnAccelerometerChangeListener
import com.youzan.mobile.zandeviceinfo.api.OnGyroscopeChangeListener

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.lang.ref.WeakReference

class BehaviorTouchListener @JvmOverloads constructor(
    private val behaviorAction: BehaviorAction,
    private val captchaCallback: CaptchaCallback? = null
) : View.OnTouchListener {

    val TAG = BehaviorTouchListener::class.java.simpleName

    /**
     * Held weakly, so every use first checks get() for null and gives up (false) when the activity
     * is gone.
     */
    private val hostActivity: WeakReference<FragmentActivity?>
    private val gyroscopeChangeListener = GyroscopeChangeListener()
    private val accelerometerChangeListener = AccelerometerChangeListener()
    /**
     * Set on ACTION_DOWN; an UP or CANCEL that arrives while it is null returns false and sends
     * nothing.
     */
    private var actionDown: BehaviorTouchEvent? = null
    private val behaviorSource: BehaviorSource
    private lateinit var presenter: BehaviorPresenter
    /**
     * Time of the last checkBehavior call, throttled or not, in epoch milliseconds.
     */
    private var lastCheckBehaviorTime = 0L
    /**
     * Taken when the listener is built, so exposure time runs from construction to each ACTION_UP,
     * not from the page's own start.
     */
    private val pageExposureStart = System.currentTimeMillis()
    /**
     * Filled by the sensor listeners only between DOWN and UP/CANCEL, then copied into the request
     * and cleared.
     */
    private val speedTrack = mutableListOf<SpeedTrack>()
    private val gyroscopeTrack = mutableListOf<GyroscopeTrack>()

    init {
        // behaviorSource is read once here, so later changes to behaviorAction.behaviorSource are
        // not seen.
        behaviorSource = behaviorAction.behaviorSource
        hostActivity = WeakReference(behaviorSource.getHostActivity())
    }

    inner class AccelerometerChangeListener : OnAccelerometerChangeListener {
        override fun onAccelerometerChanged(x: Float, y: Float, z: Float, timestamp: Long) {
            speedTrack.add(SpeedTrack(x, y, z, timestamp))
        }
    }

    inner class GyroscopeChangeListener : OnGyroscopeChangeListener {
        override fun onGyroscopeChanged(x: Float, y: Float, z: Float, timestamp: Long) {
            gyroscopeTrack.add(GyroscopeTrack(x, y, z, timestamp))
        }

    }

    /**
     * Server-side check of the collected data; a false result leads to the sliding captcha in
     * checkBehavior.
     */
    private fun checkSession(data: BehaviorVerificationData): Observable<Boolean> {
        return presenter.checkBehaviorData(
            bizType = behaviorSource.bizType(),
            data = data,
            callback = captchaCallback
        )
    }

    /// 检查滑动 Captcha
    private fun checkSessionWithSlidingCaptcha(): Observable<Boolean> {
        // Emitting false rather than showing a captcha makes the next step in checkBehavior throw
        // and report failure.
        if (hostActivity.get() == null) {
            return Observable.just(false)
        }

        // The fragment is only created and shown on subscribe; true emits true and completes,
        // false or an error ends the stream with an error.
        return Observable.create<Boolean> { slideCheckEmitter ->
            val captchaFragment = CaptchaFragment.getInstance(behaviorSource.phone(), behaviorSource.bizType())
            captchaFragment.show(hostActivity.get()!!.supportFragmentManager, "CaptchaFragment")
            captchaFragment.captchaCallback = captchaCallback
            captchaFragment.observable().subscribe(Consumer {
                if (it) {
                    slideCheckEmitter.safelyOnNext(true)
                    slideCheckEmitter.safelyOnComplete()
                } else {
                    slideCheckEmitter.safelyOnError(RuntimeException("验证码验证失败"))
                }
            }, Consumer {
                it.printStackTrace()
                slideCheckEmitter.safelyOnError(it)
            })
        }
    }

    @SuppressLint("CheckResult")
    fun checkBehavior(data: BehaviorVerificationData) {

        // Calls less than 1000 ms after the previous one are dropped but still move the timestamp,
        // e.g. calls at 0, 600 and 1200 ms run only the first.
        if (System.currentTimeMillis() - lastCheckBehaviorTime < 1000) {
            lastCheckBehaviorTime = System.currentTimeMillis()
            return
        }
        lastCheckBehaviorTime = System.currentTimeMillis()
        // Actions that turn the check off skip token, server check and captcha, and go straight to
        // their success work.
        if (!behaviorAction.behaviorCheckEnable()) {
            behaviorAction.onCheckSuccess(presenter)
        } else {
            // Set from onNext so the success work can run in doFinally, after onEndVerify.
            var isSuccess = false
            // Order matters: the token must be fetched before checkSession, and the captcha only
            // runs when the server check returns false.
            presenter.getToken(behaviorSource.bizType())
                .flatMap {
                    checkSession(data)
                }
                .flatMap {
                    if (it) {
                        Observable.just(true)
                    } else {
                        checkSessionWithSlidingCaptcha()
                    }
                }
                .flatMap {
                    // Turns a false captcha result into an error, so onCheckFailed is the only
                    // path for any failure.
                    if (!it) {
                        throw RuntimeException("滑动验证码验证失败")
                    }
                    Observable.just(true)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    Log.d(TAG, "onStartVerify")
                    behaviorAction.behaviorCallback.onStartVerify()
                }
                .doFinally {
                    Log.d(TAG, "onEndVerify")
                    behaviorAction.behaviorCallback.onEndVerify()
                    if (isSuccess) {
                        behaviorAction.onCheckSuccess(presenter)
                    }
                }
                .subscribe(Consumer {
                    isSuccess = it
                }, Consumer<Throwable> {
                    Log.e(TAG, "check behavior get token error")
                    it.printStackTrace()
                    behaviorAction.onCheckFailed(it)
                })
        }
    }

    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        // Returning false lets the view handle the event itself.
        if (view == null || event == null || hostActivity.get() == null) {
            return false
        }

        // The presenter is scoped to the host activity through ViewModelProviders, so all
        // listeners on that activity share one instance.
        if (!::presenter.isInitialized) {
            presenter =
                ViewModelProviders.of(
                    hostActivity.get()!!,
                    BehaviorPresenter.create(hostActivity.get()!!.application)
                )
                    .get(
                        BehaviorPresenter::class.java
                    )
        }

        return when (event.action) {
            // Returning true keeps the view receiving the rest of the gesture, including the UP
            // this logic needs.
            MotionEvent.ACTION_DOWN -> {
                actionDown = BehaviorTouchEvent(
                    listOf(Touch(event.rawX.toDouble(), event.rawY.toDouble(), 1.0f)),
                    System.currentTimeMillis()
                )
                ZanDeviceInfoManager.startFetchGyroscope(gyroscopeChangeListener)
                ZanDeviceInfoManager.startFetchAccelerometer(accelerometerChangeListener)
                true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (actionDown == null) {
                    return false
                }
                //取消采集手机动态信息
                ZanDeviceInfoManager.stopFetchAccelerometer()
                ZanDeviceInfoManager.stopFetchGyroscope()

                // When the source says no check is possible, the gesture is discarded and the
                // state reset so the next DOWN starts clean.
                if (!behaviorSource.checkEnable()) {
                    Log.e(TAG, "check enable false")
                    actionDown = null
                    speedTrack.clear()
                    gyroscopeTrack.clear()
                    return false
                }

                // Start and end points use raw screen coordinates with a fixed pressure of 1.0.
                val touchEvent = TouchData(
                    actionDown ?: BehaviorTouchEvent(),
                    BehaviorTouchEvent(
                        listOf(Touch(event.rawX.toDouble(), event.rawY.toDouble(), 1.0f)),
                        System.currentTimeMillis()
                    )
                )
                val exposureTime = GetPageExposureTime(pageExposureStart, System.currentTimeMillis())
                val windowManager = view.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                // Screen size is used to compute the gaps between the view and the right and
                // bottom screen edges.
                val rightWidth = windowManager.defaultDisplay.width
                val rightHeight = windowManager.defaultDisplay.height
                // Fields are the view's left, top, width, height, then gaps to top, right, bottom
                // and left edges. For example, with rawX 300, x 50, screen width 1080 and view
                // width 200, left is 250 and right is 1080 - 300 - 150 = 630.
                val clickAreaData = ClickAreaData(
                    (event.rawX - event.x).toInt(),
                    (event.rawY - event.y).toInt(),
                    view.width,
                    view.height,
                    (event.rawY - event.y).toInt(),
                    (rightWidth - event.rawX - (view.measuredWidth - event.x)).toInt(),
                    (rightHeight - event.rawY - (view.measuredHeight - event.y)).toInt(),
                    (event.rawX - event.x).toInt()
                )
                // Copies are passed because both lists are cleared right after this call.
                checkBehavior(BehaviorVerificationData(
                    touchEvent,
                    gyroscopeTrack.toMutableList(),
                    speedTrack.toMutableList(),
                    listOf(clickAreaData),
                    exposureTime
                ))
                speedTrack.clear()
                gyroscopeTrack.clear()
                // Returns false after UP so the view's own click handling still runs.
                false
            }
            else -> {
                false
            }
        }
    }
}
