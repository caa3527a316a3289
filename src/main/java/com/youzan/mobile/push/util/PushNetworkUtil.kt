package com.youzan.mobile.push.util

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.net.NetworkInterface

object PushNetworkUtil {

    /**
     * Emits once: true when some network interface other than loopback is up.
     */
    fun networkAvailable(): Observable<Boolean> {
        return Observable.fromCallable {
            NetworkInterface.getNetworkInterfaces()?.toList().orEmpty().any { it.isUp && !it.isLoopback }
        }.onErrorReturnItem(false).subscribeOn(Schedulers.io())
    }
}
