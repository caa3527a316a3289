/*
 * Registers the device for push through a primary connection and a backup connection supplied by a
 * PushPlatformAdapter, then keeps the resulting token and the active connection as shared object
 * state. registerInternal2 opens the first connection, falls back to the backup on error or
 * timeout, and retries itself after checking the network. The public register methods wrap that
 * chain: they set the initing flag, store the token, upload it and log diagnostics. Actions queued
 * while initing is true are run one per finished registration. pausePush, resumePush,
 * makeSureGetuiAlive and unregisterPush act on whatever connection the last registration selected.
 */
package com.youzan.mobile.push

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.media.AudioManager
import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.tencent.mmkv.MMKV
import com.youzan.mobile.push.connection.GetuiPushConnection
import com.youzan.mobile.push.connection.HuaweiPushConnection
import com.youzan.mobile.push.connection.PushConnection
import com.youzan.mobile.push.exception.PushInitException
import com.youzan.mobile.push.exception.TokenNullException
import com.youzan.mobile.push.ext.runOnlyOnce
import com.youzan.mobile.push.remote.MessageStatus
import com.youzan.mobile.push.remote.PushRemoteService
import com.youzan.mobile.push.util.NotificationUtil
import com.youzan.mobile.push.util.PlatformUtil
import com.youzan.mobile.push.util.PushNetworkUtil
import com.youzan.mobile.push.util.SystemUtil
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

object ZanPush {
    /**
     * Active channel: set to the first connection, then to the backup after a fallback. Pause,
     * resume, close and the Getui/Huawei checks act on it.
     */
    private var connection: PushConnection? = null
    /**
     * Counts only retries made while the network was available. It lives on the object, so it
     * carries over across recursive retries and later registrations.
     */
    private var retryTimes = 0
    /**
     * The check runs before the increment, so retryTimes reaches 6 before PushInitException is
     * raised: at most six counted retries. Retries while offline are not limited.
     */
    private var maxRetry = 5
    private var initing = false
    /**
     * Holds two different formats. The callback path stores PushToken.toToken();
     * registerWithPlatformAdapter stores passway_deviceToken, plus _notification when
     * byNotification is set. For example, passway hw and token abc give hw_abc_notification. It is
     * null until one of these paths emits a token.
     */
    private var initedToken: String? = null
    /**
     * Replaced on each registerMessageProcessor call, so only the latest processor is kept.
     */
    internal var messageProcessorDelegate: MessageProcessorDelegate? = null
    /**
     * Holds the last adapter passed to registerInternal2 that was not a PlatformAdapterWrapper;
     * resumeNormalPush, switchToGetui and rebootAction reuse it.
     */
    var adapter: PushPlatformAdapter? = null
    var accountAdapter: AccountAdapter? = null

    //初始化进行中时暂存的操作，初始化结束后依次执行
    val pendingActions = mutableListOf<() -> Unit>()

    /**
     * Returns the stored string as-is, including any passway prefix or notification suffix.
     */
    fun getDeviceToken(): String? = initedToken

