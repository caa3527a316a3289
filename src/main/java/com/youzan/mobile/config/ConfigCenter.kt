/*
 * Keeps remote configuration per module, where each module is registered by setConfigKey with its
 * client credentials and a bundled asset file of defaults. Lookups go through loadConfig, which
 * tries an in-memory JsonObject first, then the JSON string persisted in DataManager's database,
 * then the defaults that withDefault wrote to BackupSolution. A refresh always runs as a chain:
 * requestAccessToken calls fetchAccessToken against the SSO endpoint, a successful response stores
 * accessToken and calls fetchRemoteConfigs, and that call sends the local version and persists the
 * data and version only when the server reports a newer one. Refreshes start on every foreground
 * event, from fetchRemoteConfig, or from getAllDatas. The companion's init must run before
 * getInstance.
 */
package com.youzan.mobile.config

import android.app.Application
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.youzan.mobile.DataManager
import com.youzan.mobile.app.lifecycle.AppLifecycleCallbacks
import com.youzan.mobile.app.lifecycle.AppLifecycleManager
import com.youzan.mobile.config.backup.BackupSolution
import com.youzan.mobile.config.constant.ConfigConstants
import com.youzan.mobile.config.model.ModuleConfigCenter
import com.youzan.mobile.config.remote.AccessTokenResponse
import com.youzan.mobile.config.remote.ConfigCenterService
import com.youzan.mobile.config.remote.ConfigResponse
import com.youzan.mobile.remote.CarmenServiceFactory
import com.youzan.mobile.remote.ServiceFactory
import com.youzan.mobile.remote.rx.transformer.RemoteTransformer
import com.youzan.mobile.zandeviceinfo.ZanDeviceInfoManager
import java.io.BufferedReader
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStreamReader
import java.lang.ref.WeakReference
import rx.functions.Action1

/**
 * Serves as the lifecycle callback that AppLifecycleManager notifies, so onEnterForeground drives
 * periodic refreshes.
 */
class ConfigCenter(context: Context) : AppLifecycleCallbacks {


    /**
     * Held weakly because the singleton lives for the whole process; get() may return null after
     * collection, and withAsset then does nothing.
     */
    private val contextRef: WeakReference<Context> = WeakReference(context)
    /**
     * Keyed by configKey. Methods given an unregistered key either return silently or fall back to
     * stored data.
     */
    private val moduleConfigs = hashMapOf<String, ModuleConfigCenter>()
    var mGetUUID: GetUUID? = null

    /**
     * Stays null until a token request succeeds, and is overwritten, possibly with null, by each
     * token response. It is sent with every config request.
     */
    private var accessToken: String? = null
    /**
     * Cache of every module's config, keyed by module name. It becomes null when loadConfig
     * reloads and nothing is stored, because Gson returns null for null input.
     */
    private var configData: JsonObject? = JsonObject()
    /**
     * Maps module name to numeric version id, mirrored to DB_KEY_CONFIG_VERSION.
     */
    private var configVersions: JsonObject? = JsonObject()
    //use to backup
    private var revealConfigs: JsonObject? = JsonObject()

    /**
     * DataManager must be initialised here, before any DataManager.database() call made by the
     * lookups below.
     */
    init {
        DataManager.init(context)
        EventPush.register(context)
    }

    /**
     * Returns null when no config string has been persisted yet.
     */
    private fun readStoredConfig(): JsonObject? =
        Gson().fromJson(DataManager.database().getString(ConfigConstants.DB_KEY_CONFIG_DATA, null), JsonObject::class.java)

    /**
     * On a cache miss the whole cache is replaced by the stored copy. If the module is still
     * missing, its entry from the backup defaults is added to the cache only and is never
     * persisted here. For example, if module "a" is absent from the database but present in the
     * backup, the first call copies the backup entry into the cache, and later calls return it
     * without reading the database again.
     */
    private fun loadConfig(moduleName: String): JsonElement? {
        if (null == configData || null == configData!!.get(moduleName)) {
            configData = readStoredConfig()
            if (null == configData || null == configData!!.get(moduleName)) {
                val backupData = Gson().fromJson(BackupSolution.configuration(), JsonObject::class.java)
                val backupJsonObject = backupData?.get(moduleName)
                // Recreates an empty cache so that the backup entry has somewhere to go when
                // nothing was stored.
                if (null == configData) {
                    configData = JsonObject()
                }
                backupJsonObject?.let {
                    configData?.add(moduleName, it)
                }
            }
        }
        return configData?.get(moduleName)
    }

