/*
 * Narrows Subscriber to JsMethodCompat calls, whose parameters arrive as JSON text.
 */
package com.youzan.jsbridge.subscriber;

import com.youzan.jsbridge.method.JsMethodCompat;

public interface MethodSubscriberCompat extends Subscriber<JsMethodCompat> {
}
