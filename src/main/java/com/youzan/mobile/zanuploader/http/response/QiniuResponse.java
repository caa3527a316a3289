package com.youzan.mobile.zanuploader.http.response;

/**
 * What Qiniu reports for a stored file.
 */
public class QiniuResponse {
    public String key;
    public String hash;
}
