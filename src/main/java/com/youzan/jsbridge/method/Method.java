package com.youzan.jsbridge.method;

/**
 * A call from the page; dispatchers match subscribers on its name.
 */
public interface Method {
    String getName();
}
