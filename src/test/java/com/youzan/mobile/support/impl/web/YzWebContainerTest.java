/*
 * Covers YzWebContainer setup. After init, the web and JS bridge supports are registered, the user
 * agent prefix and debug log switch take effect, preloading pools one WebView that the next holder
 * takes, and performance tracking reports page phases through the analytics callback. setUp calls
 * init and then builds a fresh AppCompatActivity host for each test. Tests that change
 * process-wide settings (user agent, tracking, analytics callback) reset them in finally blocks.
 */
package com.youzan.mobile.support.impl.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.MutableContextWrapper;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.youzan.mobile.ebizcore.support.CoreSupport;
import com.youzan.mobile.ebizcore.support.app.IApplicationSupport;
import com.youzan.mobile.ebizcore.support.web.jsbridge.IJsBridgeSupport;
import com.youzan.mobile.ebizcore.support.web.web.IWebFragmentHolder;
import com.youzan.mobile.ebizcore.support.web.web.IWebSupport;
import com.youzan.mobile.ebizcore.support.web.web.IWebViewHolder;
import com.youzan.mobile.ebizcore.support.web.web.external.WebFragmentConfig;
import com.youzan.mobile.support.impl.web.jsbridge.JsBridgeSupportImpl;
import com.youzan.mobile.support.impl.web.web.WebSupportImpl;
import com.youzan.mobile.support.impl.web.web.system.SystemWebViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class YzWebContainerTest {

    private AppCompatActivity host;

    @Before
    public void setUp() {
        YzWebContainer.init();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private static WebView webViewIn(android.view.View view) {
        return com.youzan.mobile.support.impl.web.web.SupportWebTest.webViewIn(view);
    }

    @Test
    public void setupRegistersTheSupportsAndAppliesUserAgentAndLogSwitch() {
        assertSame(WebSupportImpl.INSTANCE, CoreSupport.getSupport(IWebSupport.class));
        assertSame(JsBridgeSupportImpl.INSTANCE, CoreSupport.getSupport(IJsBridgeSupport.class));

        YzWebContainer.setUserAgent("allvalue_shop/");
        try {
            IWebViewHolder holder = SystemWebViewHolder.getInstance();
            holder.initWebView(host);
            // The user agent ends up with a space, the prefix and the app version, 1.7.0 in this
            // run.
            assertTrue(((WebView) holder.getWebView()).getSettings().getUserAgentString().contains(" allvalue_shop/1.7.0"));
        } finally {
            // Resetting to null keeps the prefix from leaking into later tests.
            YzWebContainer.setUserAgent(null);
        }

        YzWebContainer.setDebug(false);
        ShadowLog.clear();
        com.youzan.mobile.support.impl.web.utils.WebLog.INSTANCE.d("test", "hidden");
        // With debug off, WebLog writes nothing under the yz_web tag.
        assertTrue(ShadowLog.getLogsForTag("yz_web").isEmpty());
        YzWebContainer.setDebug(true);
        com.youzan.mobile.support.impl.web.utils.WebLog.INSTANCE.d("test", "shown");
        // With debug on, the message is logged under yz_web as "[tag] message".
        assertEquals("[test] shown", ShadowLog.getLogsForTag("yz_web").get(0).msg);
    }

    @Test
    public void warmUpPoolsOneX5ViewThatTheNextHolderTakes() {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the application support that supplies the app name and version to the web
        // layer.
        CoreSupport.registerSupport(IApplicationSupport.class, new IApplicationSupport() {
            public Application getApplication() { return app; }
            public String getAppName() { return "AllValue"; }
            public String getAppVersion() { return "1.7.0"; }
            public String getAppChannel() { return "test"; }
        });
        // Only asks for a preload; the assertions below show one WebView pooled once the looper
        // has been idled.
        YzWebContainer.openWebViewInstancePreload();
        // The main thread goes idle after its next message.
        new android.os.Handler(Looper.getMainLooper()).post(() -> { });
        shadowOf(Looper.getMainLooper()).idle();

        IWebViewHolder holder = WebSupportImpl.INSTANCE.getWebViewHolder();
        holder.initWebView(host);
        MutableContextWrapper pooledContext = (MutableContextWrapper) holder.getWebView().getContext();
        // The pooled view was built on a MutableContextWrapper, which initWebView rebases onto the
        // host activity.
        assertSame(host, pooledContext.getBaseContext());
        assertSame(host, holder.getContext());

        IWebViewHolder next = WebSupportImpl.INSTANCE.getWebViewHolder();
        next.initWebView(host);
        // The pool held a single view, so the next holder gets one built directly on the host
        // without a wrapper.
        assertFalse(next.getWebView().getContext() instanceof MutableContextWrapper);
    }

    @Test
    public void performanceTrackingReportsThePagePhases() {
        Map<String, Map<String, String>> tracked = new HashMap<>();
        YzWebContainer.setIsTrackPerformance(true);
        YzWebContainer.setAnalyticsTrack((eventId, params) -> tracked.put(eventId, params));
        try {
            FrameLayout container = new FrameLayout(host);
            // The fragment is added into this id, so the container must carry it before
            // addWebFragment.
            container.setId(R.id.ebiz_support_default_web_container);
            host.setContentView(container);
            String url = "http://127.0.0.1:8080/perf";
            IWebFragmentHolder holder = CoreSupport.getSupport(IWebSupport.class).getWebFragmentHolder();
            WebFragmentConfig config = new WebFragmentConfig();
            // Location requests are turned off so the page setup asks for no permission.
            config.setNeedRequestLocation(false);
            holder.initWebFragment(url, null, config);
            holder.addWebFragment(host.getSupportFragmentManager(), R.id.ebiz_support_default_web_container);
            // Idling commits the fragment transaction so its WebView exists when it is looked up
            // below.
            shadowOf(Looper.getMainLooper()).idle();
            WebView webView = webViewIn(host.findViewById(R.id.ebiz_support_default_web_swipe_refresh_layout));

            shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Perf");
            // The last loaded URL contains the injected first_screen script.
            assertTrue(shadowOf(webView).getLastLoadedUrl().contains("function first_screen()"));
            for (String message : new String[]{"yz_prefs_action:dom_created",
                    "yz_prefs_first_screen:" + (System.currentTimeMillis() - 50), "yz_prefs_action:page_loaded"}) {
                // Each yz_prefs_ prompt is consumed by the chrome client, which returns true.
                assertTrue(shadowOf(webView).getWebChromeClient().onJsPrompt(webView, url, message, "",
                        new JsPromptResult(result -> { })));
            }
            // Finishing the page sends the collected phases as the yz_web_container_web_pref
            // event.
            shadowOf(webView).getWebViewClient().onPageFinished(webView, url);

            Map<String, String> phases = tracked.get("yz_web_container_web_pref");
            assertTrue(Long.parseLong(phases.get("web_first_screen")) >= 50);
            for (String phase : new String[]{"web_object_created", "web_blank", "web_dom_created", "web_loaded", "web_finish_callback"}) {
                // Every other phase duration must parse as a number that is not negative.
                assertTrue(phase, Long.parseLong(phases.get(phase)) >= 0);
            }
        } finally {
            YzWebContainer.setIsTrackPerformance(false);
            // Clearing the callback and turning tracking off keeps later tests from reporting into
            // this map.
            YzWebContainer.setAnalyticsTrack(null);
        }
    }
}