    /**
     * Unregistered modules are ignored. Sending the local version lets the server answer with
     * hasNewVersion false when nothing changed.
     */
    private fun fetchRemoteConfigs(moduleName: String) {
        val config = moduleConfigs[moduleName] ?: return
        val appContext = contextRef.get()
        val configObservable = configService!!.configs(ConfigConstants.SDK_VERSION, ConfigConstants.OS,
                config.extras, config.moduleVersion, config.configKey,
                getLocalVersion(moduleName), accessToken, ZanDeviceInfoManager.getDFP())
        configObservable.compose(RemoteTransformer<ConfigResponse>(appContext))
                .map(ConfigsRefreshMapper.instance)
                .subscribe(object : Action1<ConfigResponse.Configs?> {
                    override fun call(configs: ConfigResponse.Configs?) {
                        // Nothing is written unless the server reports a newer version. A missing
                        // versionId is stored as 0.
                        if (null != configs && configs.hasNewVersion) {
                            val versionId = configs.versionId
                            saveConfigVersion(moduleName, versionId ?: 0)
                            // The payload is stringified here and re-parsed as a JSON object by
                            // saveConfigData.
                            saveConfigData(moduleName, "${configs.configs}")
                        }
                    }
                }, ConfigErrorLogger.instance)
    }

    /**
     * Each refresh starts with a fresh token request. The configKey is passed on as the module
     * name for the config fetch that follows.
     */
    private fun requestAccessToken(moduleName: String) {
        val moduleConfigCenter = moduleConfigs[moduleName] ?: return
        fetchAccessToken(moduleConfigCenter.configKey, moduleConfigCenter.clientId, moduleConfigCenter.clientSecret)
    }

    /**
     * The stored map is reloaded only when the module is missing from the cache, and 0 is returned
     * when no version exists. Versions are written as numbers by addProperty, so a stored 3 reads
     * back as "3" and then as 3.
     */
    private fun getLocalVersion(moduleName: String): Int {
        if (null == configVersions || null == configVersions!!.get(moduleName)) {
            configVersions = Gson().fromJson(
                    DataManager.database().getString(ConfigConstants.DB_KEY_CONFIG_VERSION, null), JsonObject::class.java)
        }
        configVersions?.get(moduleName)?.let {
            return it.toString().toInt()
        }
        return 0
    }

    /**
     * Created lazily on first read, which the !! at the call sites relies on.
     */
    private var configService: ConfigCenterService? = null
        get() {
            if (null == field) {
                field = CarmenServiceFactory.createOauthEntry<ConfigCenterService>(ConfigCenterService::class.java)
            }
            return field
        }

    /**
     * Builds a new Retrofit instance on every call. On success the token is stored and the config
     * fetch follows. On failure the error is only logged and no config request is made for this
     * module.
     */
    private fun fetchAccessToken(moduleName: String, clientId: String, clientSecret: String) {
        val retrofit = ServiceFactory.createRetrofit(ConfigConstants.SSO_URL)
        val configTokenObservable = retrofit.create(ConfigCenterService::class.java).getAccessToken(clientId, clientSecret)
        configTokenObservable.compose(RemoteTransformer<AccessTokenResponse>(contextRef.get()))
                .map(AccessTokenDataMapper.instance)
                .subscribe(object : Action1<AccessTokenResponse.Data?> {
                    override fun call(data: AccessTokenResponse.Data?) {
                        accessToken = data?.accessToken
                        fetchRemoteConfigs(moduleName)
                    }
                }, AccessTokenErrorLogger.instance)
    }


