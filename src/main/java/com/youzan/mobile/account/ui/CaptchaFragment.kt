/*
 * Shows a slide-puzzle captcha dialog. It fetches captcha data through BehaviorPresenter, loads
 * the background and piece images with Picasso, and hosts a SlideSquareFragment whose drags are
 * handed to a DragListener. The drag outcome comes back through DragResultConsumer and
 * DragErrorConsumer, which read and write this fragment's public fields and call initCaptcha to
 * start over. Callers get the result by subscribing to observable(): success emits true and
 * completes, while any dismissal without success fails it with SlideCaptchaUserCancelException. On
 * dismiss, exposure time, retry count and the outcome are tracked through AnalyticsAPI.
 */
package com.youzan.mobile.account.ui

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import com.squareup.picasso.Picasso
import com.youzan.mobile.account.error.SlideCaptchaUserCancelException
import com.youzan.mobile.account.error.safelyOnError
import com.youzan.mobile.account.model.captcha.AccountAnalyseConstants
import com.youzan.mobile.account.model.captcha.SlidingEvent
import com.youzan.mobile.account.remote.response.CaptchaObtainInfoResult
import com.youzan.mobile.growinganalytics.AnalyticsAPI
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

internal class CaptchaFragment : DialogFragment() {
    companion object {
        /**
         * The account argument is only read for analytics in onDismiss, and bizType is only used
         * when a fresh token is requested.
         */
        @JvmStatic
        fun getInstance(account: String, bizType: Int): CaptchaFragment {
            return CaptchaFragment().apply {
                arguments = Bundle().apply {
                    putString("account", account)
                    putInt("bizType", bizType)
                }
            }
        }
    }

    private lateinit var backgroundImg: AppCompatImageView
    lateinit var slidingImg: AppCompatImageView
    lateinit var slideSquareFragment: SlideSquareFragment
    private lateinit var loadingBackground: RelativeLayout
    private lateinit var loadingContent: RelativeLayout
    private lateinit var reloadBtn: AppCompatImageView
    internal var captchaCallback: CaptchaCallback? = null
    /**
     * Incremented by the reload button, the error retry and every failed or erroneous drag check,
     * then reported as the retry count on dismiss.
     */
    var retryTimes = 0
    /**
     * Set to true only by DragResultConsumer after a successful check; onDismiss uses it to choose
     * between the cancel error and the success event.
     */
    var verficationSuccess = false
    var startDragTime = -1L
    var endDragTime = -1L
    /**
     * Cleared on each reloadCaptcha, so a new puzzle never carries events from the previous
     * attempt.
     */
    val slidingEventList: MutableList<SlidingEvent> = mutableListOf()
    private var startExposureTime = -1L
    private var endExposureTime = -1L
    /**
     * Stays -1 only when the fragment has no arguments.
     */
    private var bizType = -1
    lateinit var presenter: BehaviorPresenter
    private var result: CaptchaObtainInfoResult? = null
    /**
     * Assigned only when observable() is subscribed; before that it is null, which is why the
     * safely* extensions are called on a nullable receiver.
     */
    var resultEmitter: ObservableEmitter<Boolean>? = null
    private val disposables = CompositeDisposable()

    override fun onDestroyView() {
        // clear() keeps the container usable for a recreated view, unlike dispose(), and cancels
        // pending captcha requests so their callbacks cannot touch views that are gone.
        disposables.clear()
        super.onDestroyView()
    }

    fun translate2FECoordinate(offset: Float): Float {
        // Scales a pixel offset by 560 over the image width: with a 280 px wide backgroundImg, an
        // offset of 140 becomes 280. It needs the image laid out, because a zero width gives an
        // infinite result.
        return offset * (560f / backgroundImg.width.toFloat())
    }

