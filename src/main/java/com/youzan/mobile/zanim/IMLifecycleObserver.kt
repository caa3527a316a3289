/*
 * Calls imResume on each lifecycle ON_START and imStop on each ON_STOP, logging both, once it is
 * added to a Lifecycle.
 */
package com.youzan.mobile.zanim

import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

internal class IMLifecycleObserver(private val imResume: () -> Unit,
                          private val imStop: () -> Unit) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onEnterBackground() {
        Log.i("ZanIM", "onEnterBackground()")
        imStop()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onEnterForeground() {
        Log.i("ZanIM", "onEnterForeground()")
        imResume()
    }
}