    /**
     * Each stage uses RxJava's timeout, which fails if no item arrives in time. A 0 value turns
     * that stage's limit into Long.MAX_VALUE. The second limit is measured from subscription and
     * adds both values. With 10 and 15, the first connection gets 10 s and the whole chain fails
     * after 25 s. The second onErrorResumeNext catches that failure and any backup error, then
     * retries by calling this method again.
     */
    internal fun registerInternal2(
        application: Application,
        platformAdapter: PushPlatformAdapter
    ): Observable<PushToken> {
        val context = application.applicationContext
        NotificationUtil.logNotificationSetting(context)
        val firstConnection = platformAdapter.firstConnection(context)
        val backupConnection = platformAdapter.backupConnection(context, firstConnection)
        val firstTimeoutSeconds =
            platformAdapter.firstConnectionTimeoutSeconds(context, firstConnection)
        val backupTimeoutSeconds =
            platformAdapter.backupConnectionTimeoutSeconds(context, backupConnection)
        connection = firstConnection
        // Leaving a wrapper out of adapter lets resumeNormalPush go back to the unwrapped adapter
        // after switchToGetui.
        if (platformAdapter !is PlatformAdapterWrapper) {
            adapter = platformAdapter
        }
        // MMKV must be initialized before defaultMMKV is used below. Both blocks are keyed through
        // runOnlyOnce, so retries and re-registrations pass through them.
        runOnlyOnce("mmkv") {
            MMKV.initialize(application)
        }
        runOnlyOnce("lifecycle") {
            PushApplifecycle.bind(application)
        }
        //保存通知配置，供 GetuiPushService 读取
        MMKV.defaultMMKV().encode("com.youzan.mobile.push.receiver.GetuiPushService.title", platformAdapter.notificationConfiguration(application).title())
        MMKV.defaultMMKV().encode("com.youzan.mobile.push.receiver.GetuiPushService.content", platformAdapter.notificationConfiguration(application).content())
        MMKV.defaultMMKV().encode("com.youzan.mobile.push.receiver.GetuiPushService.icon", platformAdapter.notificationConfiguration(application).icon())
        MMKV.defaultMMKV().encode(
            "com.youzan.mobile.push.receiver.GetuiPushService.enable_notification",
            platformAdapter.notificationConfiguration(application).enableNotification()
        )
        return firstConnection
            .open(application, platformAdapter.initByNotificationWay(context, firstConnection))
            .timeout(if (firstTimeoutSeconds == 0L) Long.MAX_VALUE else firstTimeoutSeconds, TimeUnit.SECONDS)
            .onErrorResumeNext(
                Observable
                    .fromCallable {
                        ZanPushLogger.appendlog("connection: $firstConnection error occurs or timeout, switch to $backupConnection")
                        // The first connection is closed before the backup opens. connection is
                        // switched here so that later pause/resume calls reach the backup.
                        firstConnection.close(context)
                        connection = backupConnection
                    }
                    .flatMap {
                        backupConnection.open(
                            application,
                            platformAdapter.initByNotificationWay(context, backupConnection)
                        )
                    }
            ).timeout(
                if (backupTimeoutSeconds == 0L) Long.MAX_VALUE else
                    firstTimeoutSeconds + backupTimeoutSeconds,
                TimeUnit.SECONDS
            ).onErrorResumeNext(
                Observable
                    .fromCallable {
                        ZanPushLogger.appendlog("backupconnection :$backupConnection timeout")
                        backupConnection.close(context)
                        // connection still points at the backup after it is closed, until the
                        // retry assigns the first connection again.
                        connection = backupConnection
                    }
                    .flatMap {
                        // The network result decides both whether to give up and whether this
                        // retry counts toward maxRetry.
                        PushNetworkUtil.networkAvailable()
                    }.doOnNext { ZanPushLogger.appendlog("network available: $it") }
                    .flatMap { networkAvailable ->
                        if (networkAvailable && retryTimes > maxRetry) {
                            //如果网络可用且重试次数超过上限，停止init
                            Observable.error(PushInitException())
                        } else {
                            //无论网络是否可联通都会重试
                            Observable.timer(
                                platformAdapter.retryInterval(context).toLong(),
                                TimeUnit.SECONDS
                            )
                                .doOnSubscribe {
                                    // Counted in doOnSubscribe, so a retry is charged when the
                                    // timer starts, not when it fires.
                                    if (networkAvailable) retryTimes++
                                    ZanPushLogger.appendlog("zanpush init error, retry")
                                }.flatMap {
                                    // The recursive call re-reads connections, timeouts and
                                    // notification settings from the adapter, so every retry
                                    // repeats the full fallback sequence.
                                    registerInternal2(application, platformAdapter)
                                }
                        }
                    }
            )
    }