    fun setCaptchaCallback(captchaCallback: CaptchaCallback?) {
        this.captchaCallback = captchaCallback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // presenter is set only when an activity with an application exists; otherwise the
        // lateinit stays unset and initCaptcha throws on first access. Being activity-scoped, the
        // same instance is returned to anything else that asks this activity for a
        // BehaviorPresenter.
        if (activity != null && activity?.application != null) {
            presenter = ViewModelProviders.of(activity!!, BehaviorPresenter.create(activity!!.application)).get(BehaviorPresenter::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The no-title feature has to be requested before the dialog's content view is set.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(com.youzan.mobile.account.R.layout.zanaccount_captcha_fragment, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Any dismissal before success, whether from the close button or a cancel, reports an
        // error and fails the emitter.
        if (!verficationSuccess) {
            captchaCallback?.sliderCaptchaError()
            resultEmitter.safelyOnError(SlideCaptchaUserCancelException())
        }

        endExposureTime = System.currentTimeMillis()
        // The duration is in milliseconds here and is sent in seconds below, so 2500 ms becomes
        // 2.5.
        val duration = endExposureTime - startExposureTime
        val account = arguments?.getString("account") ?: ""


        AnalyticsAPI.get(context)
                .buildEvent(AccountAnalyseConstants.slide_captcha_exposure_time)
                .params(mapOf("time" to duration.toFloat() / 1000f, "account" to account))
                .track()
        AnalyticsAPI.get(context)
                .buildEvent(AccountAnalyseConstants.login_slide_captcha_retry)
                .params(mapOf("num" to retryTimes, "account" to account))
                .track()
        if (verficationSuccess) {
            AnalyticsAPI.get(context)
                    .buildEvent(AccountAnalyseConstants.login_slide_captcha_success)
                    .params(mapOf("account" to account))
                    .track()
        } else {
            AnalyticsAPI.get(context)
                    .buildEvent(AccountAnalyseConstants.login_slide_captcha_fail)
                    .params(mapOf("account" to account))
                    .track()
        }
        super.onDismiss(dialog)
    }

    override fun onStart() {
        super.onStart()
        // Sizes the window to its content and centres it each time the dialog starts.
        if (dialog != null) {
            dialog?.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val wl = dialog?.window?.attributes
            wl?.gravity = Gravity.CENTER
            dialog?.window?.attributes = wl
        }
    }


    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        backgroundImg = view.findViewById(com.youzan.mobile.account.R.id.captcha_base)
        slidingImg = view.findViewById(com.youzan.mobile.account.R.id.slide_image)
        loadingContent = view.findViewById(com.youzan.mobile.account.R.id.loading_content)
        reloadBtn = view.findViewById(com.youzan.mobile.account.R.id.reload)

        // getInt yields 0 when arguments exist without the key; the fallback -1 applies only when
        // there are no arguments at all.
        bizType = arguments?.getInt("bizType") ?: -1

        slideSquareFragment = SlideSquareFragment.getInstance()

        // commitNow attaches the child synchronously, so it exists before the drag listener is set
        // and before initCaptcha drives it below.
        childFragmentManager.beginTransaction().add(com.youzan.mobile.account.R.id.slide_fragment, slideSquareFragment).commitNow()
        slideSquareFragment.setOnDragListener(DragListener(this))
        reloadBtn.setOnClickListener {
            retryTimes += 1
            initCaptcha(true)
        }
        view.findViewById<RelativeLayout>(com.youzan.mobile.account.R.id.close)
            .setOnClickListener { dismiss() }
        (view.findViewById<View>(com.youzan.mobile.account.R.id.progressbar) as ProgressBar).indeterminateDrawable.setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN)
        loadingBackground = view.findViewById(com.youzan.mobile.account.R.id.loadingBackground)

        // Exposure timing starts once the first asynchronous captcha request has been issued.
        initCaptcha()
        startExposureTime = System.currentTimeMillis()
    }

    private fun goHome() {
        // Setting translationX to minus scrollX returns the piece to its starting left position,
        // whatever the view's scroll.
        slidingImg.translationX = 0f - slidingImg.scrollX
    }

    private fun loadingError() {
        backgroundImg.setImageResource(com.youzan.mobile.account.R.drawable.zanaccount_net_error)
        backgroundImg.visibility = View.VISIBLE
        slidingImg.visibility = View.GONE
        loadingBackground.visibility = View.GONE
        loadingContent.visibility = View.GONE
    }

