/*
 * Turns a response body into T. It parses the body with the singleton Gson's reader and passes the
 * result through BifrostErrorPreProcessor, which unwraps the payload or throws a Bifrost
 * exception.
 */
package com.youzan.mobile.remote.adapter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.youzan.mobile.remote.bifrost.BifrostErrorPreProcessor;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * Bifrost Gson 接口返回处理
 * 统一处理 bifrost 异常。
 *
 */

public class BifrostGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final Type type;

    BifrostGsonResponseBodyConverter(Gson gson, Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        JsonReader jsonReader = gson.newJsonReader(value.charStream());
        try {
            return BifrostErrorPreProcessor.read(
                    jsonReader, (TypeAdapter<T>) gson.getAdapter(TypeToken.get(type)));
        } finally {
            // The body is closed in finally, even when the preprocessor throws a Bifrost
            // exception.
            value.close();
        }
    }
}