    /**
     * 重新注册推送，正在初始化时则在初始化结束后执行
     */
    fun triggerRebootPush() {
        // A reboot requested during a registration is queued, so it cannot be rejected by the
        // initing guard.
        if (initing) {
            pendingActions.add {
                rebootAction()
            }
        } else {
            rebootAction()
        }
    }

    /**
     * 回到厂商通道
     */
    fun resumeNormalPush() {
        // Does nothing without a top activity. If a registration is already running, the close and
        // token upload still happen but registerWithPlatformAdapter returns without registering.
        val lifecycle = PushApplifecycle.instance()
        val activity = lifecycle.topActivity
        if (activity != null) {
            connection?.close(activity.application)
            ZanPushTracker.uploadPushToken(activity.application, "settingUpdate")
            adapter?.let {
                //直接注册即可
                registerWithPlatformAdapter(activity.application, it)
                // Called whatever connection the adapter chose, unlike connectResolveActivity
                // below, which checks the type first.
                HuaweiPushConnection.connectResolveActivity(activity)
            }
        }
    }


    fun switchToGetui() {
        val lifecycle = PushApplifecycle.instance()
        val activity = lifecycle.topActivity
        if (activity != null) {
            connection?.close(activity.application)
            ZanPushTracker.uploadPushToken(activity.application, "settingUpdate")
            adapter?.let {
                // Registration runs through a wrapper around the stored adapter. registerInternal2
                // does not save the wrapper, so adapter still holds the original.
                val wrapper = PlatformAdapterWrapper(it)
                registerWithPlatformAdapter(activity.application, wrapper)
            }
        }
    }

    /**
     * 当前通道为个推时，恢复个推连接
     * @param activity 当前 activity
     */
    @JvmStatic
    fun makeSureGetuiAlive(activity: Activity) {
        // Compares by identity against the GetuiPushConnection object, so only that exact
        // connection is resumed.
        if (connection == GetuiPushConnection) {
            ZanPushLogger.appendlog("GetuiPushConnection resume")
            GetuiPushConnection.resumeConnection(activity)
        }
    }

    /**
     * upload the inited token
     * @param context application context
     * @return true on success or false otherwise
     */
    fun bindToken(context: Context): Observable<Boolean> {
        // TextUtils.isEmpty is true for null as well, so the non-null assertions below follow from
        // this check.
        if (TextUtils.isEmpty(initedToken)) {
            return Observable.error(TokenNullException())
        }
        // The log update is not part of the returned chain; the Boolean comes only from the
        // upload.
        PushRemoteService.updatelog(context, initedToken!!)
        return PushRemoteService.uploadtoken(context, initedToken!!)
    }

    fun connectResolveActivity(activity: Activity) {
        if (connection is HuaweiPushConnection) {
            HuaweiPushConnection.connectResolveActivity(activity)
        }
    }

    fun markMessageClicked(context: Context, uid: String) {
        PushRemoteService.updateStatus(context, uid, MessageStatus.CLICKED)
    }


    /**
     * 获取当前已初始化的推送通道
     * @return 当前推送通道，未初始化时为 null
     */
    fun nowInitedPushConnection(): PushConnection? {
        return connection
    }


    /**
     * 暂停push
     * @param context application context
     */
    fun pausePush(context: Context) {
        connection?.pausePush(context)
    }

    /**
     * resume push
     * @param context application context
     */
    fun resumePush(context: Context) {
        connection?.resumePush(context)
    }

    /**
     * register with default platform adapter
     * @param application application context
     */
    fun register(
        application: Application
    ) {
        // Same flow as registerWithPlatformAdapter, using DefaultPlatformAdapter.
        registerWithPlatformAdapter(application, DefaultPlatformAdapter())
    }

    fun registerWithCallback(
        application: Application,
        adapter: PushPlatformAdapter
    ): Observable<PushToken> {
        return registerWithCallbackAndPlatformAdapter(application, adapter)
    }

    fun registerWithCallback(
        application: Application
    ): Observable<PushToken> {
        return registerWithCallbackAndPlatformAdapter(application, DefaultPlatformAdapter())
    }

