/*
 * Sends JavaScript to the page by posting WebView.loadUrl onto the Handler of the thread that
 * created the trigger.
 */
package com.youzan.systemweb;

import android.os.Handler;
import android.webkit.WebView;

import com.youzan.jsbridge.dispatcher.BridgeTrigger;
import com.youzan.jsbridge.util.Logger;

/**
 * Js Trigger for dispatcher to emit event to js
 */
public class JsTrigger extends BridgeTrigger {
    private WebView webView;
    private Handler handler;

    public JsTrigger(WebView webView) {
        this.webView = webView;
        handler = new Handler();
    }

    @Override
    public void doLoadJs(final String url) {
        // The constructor always sets the handler, so this effectively guards a null WebView; the
        // url is then dropped and only logged.
        if (webView != null && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(url);
                }
            });
        } else {
            Logger.e("JsTrigger", "doEvent, but webview or handler is null");
        }
    }

}
