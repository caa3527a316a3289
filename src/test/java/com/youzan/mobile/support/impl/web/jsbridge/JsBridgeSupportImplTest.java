/*
 * Checks the JS bridge end to end on a system web view. Two handlers are registered with the web
 * support. One page call then arrives through the "YZAndroidJS" JavaScript interface, and a second
 * arrives through the prompt-based compat channel. Each handler writes the registered name, the
 * name the page used and the "id" parameter to the shared calls list. It answers by loading a
 * javascript: URL, so the test checks both the dispatch and the reply. Handlers are registered
 * after YzWebContainer.init() and before the web view is built.
 */
package com.youzan.mobile.support.impl.web.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.youzan.jsbridge.entrance.CommonInterface;
import com.youzan.mobile.ebizcore.support.CoreSupport;
import com.youzan.mobile.ebizcore.support.web.jsbridge.IJsBridgeCall;
import com.youzan.mobile.ebizcore.support.web.jsbridge.IJsMethod;
import com.youzan.mobile.ebizcore.support.web.web.IWebSupport;
import com.youzan.mobile.ebizcore.support.web.web.IWebViewHolder;
import com.youzan.mobile.support.impl.web.YzWebContainer;
import com.youzan.mobile.support.impl.web.web.SupportWebTest;
import com.youzan.mobile.support.impl.web.web.system.SystemWebViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeSupportImplTest {

    /**
     * Every Handler instance writes here, because Handler is an inner class of the test. Entries
     * read "<registered method> <called name> <id>".
     */
    private final List<String> calls = new ArrayList<>();

    /** Handlers are kept one per class: each method gets its own. */
    private abstract class Handler implements IJsBridgeCall {
        public boolean onJsAction(IWebViewHolder webView, IJsMethod data) {
            // For the first call this gives "getUser getUser 42": the registered name, the name
            // sent by the page, and the id parameter as text even though the JSON gave a number.
            calls.add(method() + " " + data.methodName() + " " + data.getJsDataValueByKey("id"));
            // The answer goes back to the page under the call's callback id.
            webView.loadUrl("javascript:window.YZJSBridge.callback('" + data.callbackId() + "','ok')");
            return true;
        }
    }

    @Test
    public void pageCallsReachRegisteredHandlersAndTheAnswerGoesBack() {
        YzWebContainer.init();
        IWebSupport support = CoreSupport.getSupport(IWebSupport.class);
        support.registerJSBridgeMethod(new Handler() {
            public String method() { return "getUser"; }
        });
        support.registerJSBridgeMethod(new Handler() {
            public String method() { return "share-O"; }
        });
        IWebViewHolder holder = SystemWebViewHolder.getInstance();
        holder.initWebView(Robolectric.buildActivity(Activity.class).setup().get());
        WebView webView = (WebView) holder.getWebView();

        ((CommonInterface) shadowOf(webView).getJavascriptInterface("YZAndroidJS"))
                .doCall("{\"name\":\"getUser\",\"params\":{\"id\":42},\"callbackId\":\"7\"}");
        // Drains the main looper so that any dispatch posted to the main thread has run before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("getUser getUser 42"), calls);
        // The reply URL carries the callbackId "7" taken from the page's JSON.
        assertEquals("javascript:window.YZJSBridge.callback('7','ok')", shadowOf(webView).getLastLoadedUrl());

        // "-O" methods listen on the compat channel under the name without the suffix.
        SupportWebTest.prompt(webView, "yzbridge:{\"name\":\"share\",\"params\":{\"id\":\"sku\"},\"callback\":\"cb9\"}");
        // The second entry shows the handler registered as share-O received a call made as
        // "share", and data.methodName() reported the short name.
        assertEquals(List.of("getUser getUser 42", "share-O share sku"), calls);
        // On this channel the callback id is read from the "callback" key, so "cb9" appears in the
        // reply.
        assertEquals("javascript:window.YZJSBridge.callback('cb9','ok')", shadowOf(webView).getLastLoadedUrl());
    }
}
