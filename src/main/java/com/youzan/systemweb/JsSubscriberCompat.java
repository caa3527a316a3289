/*
 * Same pattern as JsSubscriber, for JsMethodCompat calls: withCall stores the WebView and trigger,
 * and the final onCall passes them to the abstract overload.
 */
package com.youzan.systemweb;

import android.webkit.WebView;

import com.youzan.jsbridge.method.JsMethodCompat;
import com.youzan.jsbridge.subscriber.MethodSubscriberCompat;

/**
 * Compat subscriber
 */

@Deprecated
public abstract class JsSubscriberCompat implements MethodSubscriberCompat {
    private WebView webView;
    private JsTrigger trigger;

    /**
     * Each call overwrites the pair, so a reused subscriber sees the values from the latest
     * dispatch.
     */
    public void withCall(WebView webView, JsTrigger trigger) {
        this.webView = webView;
        this.trigger = trigger;
    }

    @Override
    public final void onCall(JsMethodCompat method) {
        this.onCall(this.webView, method, this.trigger);
    }

    public abstract void onCall(WebView webView, JsMethodCompat method, JsTrigger trigger);

}