    /**
     * Reads the whole asset line by line and appends "\n" after every line, including the last. It
     * returns null if the file is missing or any read fails.
     */
    private fun readAssetFile(context: Context, filePath: String): String? {
        try {
            val bufferedReader = BufferedReader(InputStreamReader(context.assets.open(filePath)))
            val content = StringBuilder()
            var line: String?
            line = bufferedReader.readLine()
            while (null != line) {
                content.append(line)
                content.append("\n")
                line = bufferedReader.readLine()
            }
            bufferedReader.close()
            return content.toString()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Before adding this module, copies in stored modules that the cache lacks, so writing the
     * cache back keeps them. For example, with {a, b} stored and an empty cache, saving c persists
     * {a, b, c}. Cache entries win over stored ones, and any backup entries loadConfig put in the
     * cache are persisted too.
     */
    private fun saveConfigData(moduleName: String, data: String) {
        val jsonObject = Gson().fromJson(data, JsonObject::class.java)
        if (null != jsonObject) {
            readStoredConfig()?.entrySet()?.forEach {
                if (configData?.has(it.key) == false) {
                    configData?.add(it.key, it.value)
                }
            }
            // Replaces any earlier entry for this module.
            configData?.add(moduleName, jsonObject)
            try {
                // A failed write is only printed, and the in-memory cache still holds the new
                // data.
                DataManager.database().putString(ConfigConstants.DB_KEY_CONFIG_DATA, configData?.toString())
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Writes the whole version map. On the request paths, getLocalVersion has already loaded the
     * stored map whenever the module was missing from the cache.
     */
    private fun saveConfigVersion(moduleName: String, version: Int) {
        if (null == configVersions) {
            configVersions = JsonObject()
        }
        configVersions?.addProperty(moduleName, version)
        try {
            DataManager.database().putString(ConfigConstants.DB_KEY_CONFIG_VERSION, configVersions?.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Asynchronous and returns nothing. Results land in the cache and database when the token and
     * config requests succeed.
     */
    fun fetchRemoteConfig(configKey: String) {
        requestAccessToken(configKey)
    }

    /**
     * Skips the token request and uses whatever accessToken is currently held, which may be null.
     * The callback receives the new server data, or else the cached, stored or backup data when
     * there is no newer version, the request fails, or the key is unregistered.
     */
    fun fetchRemoteConfigAndGetAllDatasByConfigKey(configKey: String, callback: FetchRemoteAndGetAllDatasCallback) {
        val config = moduleConfigs[configKey]

        if (null != config) {
            val appContext = contextRef.get()
            val configObservable = configService!!.configs(ConfigConstants.SDK_VERSION, ConfigConstants.OS,
                    config.extras, config.moduleVersion, config.configKey,
                    getLocalVersion(configKey), accessToken, ZanDeviceInfoManager.getDFP())
            configObservable.compose(RemoteTransformer<ConfigResponse>(appContext))
                    .map(ConfigsFetchMapper.instance)
                    .subscribe(object : Action1<ConfigResponse.Configs?> {
                        override fun call(configs: ConfigResponse.Configs?) {
                            if (null != configs && configs.hasNewVersion) {
                                val versionId = configs.versionId
                                saveConfigVersion(configKey, versionId ?: 0)
                                saveConfigData(configKey, "${configs.configs}")
                                // Passes the server's payload directly rather than the copy
                                // re-read from the cache.
                                callback.onCallback(configs.configs)
                            } else {
                                callback.onCallback(getAllDataWithConfigKey(configKey))
                            }
                        }
                    }, object : Action1<Throwable> {
                        override fun call(throwable: Throwable?) {
                            if (throwable == null) return
                            if (!TextUtils.isEmpty(throwable.message)) {
                                Log.e(ConfigConstants.TAG, throwable.message)
                            }
                            callback.onCallback(getAllDataWithConfigKey(configKey))
                        }
                    })
        } else {
            callback.onCallback(getAllDataWithConfigKey(configKey))
        }

    }

    /**
     * Returns the module's whole config object, which may come from the backup defaults.
     */
    fun getAllDataWithConfigKey(configKey: String): JsonElement? {
        return loadConfig(configKey)
    }

    /**
     * Refreshes every registered module, each with its own token request.
     */
    internal fun getAllDatas() {
        val it = moduleConfigs.entries.iterator()
        while (it.hasNext()) {
            val entry = it.next()
            requestAccessToken(entry.key)
        }
    }

    fun getBooleanByKey(configKey: String, key: String, defaultValue: Boolean): Boolean {
        return getConfigValueByKey(configKey, key)?.asBoolean ?: defaultValue
    }

    /**
     * An empty key yields null. The second loadConfig call is served from the cache filled by the
     * first. If the module entry is not a JSON object, Gson's asJsonObject throws.
     */
    fun getConfigValueByKey(configKey: String, key: String): JsonElement? {
        if (TextUtils.isEmpty(key)) {
            return null
        }
        if (loadConfig(configKey) == null) {
            return null
        }
        return loadConfig(configKey)?.asJsonObject?.get(key)
    }

    fun getFloatByKey(configKey: String, key: String, defaultValue: Float): Float {
        return getConfigValueByKey(configKey, key)?.asFloat ?: defaultValue
    }

    fun getIntByKey(configKey: String, key: String, defaultValue: Int): Int {
        return getConfigValueByKey(configKey, key)?.asInt ?: defaultValue
    }

    /**
     * Expects the value to be stored as a string holding JSON text. For example, "[1,2]" is parsed
     * into a two-element array.
     */
    fun getJsonArrayByKey(configKey: String, key: String): JsonArray? {
        if (null == getConfigValueByKey(configKey, key)) {
            return null
        }
        return JsonParser().parse(getConfigValueByKey(configKey, key)?.asString).asJsonArray
    }

    /**
     * Like getJsonArrayByKey, the value must be a string of JSON text, here one that parses to an
     * object.
     */
    fun getJsonObjectByKey(configKey: String, key: String): JsonObject? {
        if (null == getConfigValueByKey(configKey, key)) {
            return null
        }
        return JsonParser().parse(getConfigValueByKey(configKey, key)?.asString).asJsonObject
    }

    fun getLongByKey(configKey: String, key: String, defaultValue: Long): Long {
        return getConfigValueByKey(configKey, key)?.asLong ?: defaultValue
    }

    fun getStringByKey(configKey: String, key: String, defaultValue: String): String {
        return getConfigValueByKey(configKey, key)?.asString ?: defaultValue
    }

    override fun onEnterBackground() {

    }

    /**
     * Refreshes every registered module each time the app returns to the foreground.
     */
    override fun onEnterForeground() {
        for ((key) in moduleConfigs) {
            requestAccessToken(key)
        }
    }

    /**
     * Registers a module or replaces an earlier registration, then loads its asset as the module's
     * default. No fetch is started. The extras stay unset when otherInfo is null.
     */
    fun setConfigKey(configKey: String, moduleVersion: String, localFileName: String, clientId: String, clientSecret: String, otherInfo: HashMap<String, Any>?) {
        val config = ModuleConfigCenter()
        config.configKey = configKey
        config.moduleVersion = moduleVersion
        config.clientId = clientId
        config.clientSecret = clientSecret
        config.localFileName = localFileName
        if (null != otherInfo) {
            config.extras = Gson().toJson(otherInfo)
        }
        moduleConfigs[configKey] = config
        withAsset(configKey, localFileName)
    }

    fun setOtherInfoAndFetch(configKey: String, otherInfo: HashMap<String, Any>?) {
        setOtherInfoForConfig(configKey, otherInfo)
        fetchRemoteConfig(configKey)
    }

    /**
     * Unregistered keys are ignored. Unlike setConfigKey, a null otherInfo is still serialised,
     * which Gson turns into "null".
     */
    fun setOtherInfoForConfig(configKey: String, otherInfo: HashMap<String, Any>?) {
        val config = moduleConfigs[configKey]
        config?.let {
            it.extras = Gson().toJson(otherInfo)
            moduleConfigs[configKey] = it
        }
    }

    /**
     * Does nothing when the context has been collected or the asset is missing or empty.
     */
    fun withAsset(moudleName: String, fileName: String): ConfigCenter {
        val context = contextRef.get() ?: return this
        val configData = readAssetFile(context, fileName)
        if (!TextUtils.isEmpty(configData)) {
            withDefault(moudleName, configData!!)
        }
        return this
    }

    /**
     * The config must parse as a JSON object. The whole set of defaults added so far is rewritten
     * to the backup each time, so after "a" and then "b" the backup holds {"a":…,"b":…}, which
     * loadConfig reads back on a miss.
     */
    fun withDefault(moudleName: String, config: String): ConfigCenter {
        revealConfigs?.add(moudleName, Gson().fromJson(config, JsonObject::class.java))
        BackupSolution.backup(revealConfigs.toString())
        return this
    }

    /**
     * Process-wide singleton.
     */
    companion object {

        private var instance: ConfigCenter? = null

        /**
         * Throws NullPointerException if init has not run yet.
         */
        fun getInstance() = instance!!

        /**
         * Only the first call creates the instance, registers it for lifecycle events and
         * initialises device info. Later calls return that same instance and ignore their
         * argument.
         */
        fun init(app: Application): ConfigCenter {
            if (null == instance) {
                instance = ConfigCenter(app)
                AppLifecycleManager.bind(app).register(instance)
                ZanDeviceInfoManager.init(app)
            }
            return instance!!
        }
    }

    @Deprecated("Use DFP instead")
    interface GetUUID {
        fun getUUIDByConfigKey(configKey: String): String?
    }

    /**
     * Invoked by fetchRemoteConfigAndGetAllDatasByConfigKey with either fresh or fallback data.
     * The value is null when no source has the module.
     */
    interface FetchRemoteAndGetAllDatasCallback {
        fun onCallback(jsonElement: JsonElement?)
    }
}
