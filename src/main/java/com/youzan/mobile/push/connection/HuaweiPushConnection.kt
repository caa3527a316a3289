/*
 * Opens a Huawei push channel and reports its token as a one-shot stream of PushToken. Subscribing
 * to the Observable from open stores the emitter in tokenEmitter and checks that a Huawei device
 * has a usable HMS Core version. It then turns push on and fetches the token on an io thread. The
 * fetch ends through triggerTokenEvent, which emits one PushToken and completes, or through
 * triggerTokenError. Both act on whatever emitter the latest subscription stored, and close clears
 * it so later results go nowhere. Pause and resume only toggle HMS push and log the outcome.
 */
package com.youzan.mobile.push.connection

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.text.TextUtils
import androidx.annotation.Keep
import com.huawei.hmf.tasks.OnCompleteListener
import com.huawei.hmf.tasks.Task
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.hms.common.ApiException
import com.huawei.hms.push.HmsMessaging
import com.youzan.mobile.push.PushToken
import com.youzan.mobile.push.ZanPushLogger
import com.youzan.mobile.push.exception.PushVersionUnSupportException
import com.youzan.mobile.push.exception.TokenNullException
import com.youzan.mobile.push.ext.safelyOnComplete
import com.youzan.mobile.push.ext.safelyOnError
import com.youzan.mobile.push.ext.safelyOnNext
import com.youzan.mobile.push.util.ManifestUtil
import com.youzan.mobile.push.util.PlatformUtil
import com.youzan.mobile.push.util.SystemUtil
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

@Keep
object HuaweiPushConnection : PushConnection() {

    override val passway: String
        get() = "huawei"

    /**
     * Last token handed to triggerTokenEvent, held in this singleton rather than per subscription.
     */
    private var token: String? = null
    /**
     * Emitter of the most recent open() subscription, set in TokenOpenSubscriber.subscribe and
     * cleared by close. While it is null, both trigger methods only log, because they reach it
     * through a safe call.
     */
    private var tokenEmitter: ObservableEmitter<PushToken>? = null

    /**
     * Routes any error from the token fetch pipeline into the open() stream through
     * triggerTokenError.
     */
    private class TokenErrorConsumer : Consumer<Throwable> {

        override fun accept(error: Throwable) {
            triggerTokenError(error)
        }

        companion object {

            val ERROR_HANDLER: TokenErrorConsumer = TokenErrorConsumer()
        }

    }

    /**
     * Success handler for the fetch pipeline. The token is delivered through triggerTokenEvent, so
     * the Unit item is ignored.
     */
    private class NoopUnitConsumer : Consumer<Unit> {

        override fun accept(u: Unit) {
        }

        companion object {

            val NOOP_UNIT_CONSUMER = NoopUnitConsumer()
        }
    }

    /**
     * Map step that ignores its integer input and makes the synchronous HMS token request, which
     * is why connectHMSPush moves it onto the io scheduler.
     */
    private class TokenFetcher(private val context: Context) : Function<Int, Unit> {

        override fun apply(time: Int) {
            fetchHuaweiToken(time)
        }

        private fun fetchHuaweiToken(time: Int) {
            val appId: String
            try {
                appId = ManifestUtil.getHuaweiAppId(context)
                ZanPushLogger.appendlog("HuaweiPushConnection: appId, $appId")
                val token = HmsInstanceId.getInstance(context).getToken(appId, "HCM")
                // On EMUI 10 or later an empty token counts as a failure and ends the stream with
                // TokenNullException. On older versions an empty token emits nothing here and
                // leaves the stream open.
                if(TextUtils.isEmpty(token) && PlatformUtil.isEMUIV10Plus()) {
                    ZanPushLogger.appendlog("emui version >= 10.0.0 but token is empty")
                    triggerTokenError(TokenNullException())
                    return
                }
                if(!TextUtils.isEmpty(token)) {
                    triggerTokenEvent(token)
                }
            } catch (e: ApiException) {
                ZanPushLogger.appendlog("HuaweiPushConnection: get token failed, $e")
                triggerTokenError(e)
            }
        }
    }

