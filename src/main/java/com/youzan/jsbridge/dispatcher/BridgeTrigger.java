package com.youzan.jsbridge.dispatcher;

/**
 * Sends script back to the page (a "javascript:" URL).
 */
public abstract class BridgeTrigger {
    public abstract void doLoadJs(String url);
}
