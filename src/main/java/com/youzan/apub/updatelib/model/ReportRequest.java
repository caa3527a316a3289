/*
 * The body of one package report, built through chained setters that each return this. Fields left
 * unset keep their Java defaults: 0 for packageId, packageReportStatus and systemVersion, and null
 * for the strings. The setters store values as given, without checks.
 */
package com.youzan.apub.updatelib.model;

public class ReportRequest {
    private int packageId;
    /**
     * Text, unlike the UUID kept in UpdateShare, so the caller supplies its string form.
     */
    private String deviceToken;
    private int packageReportStatus;
    private String deviceType;
    /**
     * Numeric, so it holds a whole-number system level and cannot hold a dotted release name.
     */
    private int systemVersion;
    private String message;
    private String sdkVersion;

    public int getPackageId() {
        return packageId;
    }

    public ReportRequest setPackageId(int packageId) {
        this.packageId = packageId;
        return this;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public ReportRequest setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
        return this;
    }

    public int getPackageReportStatus() {
        return packageReportStatus;
    }

    public ReportRequest setPackageReportStatus(int packageReportStatus) {
        this.packageReportStatus = packageReportStatus;
        return this;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public ReportRequest setDeviceType(String deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    public int getSystemVersion() {
        return systemVersion;
    }

    public ReportRequest setSystemVersion(int systemVersion) {
        this.systemVersion = systemVersion;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public ReportRequest setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public ReportRequest setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
        return this;
    }
}
