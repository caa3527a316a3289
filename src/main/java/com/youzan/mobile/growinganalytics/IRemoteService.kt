package com.youzan.mobile.growinganalytics

import android.content.Context
import javax.net.ssl.SSLSocketFactory
import okhttp3.Response

/**
 * Describes object used to communicate with a remote service.
 */
interface IRemoteService {

    /**
     * @param url   request url
     * @param data  a string contains query params for the request
     * @param ssl   contains the certificate for https requests
     * @return the response of the request, or null if there is none.
     */
    fun performRequest(
        url: String,
        data: String,
        ssl: SSLSocketFactory?
    ): Response?

    /**
     * Some implementations might need to check the network connectivity from time to time or other
     * requirements that need to be satisfied in order to send data to the server.
     *
     * @param context
     * @param offlineMode
     * @return true if online, false otherwise
     */
    fun isOnline(context: Context, offlineMode: OfflineMode?): Boolean

    /**
     * Checks if analytics server is blocked.
     */
    fun checkIsAnalyticsServerBlocked()


    /**
     * isOnline takes this as a nullable parameter, so every implementation has to handle a call
     * with no mode given.
     */
    interface OfflineMode {
        val isOffline: Boolean
    }

    /**
     * Defined on the interface so all callers share one pair of result codes; failure is negative
     * and success positive.
     */
    companion object {
        /**
         * Request failed
         */
        const val REQUEST_FAILED = -1

        /**
         * Request ok
         */
        const val REQUEST_OK = 1
    }
}
