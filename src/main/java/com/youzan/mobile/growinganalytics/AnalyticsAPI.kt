/*
 * Builds analytics events and uploads them. Events come from EventBuildDelegate into track, which
 * writes each one to TrackDataDBStore on a single daemon thread. A send follows when the stored
 * count reaches FLUSH_COUNT, when trackImmediately is used, or when flush is called. sendEvents
 * reads the store in batches through generateData, wraps each batch in payload's platform, user,
 * environment and context blocks, and posts it through HttpRemoteService; cleanEventsById runs
 * only after an HTTP success. User fields, the shop id and the context properties are kept in
 * SharedPreferences so they last across starts, and the first call to get must pass a non-null
 * context.
 */
package com.youzan.mobile.growinganalytics

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import com.youzan.mobile.growinganalytics.data.DBParams
import com.youzan.mobile.growinganalytics.data.TrackDataDBStore
import com.youzan.mobile.growinganalytics.entity.ContextProperty
import com.youzan.mobile.growinganalytics.entity.Event
import com.youzan.mobile.growinganalytics.enums.AutoEventEnum
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLSocketFactory

/**
 * Event tracking: events are built, kept in the event store and sent in batches to the collector.
 */
class AnalyticsAPI private constructor(context: Context) {

    /**
     * Keeps the application context, so the singleton holds no Activity.
     */
    private val context: Context = context.applicationContext
    private val prefs: SharedPreferences = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val store = TrackDataDBStore.getInstance(this.context)
    /**
     * The thread factory sets this to the executor's thread, and reportError compares against it
     * so it never waits on itself.
     */
    @Volatile
    private var worker: Thread? = null
    /** One thread does all store and network work, in order. */
    private val executor = Executors.newSingleThreadExecutor {
        // A daemon thread, so pending work does not keep the JVM alive.
        Thread(it, "zan-analytics").apply { isDaemon = true; worker = this }
    }
    /**
     * Volatile because setOkHttpClient may run on any thread while the worker reads this field.
     */
    @Volatile
    private var okHttpClient = OkHttpClient()
    private val remoteService: IRemoteService = HttpRemoteService()
    /**
     * Keeps insertion order. Access is guarded by synchronizing on the map itself, because payload
     * reads it on the worker while registerContextProperties writes from callers.
     */
    private val contextProperties = LinkedHashMap<String, ContextProperty>()
    private val userInfo: UserInfo
    private var channel = ""
    private var shopId: String
    /**
     * Channel, longitude and latitude live only in memory and are empty until set.
     */
    private var longitude = ""
    private var latitude = ""

    var appId = ""
    val deviceId: String
    var locationProvider: ILocationProvider? = null

    init {
        // A reinstall restores the device id from the backup before a new one is made.
        if (!prefs.contains(KEY_DEVICE_ID)) runCatching { prefs.writePrefsBy(PREFS_NAME) }
        // If the key is still absent after the restore attempt, this is a first run. The new id
        // and the first-open time are written together with commit, so they are on disk before the
        // backup.
        if (!prefs.contains(KEY_DEVICE_ID)) {
            prefs.edit().putString(KEY_DEVICE_ID, UUID.randomUUID().toString())
                .putLong(KEY_FIRST_OPEN, System.currentTimeMillis()).commit()
            // A failed backup is logged and otherwise ignored.
            runCatching { prefs.backupUserPrefs(PREFS_NAME) }.onFailure { TrackLog.printStackTrace(it) }
        }
        // The key is present here, either restored or just written.
        deviceId = prefs.getString(KEY_DEVICE_ID, null)!!
        userInfo = UserInfo(deviceId, prefs.getLong(KEY_FIRST_OPEN, 0L), prefs.getString(KEY_LOGIN_ID, "")!!,
            prefs.getString(KEY_MOBILE, "")!!)
        shopId = prefs.getString(KEY_SHOP_ID, "")!!
        // Restores the properties saved by registerContextProperties and drops entries for which
        // ContextProperty.fromJSON returns null.
        JSONArray(prefs.getString(KEY_CONTEXT, "[]")).let { array ->
            (0 until array.length()).mapNotNull { ContextProperty.fromJSON(array.optJSONObject(it)) }
                .forEach { contextProperties[it.key] = it }
        }
        (this.context as? Application)?.registerActivityLifecycleCallbacks(ActivityLifecycleListener(this))
        ExceptionHandler.init()
    }

    /**
     * An auto event takes its enum's id and type, while a custom id gets type custom unless type()
     * changes it.
     */
    fun buildEvent(event: AutoEventEnum) = EventBuildDelegate(event.eventId, event.eventType)

    fun buildEvent(eventId: String) = EventBuildDelegate(eventId, TYPE_CUSTOM)

    /**
     * The page type falls back to the Activity's canonical class name when no page name is given.
     */
    fun trackPageEvent(event: AutoEventEnum, activity: Activity, pageName: String?, params: Map<String, String>) {
        buildEvent(event).pageType(pageName ?: activity.javaClass.canonicalName).params(params).track()
    }

