/*
 * Builds form-field maps for SMS-captcha sign-in, one-key sign-in, third-party sign-in,
 * registration, password reset and captcha checks. It sends them through a Retrofit service over a
 * shared OkHttp client and returns each reply as an RxJava stream. Most request maps start from
 * getSceneAndClientArgument, usually through getBaseArgument, which adds the phone number and
 * country code; each call then adds its own fields. Requests run on the io scheduler and deliver
 * on the Android main thread, where most calls turn a reply whose ok() is false into a typed
 * error. Successful sign-in and register replies have their tokens and session id saved to the
 * account store before subscribers receive them.
 */
package com.youzan.mobile.account.api

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.youzan.mobile.account.AccountStore
import com.youzan.mobile.account.AppInfo
import com.youzan.mobile.account.CryptoUtil
import com.youzan.mobile.account.ZanAccount
import com.youzan.mobile.account.behavior.BehaviorSource
import com.youzan.mobile.account.behavior.CommonSource
import com.youzan.mobile.account.behavior.LoginAndRegisterSource
import com.youzan.mobile.account.behavior.ThirdLoginSource
import com.youzan.mobile.account.error.ChangePasswordErrorException
import com.youzan.mobile.account.error.LoginErrorException
import com.youzan.mobile.account.error.RegisterErrorException
import com.youzan.mobile.account.error.VerifyErrorException
import com.youzan.mobile.account.model.SignInModel
import com.youzan.mobile.account.model.login.BaseAccountResult
import com.youzan.mobile.account.model.login.ChangePasswordResult
import com.youzan.mobile.account.model.login.LoginResult
import com.youzan.mobile.account.model.login.OneKeyLoginResult
import com.youzan.mobile.account.model.login.RegisterResult
import com.youzan.mobile.account.model.login.SecurityCertResult
import com.youzan.mobile.account.model.login.ThirdLoginResult
import com.youzan.mobile.account.remote.services.NewAccountService
import com.youzan.mobile.account.utils.Utils
import com.youzan.mobile.growinganalytics.AnalyticsAPI
import com.youzan.mobile.security.ZanSecurity
import com.youzan.mobile.zandeviceinfo.ZanDeviceInfoManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.regex.Pattern

/**
 * The context is kept for the User-Agent interceptor, the cookie preferences and the device id
 * lookup; all three constructor arguments are also handed to BaseAPI.
 */
class NewAccountAPI(context: Context, appInfo: AppInfo?, accountStore: AccountStore?) : BaseAPI(context, appInfo, accountStore) {
    companion object {
        // Settable so that a run or a test can point the passport and account hosts elsewhere;
        // read when an instance is created.
        @JvmStatic
        var CAPTCHA_BASE_URL = "https://passport.accounts.example"
        @JvmStatic
        var ACCOUNT_BASE_URL = "https://account.accounts.example/native-app/"
    }

    /**
     * Built once per instance from three values that getSecString reads from
     * ACCOUNT_SECURITY_GROUP; its encrypt is used only for the password field in reWriteBySms and
     * registerBySms.
     */
    internal val cryptoUtil = CryptoUtil(
        ZanSecurity.getSecString("ACCOUNT_SECURITY_GROUP", "YZ_AES_KEY"),
        ZanSecurity.getSecString("ACCOUNT_SECURITY_GROUP", "YZ_AES_IV"),
        ZanSecurity.getSecString("ACCOUNT_SECURITY_GROUP", "YZ_CIPHER"))

