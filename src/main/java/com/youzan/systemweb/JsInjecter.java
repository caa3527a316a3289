/*
 * Creates two dispatchers for one WebView. One serves calls that arrive through the JavaScript
 * interface object registered under CommonInterface.NAME. The other serves calls the page sends
 * through prompt(). WebChromeClientWrapper passes each prompt message to onJsPrompt. That method
 * parses it with parseCompat and, if parsing works, dispatches the call and confirms the prompt so
 * that it returns at once.
 */
package com.youzan.systemweb;

import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.youzan.jsbridge.dispatcher.MethodDispatcher;
import com.youzan.jsbridge.entrance.CommonInterface;
import com.youzan.jsbridge.method.JsMethod;
import com.youzan.jsbridge.method.JsMethodCompat;

/**
 * Joins a WebView to the bridge: calls through YZAndroidJS.doCall(json) reach the bridge
 * interface; calls on the compat channel, prompt("yzbridge:" + {"name", "params", "callback"}),
 * reach the bridge callback.
 */
public class JsInjecter {
    public static final String COMPAT_PREFIX = "yzbridge:";

    private final MethodDispatcher<JsMethod> bridgeInterface;
    private final MethodDispatcher<JsMethodCompat> bridgeCallback;

    public JsInjecter(WebView webView) {
        bridgeInterface = new JsMethodDispatcher<>(webView);
        bridgeCallback = new JsMethodDispatcher<>(webView);
        // The interface object wraps only bridgeInterface, so the compat dispatcher is reached
        // only through prompts.
        webView.addJavascriptInterface(new CommonInterface(bridgeInterface), CommonInterface.NAME);
    }

    public MethodDispatcher<JsMethod> getBridgeInterface() {
        return bridgeInterface;
    }

    public MethodDispatcher<JsMethodCompat> getBridgeCallback() {
        return bridgeCallback;
    }

    /** True when the prompt was a compat call: it is dispatched and answered with "". */
    boolean onJsPrompt(String message, JsPromptResult result) {
        JsMethodCompat method = parseCompat(message);
        if (method == null) {
            return false;
        }
        bridgeCallback.dispatch(method);
        // Confirming settles the prompt without a dialog, and the empty string is what prompt()
        // returns in the page.
        result.confirm("");
        return true;
    }

    public static JsMethodCompat parseCompat(String message) {
        // A message without the prefix, including an ordinary page prompt, gives null, so the
        // chrome client's delegate handles it.
        if (message == null || !message.startsWith(COMPAT_PREFIX)) {
            return null;
        }
        try {
            JsonObject call = JsonParser.parseString(message.substring(COMPAT_PREFIX.length())).getAsJsonObject();
            JsonElement params = call.get("params");
            // params becomes a string. A missing or null value gives "{}". A string or number
            // passes through its text. An object or array is re-serialized, so {"a":1} stays
            // {"a":1}.
            return new JsMethodCompat(text(call.get("name")),
                    params == null || params.isJsonNull() ? "{}" : params.isJsonPrimitive() ? params.getAsString() : params.toString(),
                    text(call.get("callback")));
        } catch (RuntimeException e) {
            // Malformed JSON or a body that is not an object throws a RuntimeException, and the
            // message is then treated as not being a compat call.
            return null;
        }
    }

    private static String text(JsonElement element) {
        // A missing or JSON-null field gives null.
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
