/*
 * Builds the Retrofit converters for Bifrost calls, and every one of them uses the Gson instance
 * from BifrostGsonSingleton. For request bodies the type adapter is looked up when Retrofit asks
 * for the converter. For response bodies only the target type is passed on, and the converter
 * looks up the adapter each time it runs.
 */
package com.youzan.mobile.remote.adapter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Bifrost gson转换器工厂
 */

public class BifrostGsonConverterFactory extends Converter.Factory {

    /**
     * Instances come only through the create methods.
     */
    private BifrostGsonConverterFactory() {
    }

    public static BifrostGsonConverterFactory create() {
        // The new Gson exists only to call the overload, which ignores it.
        return BifrostGsonConverterFactory.create(new Gson());
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(
            Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations,
            Retrofit retrofit) {
        // The adapter is looked up from the singleton Gson, and that same Gson is passed on so the
        // converter's JsonWriter uses its settings.
        TypeAdapter<?> adapter =
                BifrostGsonSingleton.getBifrostGson().getAdapter(TypeToken.get(type));
        return new BifrostGsonRequestBodyConverter<>(
                BifrostGsonSingleton.getBifrostGson(), adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(
            Type type, Annotation[] annotations, Retrofit retrofit) {
        return new BifrostGsonResponseBodyConverter<>(
                BifrostGsonSingleton.getBifrostGson(), type);
    }

    /**
     * 传入的 gson 不会被使用，转换始终使用 BifrostGsonSingleton 中的实例
     */
    @Deprecated
    public static BifrostGsonConverterFactory create(Gson gson) {
        return new BifrostGsonConverterFactory();
    }
}
