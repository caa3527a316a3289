/*
 * Exception for a backend reply whose success flag is false. It carries the numeric code, the
 * message (also used as the exception message) and, when present, the error_data JSON and the
 * original request.
 */
package com.youzan.mobile.remote.bifrost;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.youzan.mobile.remote.exception.BifrostException;

import okhttp3.Request;

/**
 * 后端异常类
 */
public class BifrostBackendException extends BifrostException {
    private int errorCode;
    private String errorMessage;
    /**
     * Stays null unless setErrorData is called; BifrostErrorPreProcessor calls it only when the
     * reply has error_data.
     */
    private JsonElement errorData;
    @Nullable
    private Request rawRequest;

    public BifrostBackendException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public JsonElement getErrorData() {
        return errorData;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Nullable
    public Request request() {
        return rawRequest;
    }

    public void setErrorData(JsonElement errorData) {
        this.errorData = errorData;
    }

    public void setRawRequest(@NonNull Request rawRequest) {
        this.rawRequest = rawRequest;
    }
}
