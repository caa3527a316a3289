/*
 * Upload service result holding the full URL of the stored attachment.
 */
package com.youzan.mobile.zanlog.upload.response;

public class QiNiuUploadResponse {

    private String attachment_full_url;

    public String getAttachment_full_url() {
        return attachment_full_url;
    }
}
