/*
 * Writes a request value as UTF-8 JSON with the given adapter, then wraps it as an
 * application/json request body. If BifrostServiceFactory has a request body handler, the JSON
 * text is first passed through it. The handler is read on every conversion, so setting or clearing
 * it affects only requests converted afterwards.
 */
package com.youzan.mobile.remote.adapter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;
import com.youzan.mobile.remote.bifrost.BifrostRequestBodyHandler;
import com.youzan.mobile.remote.bifrost.BifrostServiceFactory;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.ByteString;

import retrofit2.Converter;

/**
 * Gson RequestBody标准处理类
 *
 */

public class BifrostGsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    private static final MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");
    private static final Charset charset = Charset.forName("UTF-8");
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    BifrostGsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        Buffer buffer = new Buffer();
        Writer writer = new OutputStreamWriter(buffer.outputStream(), charset);
        JsonWriter jsonWriter = gson.newJsonWriter(writer);
        adapter.write(jsonWriter, value);
        // Closing the JsonWriter flushes the OutputStreamWriter into the buffer; without this,
        // characters still held by the writer would be missing from the body.
        jsonWriter.close();
        // readByteString drains the buffer, so the bytes are taken exactly once.
        ByteString byteString = buffer.readByteString();
        BifrostRequestBodyHandler requestBodyHandler =
                BifrostServiceFactory.getBifrostRequestBodyHandler();
        if (requestBodyHandler != null) {
            // The handler gets the whole JSON decoded as UTF-8, and the string it returns becomes
            // the body, encoded again as UTF-8.
            byteString = ByteString.encodeString(requestBodyHandler.handle(byteString.string(charset)), charset);
        }
        return RequestBody.create(mediaType, byteString);
    }
}
