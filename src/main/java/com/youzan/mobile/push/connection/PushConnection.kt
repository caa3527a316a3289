/*
 * Base type that every push channel extends. open() yields an Observable of PushToken, close,
 * pause and resume act through a Context, and passway names the channel. Subclasses set
 * initByNotification in open() and copy it into each token they emit.
 */
package com.youzan.mobile.push.connection

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import androidx.annotation.Keep
import com.youzan.mobile.push.PushToken
import io.reactivex.Observable

/**
 * Push connection， 所有推送服务必须继承自此类
 *
 */
@Keep
abstract class PushConnection {

    /**
     * 推送平台返回的唯一标识
     */
    abstract fun open(application: Application, initByNotification: Boolean): Observable<PushToken>

    /**
     * 关闭推送
     */
    @Throws(PackageManager.NameNotFoundException::class)
    abstract fun close(context: Context)

    /**
     * 推送通道标识，通常为平台名称
     */
    abstract val passway: String

    /**
     * 恢复推送
     */
    @Throws(PackageManager.NameNotFoundException::class)
    abstract fun resumePush(context: Context)

    /**
     * 暂停推送
     */
    @Throws(PackageManager.NameNotFoundException::class)
    abstract fun pausePush(context: Context)

    var initByNotification: Boolean = false

    /**
     * Returns the runtime subclass's simple name, for example "VivoPushConnection".
     */
    override fun toString(): String {
        return this.javaClass.simpleName
    }

}
