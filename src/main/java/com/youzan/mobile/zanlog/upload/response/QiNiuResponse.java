package com.youzan.mobile.zanlog.upload.response;

/**
 * Upload service envelope: code 0 means success, the result is in "data".
 */
public class QiNiuResponse<T> {

    private int code;
    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
