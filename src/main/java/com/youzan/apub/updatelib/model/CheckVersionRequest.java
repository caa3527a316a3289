/*
 * The request body of a version check. Each setter returns this, so a request can be built in one
 * chained expression, as FetchUpdateWorker does. Values are stored as given, without checks.
 */
package com.youzan.apub.updatelib.model;

public class CheckVersionRequest {
    private String bundleId;
    private String appVersion;
    private String apubKey;
    /**
     * Kept as text; FetchUpdateWorker passes the toString of the UUID held in UpdateShare.
     */
    private String deviceToken;
    /**
     * A JSON string, not a map: FetchUpdateWorker stores UpdateShare's conditions here already
     * serialized with Gson.
     */
    private String properties;
    private String channel;

    public String getBundleId() {
        return bundleId;
    }

    public CheckVersionRequest setBundleId(String bundleId) {
        this.bundleId = bundleId;
        return this;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public CheckVersionRequest setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public String getApubKey() {
        return apubKey;
    }

    public CheckVersionRequest setApubKey(String apubKey) {
        this.apubKey = apubKey;
        return this;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public CheckVersionRequest setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
        return this;
    }

    public String getProperties() {
        return properties;
    }

    public CheckVersionRequest setProperties(String properties) {
        this.properties = properties;
        return this;
    }

    public String getChannel() {
        return channel;
    }

    public CheckVersionRequest setChannel(String channel) {
        this.channel = channel;
        return this;
    }
}
