/*
 * Base for subscribers that need the WebView and trigger: the dispatcher stores them with
 * withCall, then the final onCall forwards them to the abstract overload.
 */
package com.youzan.systemweb;

import android.webkit.WebView;

import com.youzan.jsbridge.method.JsMethod;
import com.youzan.jsbridge.subscriber.MethodSubscriber;

/**
 * Js base subscriber
 */
public abstract class JsSubscriber implements MethodSubscriber {
    private WebView webView;
    private JsTrigger trigger;

    public void withCall(WebView webView, JsTrigger trigger) {
        this.webView = webView;
        this.trigger = trigger;
    }

    @Override
    public final void onCall(JsMethod method) {
        // Both values are null unless withCall ran first.
        this.onCall(this.webView, method, this.trigger);
    }

    public abstract void onCall(WebView webView, JsMethod method, JsTrigger trigger);

}
