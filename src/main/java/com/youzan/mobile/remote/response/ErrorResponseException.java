package com.youzan.mobile.remote.response;

/**
 * A failed gateway call, with the message to show and the server or HTTP code.
 */
public class ErrorResponseException extends RuntimeException {

    private final int code;

    public ErrorResponseException(String message, int code) {
        super(message);
        this.code = code;
    }

    public ErrorResponseException(String message, int code, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
