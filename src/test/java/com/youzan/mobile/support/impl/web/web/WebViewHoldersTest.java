/*
 * Checks the two web view holders: the one returned by the web support's getWebViewHolder and
 * SystemWebViewHolder's instance. For each holder, the test builds the view against a plain
 * Activity and checks the user-agent tokens and the "YZAndroidJS" interface. It then loads a URL
 * and checks it reached the WebView. Finally it fires onPageStarted and onPageFinished on the
 * shadow's WebViewClient, so the recorder listener must hear both through the holder.
 */
package com.youzan.mobile.support.impl.web.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;

import com.youzan.mobile.ebizcore.support.CoreSupport;
import com.youzan.mobile.ebizcore.support.web.web.IWebClient;
import com.youzan.mobile.ebizcore.support.web.web.IWebLoadListener;
import com.youzan.mobile.ebizcore.support.web.web.external.IWebResourceError;
import com.youzan.mobile.ebizcore.support.web.web.external.IWebResourceRequest;
import com.youzan.mobile.ebizcore.support.web.web.IWebSupport;
import com.youzan.mobile.ebizcore.support.web.web.IWebViewHolder;
import com.youzan.mobile.support.impl.web.YzWebContainer;
import com.youzan.mobile.support.impl.web.web.system.SystemWebView;
import com.youzan.mobile.support.impl.web.web.system.SystemWebViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewHoldersTest {

    private Activity host;
    /**
     * Filled by the recorder in call order. Each entry is "start <url>" or "finish <url>".
     */
    private final List<String> loads = new ArrayList<>();

    @Before
    public void setUp() {
        YzWebContainer.init();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The page client the fragment would set; load listeners hear pages through it. */
    static class PageClient implements IWebClient {
        /**
         * Each callback does nothing, and both shouldOverrideUrlLoading variants return false, so
         * this client claims no URL.
         */
        public void onPageStarted(IWebViewHolder webView, String url, Bitmap favicon) { }
        public void onPageFinished(IWebViewHolder webView, String url) { }
        public boolean shouldOverrideUrlLoading(IWebViewHolder webView, String url) { return false; }
        public boolean shouldOverrideUrlLoading(IWebViewHolder view, IWebResourceRequest request) { return false; }
        public void onReceivedError(IWebViewHolder webView, int errorCode, String description, String failingUrl) { }
        public void onReceivedError(IWebViewHolder webView, IWebResourceRequest request, IWebResourceError error) { }
    }

    private IWebLoadListener recorder() {
        // Records only the page start and finish events.
        return new IWebLoadListener() {
            public void onPageStart(IWebViewHolder webView, String url, Bitmap favicon) {
                loads.add("start " + url);
            }

            public void onPageFinish(IWebViewHolder webView, String url) {
                loads.add("finish " + url);
            }
        };
    }

    @Test
    public void x5HolderBuildsTheBridgedViewLoadsAndReportsPages() {
        IWebViewHolder holder = CoreSupport.getSupport(IWebSupport.class).getWebViewHolder();
        holder.initWebView(host);
        holder.addWebLoadListener(recorder());
        holder.setWebViewClient(new PageClient());
        // The holder's view wraps the android WebView, so it is found by searching rather than by
        // casting.
        WebView webView = SupportWebTest.webViewIn(holder.getWebView());
        assertSame(host, holder.getContext());
        // The user agent must end with the app token here, while the system holder test only
        // checks that the token is contained.
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" youzan_wsc_android/1.7.0"));
        assertNotNull(shadowOf(webView).getJavascriptInterface("YZAndroidJS"));

        holder.loadUrl("http://127.0.0.1:8080/shop");
        assertEquals("http://127.0.0.1:8080/shop", shadowOf(webView).getLastLoadedUrl());
        // Page events are fired by hand on the underlying WebViewClient, and the recorder must see
        // them through the holder.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://127.0.0.1:8080/shop", null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://127.0.0.1:8080/shop");
        assertEquals(List.of("start http://127.0.0.1:8080/shop", "finish http://127.0.0.1:8080/shop"), loads);
        // getOriginUrl is expected to report the URL handed to loadUrl.
        assertEquals("http://127.0.0.1:8080/shop", holder.getOriginUrl());
    }

    @Test
    public void systemHolderBuildsTheBridgedViewLoadsAndReportsPages() {
        IWebViewHolder holder = SystemWebViewHolder.getInstance();
        holder.initWebView(host);
        holder.addWebLoadListener(recorder());
        holder.setWebViewClient(new PageClient());
        // Here getWebView returns the SystemWebView itself, so a cast is enough.
        SystemWebView webView = (SystemWebView) holder.getWebView();
        String userAgent = webView.getSettings().getUserAgentString();
        // The system holder adds a container token as well as the app token. The first argument
        // prints the actual user agent on failure.
        assertTrue(userAgent, userAgent.contains(" youzan_container_android/2.0.20"));
        assertTrue(userAgent, userAgent.contains("youzan_wsc_android/1.7.0"));
        assertNotNull(shadowOf(webView).getJavascriptInterface("YZAndroidJS"));

        holder.loadUrl("http://127.0.0.1:8080/cart");
        assertEquals("http://127.0.0.1:8080/cart", shadowOf(webView).getLastLoadedUrl());
        // getUrl reports the URL just loaded.
        assertEquals("http://127.0.0.1:8080/cart", holder.getUrl());
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://127.0.0.1:8080/cart", null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://127.0.0.1:8080/cart");
        assertEquals(List.of("start http://127.0.0.1:8080/cart", "finish http://127.0.0.1:8080/cart"), loads);
    }
}
