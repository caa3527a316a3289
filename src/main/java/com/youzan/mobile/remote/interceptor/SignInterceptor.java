/*
 * Adds app_id, timestamp and sign to the query of requests whose encoded path contains /gw/, then
 * rebuilds the URL. Other requests, and requests that already carry sign, pass through unchanged.
 */
package com.youzan.mobile.remote.interceptor;

import java.io.IOException;
import java.util.TreeMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Signs the query of each Carmen gateway request (path under /gw/) through RemoteSigner, unless it
 * is signed already.
 */
public class SignInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();
        if (!url.encodedPath().contains("/gw/") || url.queryParameter("sign") != null) {
            return chain.proceed(request);
        }
        // A repeated query name keeps only its first value, since queryParameter returns the first
        // one and the map holds one entry per name.
        TreeMap<String, String> params = new TreeMap<>();
        for (String name : url.queryParameterNames()) {
            params.put(name, url.queryParameter(name));
        }
        // The old query is cleared so each parameter appears once, in the signer's sorted order.
        HttpUrl.Builder signed = url.newBuilder().query(null);
        for (java.util.Map.Entry<String, String> entry : RemoteSigner.getParamsWithDigest(url.encodedPath(), params).entrySet()) {
            signed.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return chain.proceed(request.newBuilder().url(signed.build()).build());
    }
}
