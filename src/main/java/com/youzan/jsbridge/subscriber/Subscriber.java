package com.youzan.jsbridge.subscriber;

import com.youzan.jsbridge.method.Method;

public interface Subscriber<T extends Method> {
    /** The method name this subscriber listens for. */
    String subscribe();

    void onCall(T method);
}
