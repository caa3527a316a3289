/*
 * The business payload inside the gateway reply, such as a VersionInfo in data.
 */
package com.youzan.apub.updatelib.http;

public class BizResponse<T> {
    public T data;
}