    /**
     * Cookies are persisted in a private SharedPreferences file, so they survive restarts, and
     * both Retrofit instances share this client, so a cookie set by one reply is offered on later
     * requests to either host, subject to normal cookie domain rules.
     */
    private val okhttpClient = OkHttpClient.Builder()
            .cookieJar(PersistentCookieJar(SetCookieCache(), SharedPrefsCookiePersistor(context.applicationContext.getSharedPreferences("ZanAccountCaptchaSession", Context.MODE_PRIVATE))))
            .addInterceptor { chain ->
                val userAgent = Utils.getUserAgent(context) + " " + context.packageName + "/" + Utils.getVersionName(context)
                // Removing the header before adding it leaves the request with exactly one
                // User-Agent, shaped like "<default agent> com.example.app/1.2.0", where the last
                // part is the package name followed by the version name.
                val builder = chain.request().newBuilder()
                        .removeHeader("User-Agent")
                        .addHeader("User-Agent", userAgent)
                        .build()
                val response = chain.proceed(builder)
                // The body is read fully into a string and re-wrapped, so the converter downstream
                // gets an in-memory body; a missing body becomes an empty one with a null content
                // type.
                response.newBuilder().body(ResponseBody.create(response.body()?.contentType(), response.body()?.string() ?: "")).build()
            }.build()
    /**
     * Both the RxJava 1 and RxJava 2 call adapters are registered; Retrofit uses the first factory
     * that accepts a method's return type, so service methods may declare either kind of
     * Observable.
     */
    val passportRetrofit = Retrofit.Builder()
            .client(okhttpClient)
            .baseUrl(CAPTCHA_BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

    /**
     * Shares the client above, so it gets the same cookies and User-Agent; Retrofit rejects a base
     * URL whose path doesn't end in "/", so a replacement ACCOUNT_BASE_URL must keep its trailing
     * slash.
     */
    val accountRetrofit = Retrofit.Builder()
            .client(okhttpClient)
            .baseUrl(ACCOUNT_BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

    /**
     * Every request in this class goes through this service, and therefore to the account host.
     */
    val accountService = accountRetrofit.create(NewAccountService::class.java)

    /**
     * Returns a new mutable map on each call, so device id and location are read at request time
     * and callers can add their own fields; a missing latitude or longitude is sent as "0.0".
     */
    private fun getSceneAndClientArgument() = mutableMapOf(
            "carmenClient[clientId]" to ZanSecurity.getSecString("CLIENT_ID"),
            "carmenClient[clientSecret]" to ZanSecurity.getSecString("CLIENT_SECRET"),
            "scene[deviceName]" to Build.DEVICE,
            "scene[deviceType]" to "1",
            "scene[deviceId]" to AnalyticsAPI.get(context.applicationContext).deviceId,
            "scene[geoLatitude]" to (ZanDeviceInfoManager.getLat()?.toDouble() ?: 0.0).toString(),
            "scene[geoLongitude]" to (ZanDeviceInfoManager.getLng()?.toDouble() ?: 0.0).toString()
    )

    /**
     * 获取密码强度
     *
     * @param password 需要计算密码强度的字符串
     */
    fun getPasswordLevel(password: String): Int {
        // Starts at -1 and adds one for each character class present: digits, ASCII letters,
        // anything else. So "" gives -1, "abcdef" gives 0, "abc123" gives 1 and "a1!" gives 2;
        // length plays no part.
        var level = -1
        if (Pattern.compile("\\d+").matcher(password).find()) {
            level++
        }
        if (Pattern.compile("[a-zA-Z]+").matcher(password).find()) {
            level++
        }
        if (Pattern.compile("[^A-Za-z0-9]+").matcher(password).find()) {
            level++
        }
        Log.d("ZanAccount", "passwordLevel: $level")
        return level
    }

    /**
     * 拼参数
     */
    fun getBaseArgument(source: BehaviorSource): MutableMap<String, String> {
        val lat = ZanDeviceInfoManager.getLat()?.toDouble()
        val lng = ZanDeviceInfoManager.getLng()?.toDouble()
        // TextUtils.isEmpty treats null and "" alike, so either one is sent as "+86".
        val map = mutableMapOf(
                "mobile" to source.phone(),
                "countryCode" to (if (TextUtils.isEmpty(source.countryCode())) "+86" else source.countryCode())
        )
        // None of the scene or client keys clash with "mobile" or "countryCode", so the order of
        // the puts doesn't matter here.
        map.putAll(getSceneAndClientArgument())
        return map
    }

    /**
     * 手机号直接注册登录
     */
    @SuppressLint("CheckResult")
    fun loginAndRegisterBySms(source: LoginAndRegisterSource): Observable<LoginResult> {
        // Unlike loginBySms, this call also sends the session id taken from the source.
        val map = getBaseArgument(source)
        map.putAll(mapOf(
                "smsCaptcha" to source.captcha.toString(),
                "fromSource" to source.source().toString(),
                "sessionId" to source.sessionId()
        ))
        // subscribeOn moves the HTTP call to the io scheduler, and observeOn makes the map and
        // doOnNext below, as well as the subscriber, run on the main thread.
        return accountService.loginAndRegisterBySms(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // Throwing inside map turns a non-ok reply into onError, so doOnNext is
                    // skipped and nothing is saved for a failed sign-in.
                    if (!it.ok()) {
                        throw LoginErrorException(it.code, it.msg)
                    } else {
                        it
                    }
                }
                .doOnNext { loginResult: LoginResult ->
                    val accountStore = com.youzan.mobile.account.ZanAccount.services().accountStore()
                    // doOnNext runs before the subscriber's onNext, so the tokens and session id
                    // are already stored when the caller sees the result.
                    val signInModel = SignInModel()
                    signInModel.accessToken = loginResult.carmen().accessToken
                    signInModel.expiresIn = loginResult.carmen().expiresIn
                    signInModel.refreshToken = loginResult.carmen().refreshToken
                    signInModel.sessionId = loginResult.data.sessionId
                    accountStore.save(signInModel)
                }
    }

    /**
     * 手机号登录
     */
    fun loginBySms(source: CommonSource): Observable<LoginResult> {
        // Same fields as loginAndRegisterBySms except sessionId.
        val map = getBaseArgument(source)
        map.putAll(mapOf(
                "smsCaptcha" to source.captcha.toString(),
                "fromSource" to source.source().toString()
        ))
        return accountService.loginBySms(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    if (!it.ok()) {
                        throw LoginErrorException(it.code, it.msg)
                    } else {
                        it
                    }
                }
                .doOnNext { loginResult: LoginResult ->
                    val accountStore = com.youzan.mobile.account.ZanAccount.services().accountStore()
                    val signInModel = SignInModel()
                    signInModel.accessToken = loginResult.carmen().accessToken
                    signInModel.expiresIn = loginResult.carmen().expiresIn
                    signInModel.refreshToken = loginResult.carmen().refreshToken
                    signInModel.sessionId = loginResult.data.sessionId
                    accountStore.save(signInModel)
                }
    }

    /**
     * 腾讯一键登录
     */
    fun loginByTencent(@AccountSource source: Int, appId: String, carrier: String, authCode: String): Observable<OneKeyLoginResult> {
        // Starts from the scene and client fields only, with no mobile or countryCode; the user is
        // identified by authCode together with appId and carrier.
        val map = getSceneAndClientArgument()
        map.putAll(mapOf(
                "authCode" to authCode,
                "appId" to appId,
                "carrier" to carrier,
                "fromSource" to source.toString()
        ))
        return accountService.loginByTencent(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // Same error mapping as the SMS sign-ins: a reply that is not ok becomes a
                    // LoginErrorException carrying the server's code and message.
                    if (!it.ok()) {
                        throw LoginErrorException(it.code, it.msg)
                    } else {
                        it
                    }
                }
                .doOnNext { loginResult: OneKeyLoginResult ->
                    val accountStore = com.youzan.mobile.account.ZanAccount.services().accountStore()
                    val signInModel = SignInModel()
                    // The tokens are read from carmen() and the session id from data, the same way
                    // as for the SMS sign-ins.
                    signInModel.accessToken = loginResult.carmen().accessToken
                    signInModel.expiresIn = loginResult.carmen().expiresIn
                    signInModel.refreshToken = loginResult.carmen().refreshToken
                    signInModel.sessionId = loginResult.data.sessionId
                    accountStore.save(signInModel)
                }
    }

    /**
     * 三方登录
     */
    @SuppressLint("CheckResult")
    fun loginByThird(source: ThirdLoginSource): Observable<ThirdLoginResult> {
        val map = getBaseArgument(source)
        // Each entry becomes a bracketed form field via toString, e.g. key "openId" with value 42
        // is sent as thirdUser[openId]=42; a key that repeats an existing field name would
        // overwrite it.
        for (entry in source.thirdInformation) {
            val key = entry.key
            val `val` = entry.value
            map["thirdUser[$key]"] = `val`.toString()
        }
        map.putAll(mapOf(
                "fromSource" to source.source().toString()
        ))
        // The third-party type is passed to the service as a separate argument, apart from the
        // form map.
        return accountService.loginByThird(source.thirdLoginType, map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    if (!it.ok()) {
                        throw LoginErrorException(it.code, it.msg)
                    } else {
                        it
                    }
                }
                .doOnNext { loginResult: ThirdLoginResult ->
                    val accountStore = com.youzan.mobile.account.ZanAccount.services().accountStore()
                    val signInModel = SignInModel()
                    signInModel.accessToken = loginResult.carmen().accessToken
                    signInModel.expiresIn = loginResult.carmen().expiresIn
                    signInModel.refreshToken = loginResult.carmen().refreshToken
                    // The session id is read from data.userSession here, not from data as in the
                    // other sign-in calls.
                    signInModel.sessionId = loginResult.data.userSession.sessionId
                    accountStore.save(signInModel)
                }
    }

    /**
     * 找回密码
     */
    fun reWriteBySms(source: CommonSource): Observable<ChangePasswordResult> {
        // Level and length are computed from the plain password before it is encrypted. Only the
        // encrypted form is sent as "password" (the plain one when it cannot be encrypted, as in
        // AccountAPI).
        val map = getBaseArgument(source)
        map.putAll(mapOf(
                "smsCaptcha" to source.captcha.toString(),
                "fromSource" to source.source().toString(),
                "passwordLevel" to getPasswordLevel(source.passWord()).toString(),
                "password" to (cryptoUtil.encrypt(source.passWord()) ?: source.passWord()),
                "passwordLength" to source.passWord().length.toString())
        )

        // A password reset stores no tokens; a reply that is not ok becomes a
        // ChangePasswordErrorException.
        return accountService.reWriteBySms(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    if (!it.ok()) {
                        throw ChangePasswordErrorException(it.code, it.msg)
                    } else {
                        it
                    }
                }
    }

    /**
     * 注册
     */
    fun registerBySms(source: CommonSource): Observable<RegisterResult> {
        val map = getBaseArgument(source)
        // Builds the same password fields as reWriteBySms: level and length come from the plain
        // text, and the encrypted form is used when encrypt returns non-null.
        map.putAll(mapOf(
                "smsCaptcha" to source.captcha.toString(),
                "fromSource" to source.source().toString(),
                "passwordLevel" to getPasswordLevel(source.passWord()).toString(),
                "password" to (cryptoUtil.encrypt(source.passWord()) ?: source.passWord()),
                "passwordLength" to source.passWord().length.toString())
        )
        return accountService.registerBySms(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // Register failures surface as RegisterErrorException, so callers can tell
                    // them apart from sign-in errors.
                    if (!it.ok()) {
                        throw RegisterErrorException(it.code, it.msg)
                    } else {
                        it
                    }
                }.doOnNext { registerResult: RegisterResult ->
                    val accountStore = ZanAccount.services().accountStore()
                    // As with the sign-ins, the new account's tokens and session id are saved
                    // before subscribers are notified.
                    val signInModel = SignInModel()
                    signInModel.accessToken = registerResult.carmen().accessToken
                    signInModel.expiresIn = registerResult.carmen().expiresIn
                    signInModel.refreshToken = registerResult.carmen().refreshToken
                    signInModel.sessionId = registerResult.data.sessionId
                    accountStore.save(signInModel)
                }
    }

    /**
     * 获取安全证书
     */
    fun securityCert(userId: String): Observable<SecurityCertResult> {
        // Sends only the user id, without the scene or client fields.
        val map = mapOf(
                "userId" to userId
        )
        // There is no ok() check here, so a failing reply arrives through onNext and the caller
        // must inspect it.
        return accountService.securityCert(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 验证短信验证码
     */
    fun verifyBySms(source: CommonSource): Observable<BaseAccountResult> {
        // Uses the same base and captcha fields as loginBySms.
        val map = getBaseArgument(source)
        map.putAll(mapOf(
                "smsCaptcha" to source.captcha.toString(),
                "fromSource" to source.source().toString()
        ))
        // Only checks the captcha: nothing is saved, and a reply that is not ok becomes a
        // VerifyErrorException.
        return accountService.verifyBySms(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    if (!it.ok()) {
                        throw VerifyErrorException(it.code, it.msg)
                    } else {
                        it
                    }
                }
    }
}
