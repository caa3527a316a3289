/*
 * Wraps the privacy service in two Rx calls that each yield one nullable Boolean. Each call passes
 * the raw Retrofit Response through RemoteTransformer, which by its types unwraps it to the
 * response body. A shared, stateless mapper then picks one field out of that body.
 */
package com.youzan.mobile.privacypolicytool.remote.task

import android.content.Context
import com.youzan.mobile.privacypolicytool.remote.response.BooleanResponse
import com.youzan.mobile.privacypolicytool.remote.response.PrivacyAuthResponse
import com.youzan.mobile.privacypolicytool.remote.service.PrivacyPolicyService
import com.youzan.mobile.remote.CarmenServiceFactory
import com.youzan.mobile.remote.rx2.transformer.RemoteTransformer
import io.reactivex.Observable
import io.reactivex.functions.Function

class PrivacyPolicyTask {
    
    private val privacyPolicyService =
        CarmenServiceFactory.createOauthEntry(PrivacyPolicyService::class.java)


    /**
     * Yields the account's isNeedSignPrivacyAgreement flag, which is null when the response
     * carries no privacyAuthDTO.
     */
    fun getPolicyAuth(context: Context?): Observable<Boolean?> {
        return privacyPolicyService.getPrivacyAuth()
                .compose(RemoteTransformer(context))
                .map(PrivacyAuthMapper.instance)
    }

    /**
     * Posts the signature and yields the body's response field.
     */
    fun policyAuth(context: Context?, signTriggerLink: String, source: Int): Observable<Boolean?> {
        return privacyPolicyService.privacyAuth(signTriggerLink, source)
                .compose(RemoteTransformer(context))
                .map(BooleanResponseMapper.instance)
    }

    private class PrivacyAuthMapper : Function<PrivacyAuthResponse, Boolean?> {
        override fun apply(it: PrivacyAuthResponse): Boolean? {
            return it.privacyAuthDTO?.isNeedSignPrivacyAgreement
        }

        /**
         * One instance serves every call, which works because the mapper holds no state.
         */
        companion object {
            val instance = PrivacyAuthMapper()
        }
    }

    private class BooleanResponseMapper : Function<BooleanResponse, Boolean?> {
        override fun apply(it: BooleanResponse): Boolean? {
            return it.response
        }

        companion object {
            val instance = BooleanResponseMapper()
        }
    }
}
