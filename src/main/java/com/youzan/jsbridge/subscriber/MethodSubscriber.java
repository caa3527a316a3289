/*
 * Narrows Subscriber to JsMethod calls, whose parameters arrive as parsed JSON.
 */
package com.youzan.jsbridge.subscriber;

import com.youzan.jsbridge.method.JsMethod;

public interface MethodSubscriber extends Subscriber<JsMethod> {
}
