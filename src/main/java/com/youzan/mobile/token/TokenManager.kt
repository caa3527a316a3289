/*
 * Hands out access tokens, preferring the fetcher registered with init and falling back to
 * SsoTokenFetcher's unlogged-in fetch when that fetcher is absent or returns null. init must run
 * first; until then getLoginToken returns null and both Observable methods always take the SSO
 * path.
 */
package com.youzan.mobile.token

import android.annotation.SuppressLint
import android.util.Log
import com.youzan.mobile.token.model.TokenModel
import com.youzan.mobile.token.service.SsoTokenFetcher
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.JvmStatic

@SuppressLint("CheckResult")
object TokenManager {

    const val TAG = "ZanToken"

    private var accountTokenFetcher: IAccountTokenFetcher? = null
    private var ssoTokenFetcher = SsoTokenFetcher()

    /**
     * A second, separate instance used only by getTokenForAsyncThread.
     */
    private val asyncTokenFetcher = SsoTokenFetcher()

    @JvmStatic
    fun getLoginToken(): TokenModel? {
        Log.i(TAG, "getLoginToken: get login token from AccountStore")
        return accountTokenFetcher?.getToken()
    }

    @JvmStatic
    fun getToken(): Observable<TokenModel> {
        return accountTokenFetcher?.getToken()?.let {
            Log.i(TAG, "getToken: already login get token from AccountStore")
            Observable.just(it)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        } ?: ssoTokenFetcher.fetchAccessTokenWhenUnLogin()
    }

    @JvmStatic
    fun getTokenForAsyncThread(): Observable<TokenModel> {
        return accountTokenFetcher?.getToken()?.let {
            Log.i(TAG, "getTokenForAsyncThread: already login get token from AccountStore")
            // No schedulers are applied here, so the account token is emitted on whichever thread
            // subscribes.
            Observable.just(it)
        } ?: asyncTokenFetcher.fetchAccessTokenWhenUnLogin(false)
    }

    @JvmStatic
    fun init(accountTokenFetcher: IAccountTokenFetcher) {
        // Calling this again replaces the previous fetcher.
        TokenManager.accountTokenFetcher = accountTokenFetcher
    }
}