    private fun reloadCaptcha() {
        // Reached from initCaptcha's success path only after result has been set.
        if (result == null) {
            return
        }
        val dataResult = result!!
        slidingImg.visibility = View.VISIBLE
        backgroundImg.visibility = View.VISIBLE
        loadingBackground.visibility = View.GONE
        loadingContent.visibility = View.GONE
        Picasso.get()
                .load(dataResult.bigUrl)
                .error(com.youzan.mobile.account.R.drawable.zanaccount_net_error)
                .into(backgroundImg, object : com.squareup.picasso.Callback {
                    override fun onSuccess() {
                        captchaCallback?.captchaImageLoadSuccess()
                        // Sliding is re-enabled only once the background loads. If the load fails,
                        // the error state shows and sliding stays forbidden from
                        // initCaptcha.
                        slideSquareFragment.resumeSliding()
                        triggleLoadBigUrl()
                    }

                    override fun onError(e: Exception?) {
                        captchaCallback?.sliderCaptchaError()
                        // The retry handler runs whenErrorRetryClicked, which counts a retry and
                        // fetches a new token.
                        slideSquareFragment.makeError(::whenErrorRetryClicked)
                        loadingError()
                    }
                })
        // The piece's vertical offset is given against a 316 px high background
        val cy = dataResult.cy / 316f
        // For example, a cy of 158 gives 0.5, which on a 300 px tall backgroundImg puts the piece
        // 150 px down.
        val y = cy * backgroundImg.height.toFloat()
        slidingImg.translationY = y
        // fit() waits until slidingImg has a size before it scales the piece.
        Picasso.get()
                .load(dataResult.smallUrl)
                .fit()
                .centerCrop()
                .into(slidingImg)
        // Only the dimming layer is hidden here; loadingContent was already hidden above.
        stopLoading()
        slideSquareFragment.setTipsText("向右拖动滑块填充拼图")
        slidingEventList.clear()
        goHome()
    }

    private fun startLoading() {
        loadingBackground.visibility = View.VISIBLE
        loadingContent.visibility = View.VISIBLE
    }

    private fun stopLoading() {
        loadingBackground.visibility = View.GONE
    }

    /**
     * Passed as the retry callback to makeError both here and in DragErrorConsumer.
     */
    fun whenErrorRetryClicked() {
        retryTimes += 1
        initCaptcha(true)
    }

    @SuppressLint("CheckResult")
    fun initCaptcha(reloadToken: Boolean = false) {
        // Resets the slider and blocks dragging while loading. Dragging comes back only in
        // reloadCaptcha's image-success callback.
        slideSquareFragment.goHome()
        slideSquareFragment.makeUsual()
        startLoading()
        slideSquareFragment.setTipsText("加载中")
        slideSquareFragment.stopLoading()
        slideSquareFragment.forbidSliding()
        reloadBtn.visibility = View.VISIBLE
        // A retry requests a new token for bizType before new captcha data. The first load from
        // onViewCreated asks for captcha data directly.
        if (reloadToken) {
            disposables.add(presenter.getToken(bizType).
                    flatMap { presenter.getSlidingCaptchaData() }.
                    subscribe(
                            Consumer<CaptchaObtainInfoResult> {
                                if (it == null) {
                                    return@Consumer
                                }
                                result = it
                                reloadCaptcha()
                            },
                            Consumer {
                                // A failed request is shown the same way as a failed image load:
                                // error callback, retry handler and error image.
                                it.printStackTrace()
                                captchaCallback?.sliderCaptchaError()
                                slideSquareFragment.makeError(::whenErrorRetryClicked)
                                loadingError()
                            }
                    ))
        } else {
            disposables.add(presenter.getSlidingCaptchaData().
                    subscribe(
                            Consumer<CaptchaObtainInfoResult> {
                                if (it == null) {
                                    return@Consumer
                                }
                                result = it
                                reloadCaptcha()
                            },
                            Consumer {
                                it.printStackTrace()
                                captchaCallback?.sliderCaptchaError()
                                slideSquareFragment.makeError(::whenErrorRetryClicked)
                                loadingError()
                            }
                    ))
        }
    }

    fun triggleLoadBigUrl() {

    }

    fun observable(): Observable<Boolean> {
        // Each subscription replaces resultEmitter, so only the latest subscriber receives the
        // result.
        return Observable.create<Boolean> {
            resultEmitter = it
        }
    }
}
