package com.youzan.mobile.zanlog.upload.entity;

/**
 * A log upload request from the server (or an IM message): which device, and which files.
 */
public class NeedUploadResponse {

    private String deviceId;
    private String bundleId;
    private boolean needUpload;
    /** BackupFileInfo JSON: the log dates and files to send. */
    private String param;
    private String logId;

    public String getDeviceId() {
        return deviceId;
    }

    public String getBundleId() {
        return bundleId;
    }

    public boolean isNeedUpload() {
        return needUpload;
    }

    public String getParam() {
        return param;
    }

    public String getLogId() {
        return logId;
    }
}
