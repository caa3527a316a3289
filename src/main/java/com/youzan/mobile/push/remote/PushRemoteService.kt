/*
 * Sends push registration, deletion, message-status and log uploads to the push backend, choosing
 * the transport by login state. service() yields the OAuth entry API when logged in; otherwise
 * unLoginRetrofit() fetches and caches an access token, and the interceptor puts that token on
 * every oauthentry request. Each public call goes through service(), so the login check runs per
 * call.
 */
package com.youzan.mobile.push.remote

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import androidx.annotation.Keep
import com.youzan.mobile.account.ZanAccount
import com.youzan.mobile.account.api.AccountAPI
import com.youzan.mobile.push.ZanPushHooker
import com.youzan.mobile.push.ZanPushLogger
import com.youzan.mobile.push.util.SystemUtil
import com.youzan.mobile.push.util.VersionUtil
import com.youzan.mobile.remote.toRx2
import com.youzan.mobile.remote.ServiceFactory
import com.youzan.mobile.remote.CarmenServiceFactory
import com.youzan.mobile.remote.ZanRemote
import com.youzan.mobile.remote.rx2.transformer.RemoteTransformer
import com.youzan.mobile.security.ZanSecurity
import io.reactivex.Observable
import okhttp3.Interceptor
import retrofit2.Retrofit

@SuppressLint("CheckResult")
@Keep
internal object PushRemoteService {

    /**
     * Written at most once, inside unLoginRetrofit(), and read by the interceptor, which stays a
     * pass-through while it is null.
     */
    private var unLoginToken: String? = null

    private val pushOAuthEntryService: ZanPushApi by lazy {
        CarmenServiceFactory.createOauthEntry(ZanPushApi::class.java)
    }

    private val interceptor = Interceptor {
        if (unLoginToken == null) {
            return@Interceptor it.proceed(it.request())
        }
        val request = it.request()
        val url = request.url()
        // The old access_token is removed before the cached one is added, so the request carries
        // exactly one value; paths without an oauthentry segment go out unchanged.
        return@Interceptor if (url.pathSegments().contains("oauthentry")) {
            val newUrl = request.url().newBuilder()
                .removeAllQueryParameters("access_token")
                .build()
                .newBuilder()
                .addQueryParameter("access_token", unLoginToken)
                .build()
            it.proceed(request.newBuilder().url(newUrl).build())
        } else {
            it.proceed(request)
        }
    }

    /**
     * All not-logged-in calls share this single Retrofit, because the token comes from the field
     * through the interceptor and is not baked into the client.
     */
    private val unloginRetrofitInstance = ServiceFactory
        .createRetrofit("https://api.gateway.example/gw/oauthentry/")
        .newBuilder()
        .client(ZanRemote.getHttpClient().newBuilder().addInterceptor(interceptor).build())
        .build()

    private fun isLogin(): Boolean {
        return ZanAccount.services().accountStore().isLogin
    }

    /**
     * Logged in returns the shared lazy OAuth service; otherwise a new ZanPushApi is created from
     * the shared Retrofit on each call.
     */
    private fun service(): Observable<ZanPushApi> {
        return if (isLogin()) {
            Observable.just(pushOAuthEntryService)
        } else {
            unLoginRetrofit().map { it.create(ZanPushApi::class.java) }
        }
    }

    /**
     * 未登录时获取 access token（已缓存则直接使用），
     * 返回会附带该 token 的 Retrofit 实例。
     */
    private fun unLoginRetrofit(): Observable<Retrofit> {
        // A cached token skips the network fetch; either way flatMap drops the token value and
        // returns the shared Retrofit.
        return (unLoginToken
            ?.let { Observable.just(it) } ?: run {
        ZanAccount.services().getService(AccountAPI::class.java)
            .fetchAccessTokenWhenUnLogin()
            .toRx2()
            .map {
                // If two fetches overlap, the first token to arrive is kept and later ones are not
                // stored.
                if (unLoginToken == null) {
                    unLoginToken = it.accessToken
                }
                it
            }
        }).flatMap {
            Observable.just(unloginRetrofitInstance)
        }
    }

    /**
     * Cold observable: nothing is sent until the caller subscribes.
     */
    fun deleteToken(context: Context) = service().flatMap {
        it.delete().compose(RemoteTransformer(context))
    }

    /**
     * Fire-and-forget: the empty error handler swallows any failure, so the caller gets no result.
     */
    fun updateStatus(context: Context, uid: String, status: MessageStatus) {
        service().flatMap {
            it.updateStatus(uid, status.value).compose(RemoteTransformer(context))
        }.subscribe({}, {})
    }

    fun updatelog(context: Context, deviceToken: String) {
        service().flatMap {
            it.uploadlog(deviceToken, ZanPushLogger.getlog())
                .compose(RemoteTransformer(context))
        }.subscribe({},{})
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun uploadtoken(context: Context, deviceToken: String): Observable<Boolean> {
        //向ZanPushHooker获取当前app版本和client_id
        val appVersion = ZanPushHooker.getAppVersion()?:VersionUtil.getVersionName(context)
        val clientId = ZanPushHooker.getClientId()?:ZanSecurity.getSecString("CLIENT_ID")
        // Sent as GET query parameters by ZanPushApi.set; model joins system model, system version
        // and brand with underscores.
        val data = mapOf("type" to "gpns",
                "device_token" to deviceToken,
                "version" to appVersion,
                "model" to SystemUtil.getSystemModel()+"_"+SystemUtil.getSystemVersion()+"_"+SystemUtil.getDeviceBrand(),
                "client_id" to clientId,
                "push_version" to "3.0")
        return service().flatMap {
            it.set(data).compose(RemoteTransformer(context))
        }.doOnNext {
            ZanPushLogger.appendlog("upload token successful: $deviceToken")
        }.doOnError {
            it.printStackTrace()
            ZanPushLogger.appendlog("upload token error: ${it.message}")
        }.map { it.isSuccessful }
    }
}
