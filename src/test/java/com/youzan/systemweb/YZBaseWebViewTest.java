/*
 * Checks the JavaScript bridge of YZBaseWebView inside a Robolectric activity. Page calls arrive
 * through the "YZAndroidJS" interface or through a prompt prefixed with "yzbridge:". They are
 * routed by name to subscribers, which answer by loading a javascript: URL through their trigger.
 * The test also checks that a previewImage call starts a VIEW intent, and that a client set by the
 * app is wrapped rather than replacing the bridge's own client.
 */
package com.youzan.systemweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youzan.jsbridge.entrance.CommonInterface;
import com.youzan.jsbridge.method.JsMethod;
import com.youzan.jsbridge.method.JsMethodCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YZBaseWebViewTest {

    @Test
    public void bridgedViewDispatchesPageCallsAndKeepsItsClients() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        YZBaseWebView view = new YZBaseWebView(activity);
        // The view should come with JavaScript on and a container tag at the end of its user
        // agent.
        assertTrue(view.getSettings().getJavaScriptEnabled());
        assertTrue(view.getSettings().getUserAgentString().endsWith(" youzan_container_android/2.0.20"));

        // Subscribers are matched by the name subscribe() returns; this one echoes the callbackId
        // and the order param back to the page.
        view.getJsBridgeManager().subscribe(new JsSubscriber() {
            public String subscribe() { return "pay"; }

            public void onCall(WebView webView, JsMethod method, JsTrigger trigger) {
                trigger.doLoadJs("javascript:onPaid('" + method.getCallbackId() + "','"
                        + method.getParams().get("order").getStringValue() + "')");
            }
        });
        // The bridge is registered on the view as "YZAndroidJS", and the test calls it directly,
        // as page script would.
        CommonInterface bridge = (CommonInterface) shadowOf(view).getJavascriptInterface("YZAndroidJS");
        bridge.doCall("{\"name\":\"pay\",\"params\":{\"order\":\"E1\"},\"callbackId\":\"3\"}");
        // Idles the main looper so any dispatch posted there runs before the loaded URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:onPaid('3','E1')", shadowOf(view).getLastLoadedUrl());

        List<String> seen = new ArrayList<>();
        // The compat subscriber receives the older call form, which uses "callback" instead of
        // callbackId.
        view.getJsBridgeManager().subscribe(new JsSubscriberCompat() {
            public String subscribe() { return "close"; }

            public void onCall(WebView webView, JsMethodCompat method, JsTrigger trigger) {
                seen.add(method.getParams() + " " + method.getCallback());
            }
        });
        // A do-nothing confirm listener; only onJsPrompt's return value matters here.
        JsPromptResult result = new JsPromptResult(r -> { });
        // onJsPrompt must return true for a "yzbridge:" message, meaning the prompt was consumed.
        assertTrue(shadowOf(view).getWebChromeClient().onJsPrompt(view, "", "yzbridge:{\"name\":\"close\",\"params\":{\"a\":1},\"callback\":\"c\"}", "", result));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("{\"a\":1} c"), seen);

        // No subscriber handles previewImage here, yet the call is expected to open the image URL
        // with a VIEW intent.
        bridge.doCall("{\"name\":\"previewImage\",\"params\":{\"url\":\"https://img.cdn.example/a.png\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, preview.getAction());
        assertEquals("https://img.cdn.example/a.png", preview.getDataString());

        // The app's client becomes the delegate of the bridge's own client.
        view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView v, String url) {
                seen.add("finished " + url);
            }
        });
        // After the setter, the view's client is WebViewClientWrapper, not the app's client.
        assertTrue(shadowOf(view).getWebViewClient() instanceof WebViewClientWrapper);
        shadowOf(view).getWebViewClient().onPageFinished(view, "http://127.0.0.1/x");
        // The page-finished call on the wrapper reaches the app's client; it is at index 1 because
        // the compat call took index 0.
        assertEquals("finished http://127.0.0.1/x", seen.get(1));
    }
}
