/*
 * Routes subscribers to one of two dispatchers by overload. A MethodSubscriber goes to the
 * JsMethod dispatcher, and the deprecated MethodSubscriberCompat goes to the compat dispatcher.
 * Both dispatchers are fixed at construction.
 */
package com.youzan.jsbridge;

import androidx.annotation.NonNull;

import com.youzan.jsbridge.dispatcher.MethodDispatcher;
import com.youzan.jsbridge.method.JsMethod;
import com.youzan.jsbridge.method.JsMethodCompat;
import com.youzan.jsbridge.subscriber.MethodSubscriber;
import com.youzan.jsbridge.subscriber.MethodSubscriberCompat;

/**
 * jsBridgeManager
 */
public final class JsBridgeManager {
    private MethodDispatcher<JsMethod> jsMethodDispatcher;
    private MethodDispatcher<JsMethodCompat> jsMethodCompatDispatcher;

    public JsBridgeManager(MethodDispatcher<JsMethod> jsMethodDispatcher, MethodDispatcher<JsMethodCompat> jsMethodCompatDispatcher) {
        this.jsMethodDispatcher = jsMethodDispatcher;
        this.jsMethodCompatDispatcher = jsMethodCompatDispatcher;
    }

    public void subscribe(@NonNull MethodSubscriber subscriber) {
        jsMethodDispatcher.subscribe(subscriber);
    }

    @Deprecated
    public void subscribe(@NonNull MethodSubscriberCompat subscriber) {
        jsMethodCompatDispatcher.subscribe(subscriber);
    }
}
