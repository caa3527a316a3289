package com.youzan.apub.updatelib.http;

/**
 * Gateway reply: {"response": ...} or {"error_response": ...}.
 */
public class CarmenResponse<T> {
    public T response;
    public Object error_response;
}
