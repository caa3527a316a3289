/*
 * Adapts a Messenger to IInterface so it can go where a binder interface is expected. asBinder
 * hands back the Messenger's own binder.
 */
package com.youzan.mobile.zanim.util

import android.os.IBinder
import android.os.IInterface
import android.os.Messenger

/**
 * 将Messenger对象封装为IInterface
 */
class MessengerWrapper(val messenger: Messenger) : IInterface {
    override fun asBinder(): IBinder {
        return messenger.binder
    }
}
