/*
 * A WebView subclass that, on every construction path, gives itself a JavaScript injector, a
 * bridge manager, wrapping chrome and view clients, and a shared cache handler. init builds the
 * injector first, because the bridge manager and both wrappers are made from it. It then applies
 * settings, installs the wrappers and gives them one cache handler. The overridden client setters
 * feed caller clients into the wrappers as delegates, so the wrappers stay in front; destroy also
 * frees the cache handler.
 */
package com.youzan.systemweb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.youzan.jsbridge.JsBridgeManager;
import com.youzan.spiderman.cache.CacheHandler;
import com.youzan.spiderman.cache.SpiderCacheCallback;
import com.youzan.spiderman.cache.SpiderMan;
import com.youzan.systemweb.event.PreviewImageSubscriber;

import java.io.File;
import java.util.Map;

public class YZBaseWebView extends WebView {
    /**
     * One injector instance is shared by the bridge manager and both client wrappers.
     */
    private JsInjecter jsInjecter;

    private JsBridgeManager jsBridgeManager;
    private WebViewClientWrapper webViewClientWrapper;
    private WebChromeClientWrapper chromeClientWrapper;
    private CacheHandler cacheHandler;

    public YZBaseWebView(Context context) {
        super(context);
        init(context);
    }

    public YZBaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public YZBaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public YZBaseWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    @Deprecated
    public YZBaseWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        init(context);
    }

    /**
     * Forwards a named statistic to the callback registered on the SpiderMan singleton and does
     * nothing when none is set. A NullPointerException is caught and printed, so reporting never
     * throws into the cache callbacks that call this.
     */
    private void reportStatistic(String count, String desc, Map<String, String> args) {
        try {
            SpiderCacheCallback cacheCallback = SpiderMan.getInstance().getSpiderCacheCallback();
            if (cacheCallback != null) {
                cacheCallback.onStatistic(count, desc, args);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters here: the bridge manager and wrappers need the injector, and initCache needs
     * both wrappers to exist before it hands them the cache handler.
     */
    private void init(Context context) {
        jsInjecter = new JsInjecter(this);
        jsBridgeManager = new JsBridgeManager(jsInjecter.getBridgeInterface(), jsInjecter.getBridgeCallback());
        configureSettings(context);
        chromeClientWrapper = new WebChromeClientWrapper(jsInjecter);
        webViewClientWrapper = new WebViewClientWrapper(jsInjecter);
        // Calling super installs the wrappers directly, bypassing this class's overrides, which
        // would otherwise treat a client as a delegate unless it is a wrapper.
        super.setWebChromeClient(chromeClientWrapper);
        super.setWebViewClient(webViewClientWrapper);

        initCache();

        // The bridge gets an image-preview subscriber by default, before any caller subscribes its
        // own.
        jsBridgeManager.subscribe(new PreviewImageSubscriber());
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureSettings(Context context) {
        WebSettings settings = this.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true); // 将图片调整到适合WebView的大小
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        settings.setLoadsImagesAutomatically(true); // 支持自动加载图片

        // LOAD_DEFAULT lets the WebView use its cache normally and revalidate by HTTP cache
        // headers.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        //set user agent
        String userAgentString = settings.getUserAgentString();

        //客户端标识
        userAgentString += " youzan_container_android/2.0.20";
        settings.setUserAgentString(userAgentString);

        // setWebContentsDebuggingEnabled exists only from API 19, and it is turned on only when
        // the app's debuggable flag is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //关闭密码保存提醒
        settings.setSavePassword(false);
        settings.setSaveFormData(false);

        //dom, db, 定位功能开启
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);
        //设置定位数据库的存储路径
        settings.setGeolocationDatabasePath(context.getFilesDir().getPath());

        //是否使用内置的缩放机制
        settings.setBuiltInZoomControls(false);

        // Fixes text zoom at 100 percent, so the system font-size setting does not rescale page
        // text.
        settings.setTextZoom(100);
    }

    private void initCache() {
        // Each of the two statistic kinds from the handler is reported under its own key and
        // description.
        cacheHandler = new CacheHandler(getContext(), new CacheHandler.HandlerCallback() {
            @Override
            public void onCacheStatistic(Map<String, String> values) {
                reportStatistic("yz_webview_load_request", "WebView 加载时间统计", values);
            }

            @Override
            public void onHtmlStatistic(Map<String, String> values) {
                reportStatistic("yz_webview_html_prefetch", "html prefetch统计", values);
            }
        });
        // Both wrappers receive the same handler, so cache state is shared between them.
        webViewClientWrapper.setCacheHandler(cacheHandler);
        chromeClientWrapper.setCacheHandler(cacheHandler);
        SpiderMan.getInstance().initLru();
    }

    /**
     * Returns the zan_webview path under the app cache dir even if mkdir fails or a plain file
     * holds that name; those cases are only logged.
     */
    private String getWebViewCachePath() {
        File cacheDir = getContext().getApplicationContext().getCacheDir();
        //创建zan_webview缓存目录
        File webviewCache = new File(cacheDir, "zan_webview");
        if (!webviewCache.exists()) {
            if (!webviewCache.mkdir()) {
                Log.e("YZBaseWebView", "创建WebView缓存目录失败", new Throwable());
            }
        } else if (!webviewCache.isDirectory()) {
            Log.e("YZBaseWebView", "创建WebView缓存目录失败，文件名已被占用", new Throwable());
        }
        return webviewCache.getAbsolutePath();
    }

    @Override
    public void destroy() {
        // The WebView is destroyed first, then the cache handler, which was created in init and so
        // is never null here.
        super.destroy();
        cacheHandler.destory();
    }

    public JsBridgeManager getJsBridgeManager() {
        return jsBridgeManager;
    }

    @Override
    public void setWebChromeClient(@NonNull WebChromeClient client) {
        if (!(client instanceof WebChromeClientWrapper)) {
            chromeClientWrapper.setDelegate(client);
        } else {
            super.setWebChromeClient(client);
        }
    }

    @Override
    public void setWebViewClient(@NonNull WebViewClient client) {
        // Same routing as setWebChromeClient: a non-wrapper client goes to the view-client wrapper
        // as its delegate.
        if (!(client instanceof WebViewClientWrapper)) {
            webViewClientWrapper.setDelegate(client);
        } else {
            super.setWebViewClient(client);
        }
    }
}
