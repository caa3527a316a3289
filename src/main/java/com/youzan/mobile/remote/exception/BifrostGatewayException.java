/*
 * Exception for an error the gateway reports in gw_err_resp. It keeps the code and the raw message
 * apart, while the exception message combines both.
 */
package com.youzan.mobile.remote.exception;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import okhttp3.Request;

/**
 * Gateway代理产生错误
 *
 */

public class BifrostGatewayException extends com.youzan.mobile.remote.exception.BifrostException {
    private int errorCode;
    private String errorMessage;
    @Nullable
    private Request rawRequest;

    public BifrostGatewayException(int errorCode, String errorMessage) {
        // Example: code 500 and message "timeout" give "Bifrost gateway error: timeout, errorCode:
        // 500".
        super("Bifrost gateway error: " + errorMessage + ", errorCode: " + errorCode);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Nullable
    public Request request() {
        return rawRequest;
    }

    public void setRawRequest(@NonNull Request rawRequest) {
        this.rawRequest = rawRequest;
    }
}