    /**
     * initing is set when this method is called, not when the result is subscribed, and is cleared
     * only in doOnNext or doOnError. Unlike registerWithPlatformAdapter, this path stores
     * toToken() and never calls bindToken.
     */
    fun registerWithCallbackAndPlatformAdapter(
        application: Application,
        adapter: PushPlatformAdapter
    ): Observable<PushToken> {
        if (initing) {
            // Rejects with an error, while registerWithPlatformAdapter only logs and returns.
            return Observable.error(Throwable("INITING, CHECK UR LIFECYCLE!"))
        }
        initing = true
        ZanPushLogger.clearlog()
        return registerInternal2(application, adapter)
            .doOnNext {
                initing = false
                initedToken = it.toToken()
                // An empty string is sent when toToken() gave null.
                PushRemoteService.updatelog(application.applicationContext, initedToken ?: "")
                runPendingAction()
            }
            .doOnError {
                initing = false
                it.printStackTrace()
                ZanPushLogger.appendlog("error: ${it.message}")
                Log.i("ZanPush", "Zanpush init error, log is \n" + ZanPushLogger.getlog())
                PushRemoteService.updatelog(application.applicationContext, initedToken ?: "")
                runPendingAction()
            }
    }

    /**
     * register application for push
     * @param application application context
     * @param adapter provide which connection to use
     */
    @SuppressLint("CheckResult")
    fun registerWithPlatformAdapter(
        application: Application,
        adapter: PushPlatformAdapter
    ) {
        // A second call during a registration is dropped; nothing is queued.
        if (initing) {
            ZanPushLogger.appendlog("initing...try later")
            return
        }
        initing = true
        ZanPushLogger.clearlog()
        // The chain stores the token and tracks the channel, uploads the token through bindToken,
        // logs device diagnostics and finally clears initing. An error at any step skips straight
        // to the error handler.
        registerInternal2(application, adapter)
            .map {
                // Stored before the channel event, which carries it, and before upload, so
                // deviceToken is set even if binding fails.
                //通过通知方式初始化时添加notification后缀
                initedToken = "${it.passway}_${it.deviceToken}${if (it.byNotification) "_notification" else ""}"
                ZanPushTracker.trackPushChannel(
                    application,
                    it.passway,
                    PlatformUtil.getBrand()
                )
            }
            .flatMap {
                // Fails with TokenNullException if the stored token is empty, which skips the
                // diagnostics and reaches the error handler.
                ZanPush.bindToken(application.applicationContext)
            }
            .doOnNext {
                // Reads the flag written in registerInternal2. It is logged only, not acted on.
                val enableNotification = MMKV.defaultMMKV().decodeBool("com.youzan.mobile.push.receiver.GetuiPushService.enable_notification", false)
                val audioManager =
                    application.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                //后台通知音量
                val backgroundNotificationVol = audioManager.getStreamVolume(
                    AudioManager.STREAM_NOTIFICATION
                )
                //前台通知音量
                val foregroundNotificationVol = audioManager.getStreamVolume(
                    AudioManager.STREAM_MUSIC
                )
                val enableForegroundNotification = "是否开启前台通知（常驻的消息条）: ${if (enableNotification) "是" else "否"}"
                val enableNotificationInfo =
                    "是否打开通知权限: ${if (NotificationUtil.isNotificationEnabled(application)) "是" else "否"}"
                // Each volume is logged with its stream's maximum, so the reading can be judged
                // against the device range.
                val backgroundInfo =
                    "后台推送音量: $backgroundNotificationVol, 范围为 0 - ${audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION)}"
                val foregroundInfo =
                    "前台推送音量: $foregroundNotificationVol, 范围为 0 - ${audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)}"
                ZanPushLogger.appendlog(enableForegroundNotification)
                ZanPushLogger.appendlog(enableNotificationInfo)
                ZanPushLogger.appendlog(backgroundInfo)
                ZanPushLogger.appendlog(foregroundInfo)
                // Catching here keeps a failed vendor-version lookup from turning a successful
                // registration into an error.
                try {
                    ZanPushLogger.appendlog("Android Version：${Build.VERSION.SDK_INT}")
                    // Only the first matching branch logs; other devices log just the Android
                    // version.
                    when {
                        PlatformUtil.isHuawei() -> {
                            ZanPushLogger.appendlog("EMUI Version：${PlatformUtil.getEMUIVersion()}")
                            SystemUtil.getHWIDPackageInfo(application)?.let {
                                ZanPushLogger.appendlog("HMS-CoreVersion：${it.versionName}")
                                ZanPushTracker.trackHMSCoreVersion(application, it.versionName)
                            }
                        }
                        PlatformUtil.isMIUI() -> {
                            ZanPushLogger.appendlog("MIUI Version：${PlatformUtil.getMIUIVersion()}")
                        }
                        PlatformUtil.isFlyme() -> {
                            ZanPushLogger.appendlog("Flyme Version：${PlatformUtil.getFlymeVersion()}")
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            .subscribe(
                {
                    // Queued actions run only when a token was stored, so a registration that
                    // emitted no token leaves the queue waiting.
                    initing = false
                    ZanPushLogger.appendlog("zanpush init success")
                    initedToken?.let {
                        PushRemoteService.updatelog(application.applicationContext, it)
                        runPendingAction()
                    }
                },
                {
                    it.printStackTrace()
                    ZanPushLogger.appendlog("error: ${it.message}")
                    Log.i("ZanPush", "Zanpush init error, log is \n" + ZanPushLogger.getlog())
                    initing = false
                    // If the failure happened before the token was stored, initedToken may still
                    // hold a value from an earlier registration, and that value is logged and
                    // releases the next queued action.
                    initedToken?.let {
                        PushRemoteService.updatelog(application.applicationContext, it)
                        runPendingAction()
                    }
                }
            )
    }

    /**
     * register message processor
     * @param messageProcessor message processor
     */
    fun registerMessageProcessor(messageProcessor: BusinessMessageProcessor) {
        messageProcessorDelegate = MessageProcessorDelegate(messageProcessor)
    }

    /**
     * unregister push
     * @param context application context
     *
     * #Notice
     * will first stop receiving push and then unbind token
     */
    fun unregisterPush(
        context: Context
    ): Observable<Boolean> {
        // The connection is closed first. An empty token skips the remote delete and reports true;
        // initedToken itself is not cleared.
        connection?.close(context)
        return if (TextUtils.isEmpty(initedToken)) {
            Observable.just(true)
        } else unbindToken(context)
    }

    /**
     * unbind device token
     * @param context Application Context
     */
    fun unbindToken(
        context: Context
    ): Observable<Boolean> {
        // The tracker deletion is not part of the returned chain; the Boolean is the remote
        // result's isSuccessful.
        ZanPushTracker.deletePushToken(context)
        return PushRemoteService.deleteToken(context)
            .map {
                it.isSuccessful
            }
    }

    /**
     * Runs only the head of the queue per call and removes it after running, so an action that
     * throws stays queued. A queued reboot starts a new registration whose completion calls this
     * again, draining the queue one entry at a time. If rebootAction finds no top activity or no
     * adapter, no registration starts and the queue stalls until the next one.
     */
    internal fun runPendingAction() {
        if (pendingActions.size > 0) {
            val first = pendingActions[0]
            first.invoke()
            pendingActions.removeAt(0)
        }
    }

    /**
     * Unlike resumeNormalPush, the current connection is not closed before registering again.
     */
    private fun rebootAction() {
        val lifecycle = PushApplifecycle.instance()
        val activity = lifecycle.topActivity
        if (activity != null) {
            ZanPushTracker.uploadPushToken(activity.application, "settingUpdate")
            adapter?.let {
                //直接注册即可
                registerWithPlatformAdapter(activity.application, it)
                HuaweiPushConnection.connectResolveActivity(activity)
            }
        }
    }



}
