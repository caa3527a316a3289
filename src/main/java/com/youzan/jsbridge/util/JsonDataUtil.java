/*
 * Flattens JsMethod parameter values into plain strings for callers that want a String map.
 */
package com.youzan.jsbridge.util;

import com.youzan.jsbridge.method.JsMethod;

import java.util.HashMap;
import java.util.Map;

public class JsonDataUtil {
    public static Map<String, String> transferToStringParams(Map<String, JsMethod.Value> params) {
        Map<String, String> result = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, JsMethod.Value> entry : params.entrySet()) {
                // A null Value becomes a null entry rather than being skipped. A null params map
                // gives an empty result.
                result.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().getStringValue());
            }
        }
        return result;
    }
}
