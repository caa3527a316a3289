/*
 * Fetches an SSO token for the logged-out state, caches it for a day, and lets callers who arrive
 * at the same time share one request in flight. fetchAccessTokenWhenUnLogin returns the cached
 * token while it is fresh. Otherwise it creates a BehaviorSubject, stores it in pendingSubject and
 * starts requestToken. The success or error callbacks of requestToken fill or clear the cache and
 * then emit to that subject. tokenRequesting, tokenCache and pendingSubject are all changed while
 * holding the instance's lock.
 */
package com.youzan.mobile.token.service

import android.annotation.SuppressLint
import android.util.Log
import com.youzan.mobile.security.ZanSecurity
import com.youzan.mobile.token.model.TokenModel
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class SsoTokenFetcher {

    @Volatile
    private var tokenRequesting = false

    /**
     * Pairs the fetch time in milliseconds with the token, and is null when nothing is cached or
     * the last request failed.
     */
    private var tokenCache: Pair<Long, TokenModel>? = null

    private var pendingSubject: BehaviorSubject<TokenModel>? = null

    // A cached token is reused for one day
    private val cacheDuration = 24 * 60 * 60 * 1000

    private val accountSSOServiceLazy =
        lazy { SsoRetrofitFactory.create(SsoTokenService::class.java) }

    private val accountSSOService: SsoTokenService
        get() {
            return accountSSOServiceLazy.value
        }

    @SuppressLint("CheckResult")
    @Synchronized
    private fun requestToken(switchThreadEnable: Boolean) {
        tokenRequesting = true
        accountSSOService.fetchInitToken(
            ZanSecurity.getSecString("CLIENT_ID"),
            ZanSecurity.getSecString("CLIENT_SECRET")
        ).compose(TokenTransformer(switchThreadEnable)).subscribe(
            { tokenModel ->
                synchronized(this@SsoTokenFetcher) {
                    tokenRequesting = false

                    // The time is taken when the token arrives, so a token fetched at time t
                    // counts as fresh until t + 86,400,000 ms.
                    tokenCache = Pair(System.currentTimeMillis(), tokenModel)

                    pendingSubject?.onNext(tokenCache!!.second)
                    // Cleared so that the next call after the cache expires builds a new subject
                    // instead of replaying this result.
                    pendingSubject = null
                }

                Log.i("ZanToken", "SsoTokenFetcher: fetchAccessTokenWhenUnLoginCache success")
            },
            { throwable ->
                synchronized(this@SsoTokenFetcher) {
                    tokenCache = null
                    tokenRequesting = false

                    pendingSubject?.onError(throwable)
                    pendingSubject = null
                }

                Log.e("ZanToken", "SsoTokenFetcher: fetchAccessTokenWhenUnLoginCache${throwable.message}")
            }
        )
    }

    fun fetchAccessTokenWhenUnLogin(
        switchThreadEnable: Boolean = true
    ): Observable<TokenModel> {
        return if (tokenCache != null &&
            System.currentTimeMillis() - (tokenCache?.first ?: 0L) <= cacheDuration
        ) {
            Log.i("ZanToken", "SsoTokenFetcher: get token from cache")
            Observable.just(tokenCache?.second)
        } else synchronized(this) {
            if (tokenRequesting) {
                // tokenRequesting and pendingSubject are set together under this lock, so a caller
                // who arrives mid-request gets the same subject.
                pendingSubject!!
            } else {
                tokenCache = null
                // The subject is created before the request starts and keeps its outcome, so
                // callers who subscribe during or after one request share it.
                BehaviorSubject.create<TokenModel>().also {
                    pendingSubject = it
                    requestToken(switchThreadEnable)
                    Log.i("ZanToken", "SsoTokenFetcher: no cache request token")
                }
            }
        }
    }
}
