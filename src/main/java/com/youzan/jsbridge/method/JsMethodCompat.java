package com.youzan.jsbridge.method;

/**
 * A call on the older channel (prompt "yzbridge:" + {"name": ..., "params": {...}, "callback": ...});
 * the params stay JSON text.
 */
public class JsMethodCompat implements Method {
    private final String name;
    private final String params;
    private final String callback;

    public JsMethodCompat(String name, String params, String callback) {
        this.name = name;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getParams() {
        return params;
    }

    public String getCallback() {
        return callback;
    }
}
