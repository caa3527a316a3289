/*
 * Sends periodic pings through a HeartbeatDial on a single-thread scheduler and reports a
 * breakdown when too many go unanswered. start schedules run every DELAY seconds, beginning at
 * once. Each run increments pingStack, and pong sets it back to zero. The running flag makes
 * repeated start or stop calls do nothing.
 */
package com.youzan.mobile.zanim

import android.util.Log
import androidx.annotation.VisibleForTesting
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

internal class Heartbeat(private val manager: HeartbeatDial) : Runnable {

    companion object {
        const val THRESHOLD = 5
        const val DELAY = 10L
    }

    private val executor = Executors.newScheduledThreadPool(1)

    @VisibleForTesting
    val pingStack = AtomicInteger(0)

    private var scheduledTask: ScheduledFuture<*>? = null

    private val running = AtomicBoolean(false)

    private fun exceedsThreshold(): Boolean {
        // getAndIncrement returns the old value. With no pong, the runs at 0, 10, 20, 30 and 40
        // seconds see 0 through 4 and ping. The run at 50 seconds sees 5, stops the schedule and
        // calls breakDown.
        return pingStack.getAndIncrement() >= THRESHOLD
    }

    fun pong() {
        if (!running.get()) {
            Log.i("ZanIM", "heartbeat pong: not started")
            return
        }
        pingStack.lazySet(0)
    }

    override fun run() {
        if (exceedsThreshold()) {
            stop()
            manager.breakDown()
        } else {
            manager.ping()
        }
    }

    fun start() {
        if (running.getAndSet(true)) return
        Log.i("ZanIM", "heart beat start")
        pingStack.lazySet(0)
        scheduledTask = executor.scheduleAtFixedRate(this, 0, DELAY, TimeUnit.SECONDS)
    }

    fun stop() {
        Log.i("ZanIM", "stop heartbeat, pingStack.size = ${pingStack.get()}")
        if (!running.getAndSet(false)) return
        pingStack.set(0)
        // Only the task is cancelled and the executor stays alive, so a later start can schedule
        // again.
        scheduledTask?.cancel(true)
    }
}
