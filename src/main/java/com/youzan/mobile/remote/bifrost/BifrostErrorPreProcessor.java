/*
 * Parses a response once into a JSON tree and decides whether it is a Bifrost envelope. An object
 * with a gw_err_resp object becomes a BifrostGatewayException. An object whose success is false
 * becomes a BifrostBackendException. When success is true, its data member is adapted, or the
 * whole tree if there is no data. Anything else, non-objects included, goes to the next adapter
 * unchanged.
 */
package com.youzan.mobile.remote.bifrost;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.Streams;
import com.google.gson.stream.JsonReader;
import com.youzan.mobile.remote.exception.BifrostGatewayException;

import java.io.IOException;

/**
 * BifrostError类型的错误预处理类
 *
 */

public class BifrostErrorPreProcessor {

    public static <T> T read(JsonReader in, TypeAdapter<T> nextAdapter) throws IOException {

        JsonElement jsonElement = Streams.parse(in);
        boolean readSuccess = false;
        try {
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            // getAsJsonObject throws for arrays and primitives; the catch leaves readSuccess
            // false, so those bodies are adapted as they are.
            readSuccess = jsonObject.has("gw_err_resp") || jsonObject.has("success");
        } catch (Exception ignore) {
        }

        if (!readSuccess) {
            return nextAdapter.fromJsonTree(jsonElement);
        }

        try {
            JsonElement errJson = jsonElement.getAsJsonObject().get("gw_err_resp");
            if (errJson != null) {
                String errMsg = errJson.getAsJsonObject().get("err_msg").getAsString();
                int errCode = errJson.getAsJsonObject().get("err_code").getAsInt();
                // BifrostGatewayException is not an IllegalStateException, so the catch below does
                // not swallow it.
                throw new BifrostGatewayException(errCode, errMsg);
            }
        } catch (IllegalStateException ignored) {
            // Reached when gw_err_resp is not a JSON object, which makes getAsJsonObject throw
            // IllegalStateException; the body is then adapted unchanged.
            return nextAdapter.fromJsonTree(jsonElement);
        }

        JsonObject jsonObject = jsonElement.getAsJsonObject();
        if (!jsonObject.has("success")) {
            return nextAdapter.fromJsonTree(jsonElement);
        }
        boolean success = jsonObject.get("success").getAsBoolean();

        if (success) {
            if (jsonObject.has("data")) {
                // Example: {"success":true,"data":{"id":1}} gives the adapter only {"id":1}.
                return nextAdapter.fromJsonTree(jsonObject.get("data"));
            }
            return nextAdapter.fromJsonTree(jsonElement);
        }

        // Missing code and message fall back to -1 and a default text. For example,
        // {"success":false,"code":101} throws code 101 with the default message.
        int errorCode = -1;
        if (jsonObject.has("code")) {
            errorCode = jsonObject.get("code").getAsInt();
        }

        String errorMessage = "服务请求失败";
        if (jsonObject.has("message")) {
            errorMessage = jsonObject.get("message").getAsString();
        }

        BifrostBackendException exception = new BifrostBackendException(errorCode, errorMessage);

        if (jsonObject.has("error_data")) {
            exception.setErrorData(jsonObject.get("error_data"));
        }

        throw exception;
    }
}
