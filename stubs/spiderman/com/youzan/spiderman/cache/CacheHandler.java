/*
 * Stand-in for the SpiderMan web cache SDK (see SpiderMan.java): the per-WebView cache handler.
 * With no cache it serves nothing and reports no statistics.
 */
package com.youzan.spiderman.cache;

import android.content.Context;

import java.util.Map;

public class CacheHandler {

    public interface HandlerCallback {
        void onCacheStatistic(Map<String, String> values);

        void onHtmlStatistic(Map<String, String> values);
    }

    public CacheHandler(Context context, HandlerCallback callback) {
    }

    public void destory() {
    }
}
