/*
 * Holds a bridge call that Gson parses: a method name, a callback id and a map of parameters. Each
 * parameter stays a raw JSON element until it is read. Value carries its own type adapter, so Gson
 * keeps whatever JSON the page sent, whether object, array or primitive, and getStringValue
 * flattens it only when asked.
 */
package com.youzan.jsbridge.method;

import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.internal.Streams;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * A call sent through YZAndroidJS.doCall: {"name": ..., "params": {...}, "callbackId": ...}.
 */
public class JsMethod implements Method {
    private String name;
    private Map<String, Value> params;
    private String callbackId;

    @Override
    public String getName() {
        return name;
    }

    public String getCallbackId() {
        return callbackId;
    }

    /** Never null: a call without params has an empty map. */
    public Map<String, Value> getParams() {
        // The map is created once and kept, so later calls return the same map and any entries a
        // caller added to it.
        if (params == null) {
            params = new HashMap<>();
        }
        return params;
    }

    /** One parameter as the page sent it; strings come back bare, anything else as JSON text. */
    @JsonAdapter(Value.Adapter.class)
    public static class Value {
        private final JsonElement element;

        public Value(JsonElement element) {
            this.element = element;
        }

        public String getStringValue() {
            if (element == null || element.isJsonNull()) {
                return null;
            }
            // Given the JSON string "abc", this returns abc without quotes. The number 5 gives
            // "5", and the object {"a":1} gives its JSON text {"a":1}.
            return element.isJsonPrimitive() ? element.getAsString() : element.toString();
        }

        static class Adapter extends TypeAdapter<Value> {
            @Override
            public void write(JsonWriter out, Value value) throws IOException {
                Streams.write(value.element, out);
            }

            @Override
            public Value read(JsonReader in) throws IOException {
                return new Value(Streams.parse(in));
            }
        }
    }
}
