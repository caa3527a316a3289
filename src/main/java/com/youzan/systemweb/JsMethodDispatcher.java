/*
 * Hands each bridge method call to its subscriber, deferred through a Handler onto the thread that
 * built the dispatcher. Subscribers of the two WebView-aware types first receive the shared
 * WebView and JsTrigger via withCall, so their onCall can reply to JavaScript; other subscribers
 * get only the call.
 */
package com.youzan.systemweb;

import android.os.Handler;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.youzan.jsbridge.dispatcher.MethodDispatcher;
import com.youzan.jsbridge.method.JsMethod;
import com.youzan.jsbridge.method.JsMethodCompat;
import com.youzan.jsbridge.method.Method;
import com.youzan.jsbridge.subscriber.Subscriber;

/**
 * Dispatch Js Method call through a Handler
 */
public class JsMethodDispatcher<T extends Method> extends MethodDispatcher<T> {
    private WebView webView;
    private Handler handler;
    private JsTrigger trigger;

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so this must be built on
     * a thread that has one.
     */
    public JsMethodDispatcher(WebView webView) {
        this.webView = webView;
        this.handler = new Handler();
        this.trigger = new JsTrigger(webView);
    }

    @Override
    public void doCall(@NonNull final T method, @NonNull Subscriber<T> subscriber) {
        if (subscriber instanceof JsSubscriber) {
            final JsSubscriber jsSubscriber = ((JsSubscriber)subscriber);
            // withCall runs synchronously before the post, so the fields are set when onCall later
            // runs; the cast assumes the method is a JsMethod.
            jsSubscriber.withCall(webView, trigger);
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    jsSubscriber.onCall((JsMethod) method);
                }
            });
        } else if (subscriber instanceof JsSubscriberCompat) {
            final JsSubscriberCompat jsSubscriberCompat = ((JsSubscriberCompat)subscriber);
            jsSubscriberCompat.withCall(webView, trigger);
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    jsSubscriberCompat.onCall((JsMethodCompat) method);
                }
            });
        } else {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    subscriber.onCall(method);
                }
            });
        }
    }
}
