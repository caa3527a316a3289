/*
 * Gives every ActivityLifecycleCallbacks method an empty default body, so an implementer overrides
 * only the callbacks it needs.
 */
package com.youzan.mobile

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Parameters are nullable Activity and Bundle types, so overriding implementations must accept
 * null.
 */
interface ZanRemoteAppLifecycle : Application.ActivityLifecycleCallbacks {
    override fun onActivityPaused(activity: Activity?) {

    }

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity?) {
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
    }

    override fun onActivityStopped(activity: Activity?) {
    }

    override fun onActivityStarted(activity: Activity?) {
    }

    override fun onActivityResumed(activity: Activity?) {
    }

}
