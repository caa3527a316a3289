package com.youzan.systemweb;

import android.content.Context;
import android.webkit.CookieManager;

import java.util.List;

/**
 * Cookies of the system WebView.
 */
public class StorageManager {

    /** Writes each "name=value; ..." cookie for the host and flushes it to disk. */
    public static void setCookie(Context context, String host, List<String> cookies) {
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        for (String cookie : cookies) {
            manager.setCookie(host, cookie);
        }
        manager.flush();
    }

    public static class Manager {
        public static void clearAllCookie(Context context) {
            CookieManager manager = CookieManager.getInstance();
            manager.removeAllCookies(null);
            manager.flush();
        }
    }
}
