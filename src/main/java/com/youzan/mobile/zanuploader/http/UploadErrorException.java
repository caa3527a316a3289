package com.youzan.mobile.zanuploader.http;

/**
 * An upload failure with its code: -1008 missing file, -1010 no body or token refused, -1011 empty
 * file, -1013 HTTP error, -1014 no token, -1015 no job, -1016 HTTP 401, -1020 bad path.
 */
public class UploadErrorException extends RuntimeException {
    private final int code;

    public UploadErrorException(int code) {
        super("upload error " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