    private fun track(event: Event, immediately: Boolean) {
        // The crash history sees the event on the caller's thread, before the write is queued.
        CrashHistoryEventsManager.handleEventTrack(event)
        executor.execute {
            val count = store.insertEvent(event)
            // insertEvent's return is taken as the stored count. For example, the 20th stored
            // event, or any event with immediately set, makes this same thread send right after
            // the write.
            if (immediately || count >= FLUSH_COUNT) sendEvents()
        }
    }

    fun flush() {
        // Queued behind any pending inserts, so events tracked before flush go in this send.
        executor.execute { sendEvents() }
    }

    private fun sendEvents() {
        // When offline, nothing is read or removed, and stored events wait for the next trigger.
        if (!remoteService.isOnline(context, null)) return
        // generateData gets the batch limit and the size threshold, and calls the lambda with a
        // batch's last row id and its records as a JSON array string.
        store.generateData(DBParams.TABLE_EVENTS, BATCH_LIMIT, REQUEST_THRESHOLD) { lastId, records ->
            val sent = try {
                // A null response, a status outside 200 to 299 or an exception all count as not
                // sent. use closes the response.
                remoteService.performRequest(dataServerUrl, payload(records), null)?.use { it.isSuccessful } ?: false
            } catch (e: Exception) {
                TrackLog.printStackTrace(e, "[Send] request failed")
                false
            }
            if (sent) {
                // Rows go only after the server accepts them, so a failed batch stays stored for a
                // later send.
                store.cleanEventsById(lastId)
                IRemoteService.REQUEST_OK
            } else IRemoteService.REQUEST_FAILED
        }
    }