        /**
     * 检测HMS Core版本是否在可用范围内
     * @param context [Context]
     * @return 版本可用时为 true
     */
    private fun checkHMSCoreVersion( context:Context):Boolean {
        // Non-Huawei devices are rejected before any package lookup.
        if(!PlatformUtil.isHuawei()) {
            return false
        }
        var versionRight = false
        try {
            // A null package info, or any exception during lookup, leaves versionRight false.
            val info = SystemUtil.getHWIDPackageInfo(context)
            if (info != null){
                val versionName = info.versionName
                // Rejects version names that start with 3.0, 2. or 1.0. For example, 3.0.1 and 2.6
                // fail, while 4.0.0, 10.0 and 1.1.0 pass.
                versionRight = (!(versionName.startsWith("3.0") || versionName.startsWith("2.") || versionName.startsWith("1.0")))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return  versionRight
    }

    @SuppressLint("CheckResult")
    private fun connectHMSPush(context: Context) {

        ZanPushLogger.appendlog("Huawei get token: begin")

        // A single dummy item drives the map. TokenFetcher runs on the io scheduler set by
        // observeOn, and its outcome goes to the two shared consumers.
        Observable.just(0)
                .observeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(TokenFetcher(context))
                .subscribe(NoopUnitConsumer.NOOP_UNIT_CONSUMER, TokenErrorConsumer.ERROR_HANDLER)
    }

    /**
     * Swallows deletion failures; an ApiException is already logged inside HuaweiTokenDeleter.
     */
    private class DeleteErrorConsumer : Consumer<Throwable> {

        override fun accept(error: Throwable) {
        }

        companion object {

            val DELETE_ERROR_CONSUMER = DeleteErrorConsumer()
        }
    }

    private class NoopDeleteConsumer : Consumer<Unit> {

        override fun accept(unit: Unit) {
        }

        companion object {

            val NOOP_DELETE_CONSUMER = NoopDeleteConsumer()
        }
    }

    @SuppressLint("CheckResult")
    private fun deleteToken(context: Context, token: String, afterDeleteToken: () -> Unit) {

        ZanPushLogger.appendlog("Huawei delete token: begin")

        Observable.just(0)
                .observeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(HuaweiTokenDeleter(context, afterDeleteToken))
                .subscribe(NoopDeleteConsumer.NOOP_DELETE_CONSUMER, DeleteErrorConsumer.DELETE_ERROR_CONSUMER)
    }

    override fun close(context: Context) {

        // Cleared first, so a fetch still in flight reports to no subscriber once push is turned
        // off.
        tokenEmitter = null

        ZanPushLogger.appendlog(HuaweiPushConnection::class.java.simpleName + "::close()")

        // The returned task is not observed here, unlike pausePush, which logs its outcome.
        HmsMessaging.getInstance(context).turnOffPush()

    }

    override fun open(application: Application, initByNotification: Boolean): Observable<PushToken> {

        // Nothing runs until subscription. Each subscription runs TokenOpenSubscriber again and
        // replaces tokenEmitter.
        return Observable.create(TokenOpenSubscriber(initByNotification, application))
    }

    override fun pausePush(context: Context) {

        HmsMessaging.getInstance(context).turnOffPush().addOnCompleteListener(PausePushListener.PAUSE_LISTENER)
    }

    override fun resumePush(context: Context) {

        HmsMessaging.getInstance(context).turnOnPush().addOnCompleteListener(ResumePushListener.RESUME_LISTENER)
    }

    fun connectResolveActivity(activity: Activity) {
    }

    private class HuaweiTokenDeleter(
            private val context: Context,
            private val afterDeleteToken: () -> Unit
    ) : Function<Int, Unit> {

        override fun apply(time: Int) {
            deleteHuaweiToken(time)
        }

        private fun deleteHuaweiToken(time: Int) {
            val appId: String

            try {
                appId = ManifestUtil.getHuaweiAppId(context)
                ZanPushLogger.appendlog("HuaweiPushConnection: appId, $appId")
                HmsInstanceId.getInstance(context).deleteToken(appId, "HCM")
                // Runs only when deleteToken returned without throwing ApiException.
                afterDeleteToken()
            } catch (e: ApiException) {
                ZanPushLogger.appendlog("HuaweiPushConnection: deleteToken failed.$e")
            }

        }
    }

    private class TokenOpenSubscriber(
            private val initByNotification: Boolean,
            private val application: Application
    ) : ObservableOnSubscribe<PushToken> {

        override fun subscribe(emitter: ObservableEmitter<PushToken>) {

            // Stored before the version check so that triggerTokenError below can reach this
            // subscriber.
            tokenEmitter = emitter

            ZanPushLogger.appendlog(HuaweiPushConnection::class.java.simpleName + "::open()")

            // Shared field that triggerTokenEvent reads when it builds the PushToken.
            HuaweiPushConnection.initByNotification = initByNotification

            // Unsupported or non-Huawei devices end the stream with PushVersionUnSupportException;
            // push is never turned on and no fetch starts.
            if(!checkHMSCoreVersion(application)) {
                HuaweiPushConnection.triggerTokenError(PushVersionUnSupportException())
                return
            }

            // Enabling push and fetching the token start together. The fetch does not wait for
            // this task, whose result is only logged.
            HmsMessaging.getInstance(application).turnOnPush().addOnCompleteListener(
                    OpenCompleteListener.OPEN_LISTENER)

            connectHMSPush(application)
        }

        private class OpenCompleteListener : OnCompleteListener<Void> {

            override fun onComplete(task: Task<Void>) {
                if (task.isSuccessful) {
                    ZanPushLogger.appendlog("HuaweiPushConnection open success")
                } else {
                    val str = "HuaweiPushConnection open: failed: cause=" + task.exception.message
                    ZanPushLogger.appendlog(str)
                }
            }

            companion object {

                val OPEN_LISTENER = OpenCompleteListener()
            }
        }
    }

    private class PausePushListener : OnCompleteListener<Void> {

        override fun onComplete(task: Task<Void>) {
            if (task.isSuccessful) {
                ZanPushLogger.appendlog("HuaweiPushConnection pausePush success")
            } else {
                val str = "HuaweiPushConnection pausePush: failed: cause=" + task.exception.message
                ZanPushLogger.appendlog(str)
            }
        }

        companion object {

            val PAUSE_LISTENER = PausePushListener()
        }
    }

    private class ResumePushListener : OnCompleteListener<Void> {

        override fun onComplete(task: Task<Void>) {
            if (task.isSuccessful) {
                ZanPushLogger.appendlog("HuaweiPushConnection resumePush success")
            } else {
                val str = "HuaweiPushConnection resumePush: failed: cause=" + task.exception.message
                ZanPushLogger.appendlog(str)
            }
        }

        companion object {

            val RESUME_LISTENER = ResumePushListener()
        }
    }

    /**
     * Ends the current open() stream with the error, or only logs it if close has cleared the
     * emitter.
     */
    internal fun triggerTokenError(error: Throwable) {

        ZanPushLogger.appendlog(HuaweiPushConnection::class.java.simpleName + "::triggerTokenError(): " + error.message)

        tokenEmitter?.safelyOnError(error)
    }

    /**
     * Emits one PushToken and then completes, so each open() subscriber receives at most one
     * token. With no emitter, only the log line and the stored token remain.
     */
    internal fun triggerTokenEvent(token: String) {
        ZanPushLogger.appendlog("Huawei trigger token: $token")
        HuaweiPushConnection.token = token

        tokenEmitter?.safelyOnNext(PushToken(token, passway, initByNotification))
        tokenEmitter?.safelyOnComplete()
    }
}
