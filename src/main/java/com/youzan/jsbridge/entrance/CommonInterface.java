/*
 * Receives calls from WebView JavaScript through doCall. It parses the JSON text into a JsMethod
 * with Gson and passes the result to the dispatcher given at construction.
 */
package com.youzan.jsbridge.entrance;

import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.youzan.jsbridge.dispatcher.MethodDispatcher;
import com.youzan.jsbridge.method.JsMethod;
import com.youzan.jsbridge.method.Method;

/**
 * 基础的实现类
 */
public class CommonInterface {
    @NonNull
    private MethodDispatcher<JsMethod> methodDispatcher;

    public static final String NAME = "YZAndroidJS";

    public CommonInterface(@NonNull MethodDispatcher<JsMethod> methodDispatcher) {
        this.methodDispatcher = methodDispatcher;
    }

    @JavascriptInterface
    @Keep
    public void doCall(final String jsonString) {
        Method method = new Gson().fromJson(jsonString, JsMethod.class);
        ((MethodDispatcher) methodDispatcher).dispatch(method);
    }
}