    private fun payload(records: String): String {
        val now = System.currentTimeMillis()
        val metrics = context.resources.displayMetrics
        // Null Build fields become empty strings. Longitude and latitude are whatever
        // requestLocation last set.
        val env = Env(appVersion(), channel, "android", Build.VERSION.RELEASE ?: "", networkType(), Build.MODEL ?: "",
            metrics.widthPixels, metrics.heightPixels, "", longitude, latitude, null, null,
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID))
        val ctx = JSONArray()
        synchronized(contextProperties) {
            // Properties with deadTime 0 never expire; others are sent only while deadTime is
            // later than now. For example, a deadTime of 1000 is dropped when now is 1000.
            contextProperties.values.filter { it.deadTime == 0L || it.deadTime > now }.forEach { ctx.put(it.toJSON()) }
        }
        return JSONObject().apply {
            put("plat", PlatForm(appId, "android", SDK_VERSION).toJson())
            // The shop id is added to the user block on every batch, so setShopId affects the next
            // send.
            put("user", userInfo.toJson().put("sid", shopId))
            put("env", env.toJson())
            put("ctx", ctx)
            // records is parsed back into an array, so it nests as JSON and not as a quoted
            // string.
            put("events", JSONArray(records))
        }.toString()
    }

    /**
     * Empty when the package info can't be read or has no versionName.
     */
    private fun appVersion() =
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull() ?: ""

    @Suppress("DEPRECATION")
    private fun networkType(): String {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // The lower-cased type name of the active network, such as wifi, or none when no network
        // is active.
        return manager?.activeNetworkInfo?.typeName?.lowercase() ?: "none"
    }

    /**
     * Does nothing without a locationProvider. The result arrives through the callback and is used
     * from the next payload on.
     */
    fun requestLocation() {
        locationProvider?.getLocation(context, object : ILocationProvider.Callback {
            override fun onLocationResult(lng: String?, lat: String?) {
                longitude = lng ?: ""
                latitude = lat ?: ""
            }
        })
    }

    /**
     * Stores the crash before returning (the process is about to end), with the recent clicks and pages.
     */
    fun reportError(throwable: Throwable?, properties: Map<String, String>) {
        val params = LinkedHashMap<String, Any?>(properties)
        params["error"] = throwable?.toString()
        params["stack"] = throwable?.let { android.util.Log.getStackTraceString(it) }
        params["history"] = CrashHistoryEventsManager.formatHistoryJson()
        val crash = Event(EVENT_CRASH, TYPE_CRASH, null, params)
        // On the worker itself, waiting on the executor would deadlock, so the insert runs inline.
        if (Thread.currentThread() === worker) {
            store.insertEvent(crash)
        } else {
            // On any other thread the insert is queued and awaited for at most one second. A
            // timeout or failure is swallowed so crash handling can continue.
            runCatching { executor.submit { store.insertEvent(crash) }.get(1, TimeUnit.SECONDS) }
        }
    }

    fun setChannel(channel: String) {
        this.channel = channel
    }

    /**
     * Updates the value in memory at once and saves it asynchronously with apply.
     */
    fun onLogin(loginId: String) {
        userInfo.loginId = loginId
        prefs.edit().putString(KEY_LOGIN_ID, loginId).apply()
    }

    /**
     * Logout is a login with an empty id.
     */
    fun onLogout() = onLogin("")

    fun setShopId(shopId: String) {
        this.shopId = shopId
        prefs.edit().putString(KEY_SHOP_ID, shopId).apply()
    }

    fun setMobile(mobile: String) {
        userInfo.mobile = mobile
        prefs.edit().putString(KEY_MOBILE, mobile).apply()
    }

    /**
     * Properties sent with every batch from now on, kept across starts.
     */
    fun registerContextProperties(properties: Map<String, Any>) {
        val array = JSONArray()
        synchronized(contextProperties) {
            // Values are stored as their toString. A key already present is replaced and keeps its
            // place in the insertion order.
            properties.forEach { (k, v) -> contextProperties[k] = ContextProperty(k, v.toString()) }
            // The whole map, old entries and new, is saved, so each call persists every current
            // property.
            contextProperties.values.forEach { array.put(it.toJSON()) }
        }
        prefs.edit().putString(KEY_CONTEXT, array.toString()).apply()
    }

    fun setOkHttpClient(client: OkHttpClient) {
        okHttpClient = client
    }

    /**
     * Returned by buildEvent. Each setter returns the same delegate, so calls chain before track.
     */
    inner class EventBuildDelegate internal constructor(private val eventId: String, private var type: String) {
        private var pageType: String? = null
        private var params: Map<String, Any?>? = null
        private var desc = ""

        fun pageType(pageType: String?) = apply { this.pageType = pageType }
        fun params(params: Map<String, Any?>?) = apply { this.params = params }
        fun desc(desc: String) = apply { this.desc = desc }
        fun type(type: String) = apply { this.type = type }

        /**
         * Queues the event; trackImmediately also forces a send after its insert.
         */
        fun track() = track(Event(eventId, type, pageType, params, desc), false)

        fun trackImmediately() = track(Event(eventId, type, pageType, params, desc), true)
    }

    interface InstanceProcessor {
        fun process(analyticsAPI: AnalyticsAPI)
    }

    /**
     * Posts each batch as JSON with the client given to setOkHttpClient.
     */
    private inner class HttpRemoteService : IRemoteService {
        /**
         * Runs synchronously on the calling thread, which is the worker when sendEvents calls it;
         * the caller closes the response.
         */
        override fun performRequest(url: String, data: String, ssl: SSLSocketFactory?): Response? {
            val request = Request.Builder().url(url).post(RequestBody.create(JSON, data)).build()
            return okHttpClient.newCall(request).execute()
        }

        @Suppress("DEPRECATION")
        override fun isOnline(context: Context, offlineMode: IRemoteService.OfflineMode?): Boolean {
            // Offline when the mode says so, or when no connected active network is reported.
            if (offlineMode?.isOffline == true) return false
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            return manager?.activeNetworkInfo?.isConnected ?: false
        }

        override fun checkIsAnalyticsServerBlocked() {}
    }

    companion object {
        private const val PREFS_NAME = "zan_analytics_prefs"
        private const val KEY_DEVICE_ID = "device_id"
        private const val KEY_FIRST_OPEN = "first_open_time"
        private const val KEY_LOGIN_ID = "login_id"
        private const val KEY_MOBILE = "mobile"
        private const val KEY_SHOP_ID = "shop_id"
        private const val KEY_CONTEXT = "context_properties"
        private const val TYPE_CUSTOM = "custom"
        private const val TYPE_CRASH = "crash"
        private const val EVENT_CRASH = "app_crash"
        private const val SDK_VERSION = "1.0.0"
        /** Stored events that start a send without flush(). */
        private const val FLUSH_COUNT = 20
        /**
         * The batch size passed to generateData.
         */
        private const val BATCH_LIMIT = 500
        /** Upper size of one request body's event array, in characters. */
        private const val REQUEST_THRESHOLD = 50 * 1024L
        private val JSON = MediaType.parse("application/json; charset=utf-8")

        /**
         * The static setters below only assign these flags.
         */
        @JvmField
        var isDebug = false
        @JvmField
        var isSendAutoEvent = true
        @JvmField
        var isSendPageAction = true
        @JvmField
        var isAutoTrackFragment = true

        /**
         * Volatile, so a URL set from any thread is seen by the worker's next send.
         */
        @Volatile
        private var dataServerUrl = AnalyticsConfig.ANALYTICS_SERVER_ADDRESS
        private var instance: AnalyticsAPI? = null

        /**
         * Synchronized, so concurrent first calls build one instance. The context is needed, and
         * must be non-null, only on the first call.
         */
        @JvmStatic
        @Synchronized
        fun get(context: Context?): AnalyticsAPI = instance ?: AnalyticsAPI(context!!).also { instance = it }

        @JvmStatic
        fun allInstances(processor: InstanceProcessor) {
            // Runs the processor only once the instance exists.
            instance?.let { processor.process(it) }
        }

        @JvmStatic
        fun setDebug(debug: Boolean) {
            isDebug = debug
        }

        @JvmStatic
        fun setAutoEventEnable(enable: Boolean) {
            isSendAutoEvent = enable
        }

        @JvmStatic
        fun setSendPageAction(enable: Boolean) {
            isSendPageAction = enable
        }

        @JvmStatic
        fun setAutoTrackFragment(enable: Boolean) {
            isAutoTrackFragment = enable
        }

        @JvmStatic
        fun setDataServerUrl(url: String) {
            dataServerUrl = url
        }
    }
}
