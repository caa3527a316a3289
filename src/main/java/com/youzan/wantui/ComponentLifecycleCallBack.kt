/*
 * Switches on AppCompat's loading of compat vector drawables from resources each time an activity
 * is created. All other lifecycle callbacks are left empty.
 */
package com.youzan.wantui

import android.app.Activity
import android.app.Application
import android.os.Bundle

import androidx.appcompat.app.AppCompatDelegate

class ComponentLifecycleCallBack : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
        // The flag is static and applies to the whole process, so setting it again on every
        // activity creation has the same effect each time.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    override fun onActivityStarted(activity: Activity?) {

    }

    override fun onActivityResumed(activity: Activity?) {

    }

    override fun onActivityPaused(activity: Activity?) {

    }

    override fun onActivityStopped(activity: Activity?) {

    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {

    }

    override fun onActivityDestroyed(activity: Activity?) {

    }
}
