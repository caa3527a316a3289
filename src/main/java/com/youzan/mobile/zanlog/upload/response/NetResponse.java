package com.youzan.mobile.zanlog.upload.response;

/**
 * Gateway envelope: the result is in "response".
 */
public class NetResponse<T> {

    public T response;
}
