/*
 * Turns activity lifecycle callbacks into analytics events and foreground or background tracking.
 * On pause it may send a leave-page event and then posts a delayed check to the main looper. If no
 * resume clears isPaused before the delay ends, the check marks the app as in the background,
 * tracks a Background event and flushes. On resume it sends AppStart when no activity name is
 * recorded and clears click history when the activity name changes. It also requests location
 * after returning from the background, cancels any pending check and may send an enter-page event.
 */
package com.youzan.mobile.growinganalytics

import android.annotation.TargetApi
import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.youzan.mobile.growinganalytics.auto.AutoTrackUtils
import com.youzan.mobile.growinganalytics.auto.Page
import com.youzan.mobile.growinganalytics.enums.AutoEventEnum

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
internal class ActivityLifecycleListener(_analyticsAPI: AnalyticsAPI) : Application.ActivityLifecycleCallbacks {
    /**
     * The delayed check runs on the main looper, the same thread that delivers lifecycle
     * callbacks, so the flags below are read and written on one thread.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Starts true, so the first resume does not request location; only the delayed check sets it
     * to false.
     */
    var isInForeground = true
        private set
    /**
     * Stays true from a pause until the next resume; the delayed check reads it to see that no
     * resume arrived.
     */
    private var isPaused = true
    /**
     * Kept so that a later pause or resume can remove the pending check.
     */
    private var checker: Runnable? = null
    var currentActivityName: String? = null
        private set
    private val analyticsAPI: AnalyticsAPI

    var sessionStartTime: Long? = null
        private set

    /**
     * ActivityLifecycleListener
     *
     * @param _analyticsAPI AnalyticsAPI
     */
    init {
        analyticsAPI = _analyticsAPI
        TrackLog.d("[Lifecycle] Session time reset from constructor")
    }

    private fun getPageName(activity: Activity): String {
        return activity.componentName.className
    }

    override fun onActivityStopped(activity: Activity?) {}

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity?) {}

    override fun onActivityPaused(activity: Activity?) {
        TrackLog.d("[Lifecycle] activity paused")
        // A null activity returns before isPaused is set, so no background check is scheduled.
        if (activity == null) return

        isPaused = true
        // Removing the earlier check leaves at most one pending, and each pause restarts the delay
        // window.
        checker?.let { handler.removeCallbacks(it) }

        if (AnalyticsAPI.isSendPageAction) {
            val page = activity.javaClass.getAnnotation(Page::class.java)
            val trackParams = mutableMapOf<String, String>()
            val pageTitleStr = AutoTrackUtils.getActivityTitle(activity)
            trackParams["page_title"] = pageTitleStr ?: "Activity"
            // Page name order: the page's own name and params, then the @Page name or the class
            // name if that name is empty, then null.
            if (activity is ITrackPage) {
                trackParams.putAll(activity.getTrackParams() ?: emptyMap())
                analyticsAPI.trackPageEvent(AutoEventEnum.LeavePage, activity, activity.getPageName(), trackParams)
            } else if (page != null) {
                analyticsAPI.trackPageEvent(AutoEventEnum.LeavePage, activity, if (page.name.isNullOrEmpty()) getPageName(activity) else page.name, trackParams)
            } else {
                analyticsAPI.trackPageEvent(AutoEventEnum.LeavePage, activity, null, trackParams)
            }
        }
        // Example: pause at 0 ms and the next activity resumes at 200 ms, so isPaused is false and
        // the check is removed. With no resume by 500 ms, Background is tracked and flushed.
        val newChecker = Runnable {
            if (isInForeground && isPaused) {
                isInForeground = false
                TrackLog.d("[Lifecycle] Activity not in foreground")
                analyticsAPI.buildEvent(AutoEventEnum.Background).track()
                analyticsAPI.flush()
            }
        }
        checker = newChecker
        handler.postDelayed(newChecker, CHECK_DELAY.toLong())
    }

    override fun onActivityResumed(activity: Activity?) {
        // The name is null before any resume, or after a resume with a null activity.
        if (currentActivityName == null) {
            // First activity to launch, flush events
            TrackLog.i("[Lifecycle] Flush events at startup --->")
            analyticsAPI.buildEvent(AutoEventEnum.AppStart).trackImmediately()
            analyticsAPI.flush()
        }
        // Click history is cleared only when the previous and new names are both non-empty and
        // differ; the local value shadows the property.
        if (!currentActivityName.isNullOrEmpty()) {
            val currentActivityName = if (activity != null) getPageName(activity) else null
            if (!currentActivityName.isNullOrEmpty() && this.currentActivityName != (if (activity != null) getPageName(
                    activity
                ) else null)
            ) {
                CrashHistoryEventsManager.clearClickHistory()
            }
        }

        // This is assigned after the comparison, so the comparison above still sees the previous
        // activity.
        currentActivityName = if (activity != null) getPageName(activity) else null
        TrackLog.d("[Lifecycle] Activity:$currentActivityName resume")
        isPaused = false
        // False only after the delayed check ran, which means the app is coming back from the
        // background.
        if (!isInForeground) {
            TrackLog.d("[Lifecycle] App back to foreground, check and request location")
            analyticsAPI.requestLocation()
        }
        isInForeground = true
        checker?.let { handler.removeCallbacks(it) }
        if (AnalyticsAPI.isSendPageAction && activity != null) {
            val page = activity.javaClass.getAnnotation(Page::class.java)
            val trackParams = mutableMapOf<String, String>()
            val pageTitleStr = AutoTrackUtils.getActivityTitle(activity)
            trackParams["page_title"] = pageTitleStr ?: "Activity"
            if (activity is ITrackPage) {
                trackParams.putAll(activity.getTrackParams() ?: emptyMap())
                analyticsAPI.trackPageEvent(AutoEventEnum.EnterPage, activity, activity.getPageName(), trackParams)
            } else if (page != null) {
                if (page.name.isNullOrEmpty()) {
                    analyticsAPI.trackPageEvent(AutoEventEnum.EnterPage, activity, getPageName(activity), trackParams)
                } else {
                    analyticsAPI.trackPageEvent(AutoEventEnum.EnterPage, activity, page.name, trackParams)
                }
            } else {
                analyticsAPI.trackPageEvent(AutoEventEnum.EnterPage, activity, null, trackParams)
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {}

    override fun onActivityDestroyed(activity: Activity?) {}

    companion object {
        /**
         * Grace period in milliseconds after a pause; a resume within it keeps the app counted as
         * in the foreground.
         */
        private const val CHECK_DELAY = 500L
    }
}
