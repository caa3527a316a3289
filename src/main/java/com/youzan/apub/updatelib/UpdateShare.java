/*
 * A plain holder of app-wide values read by the workers. FetchUpdateWorker copies them into each
 * CheckVersionRequest, and DownWorker takes the Application from it, so the setters must run
 * before either worker is used. Nothing is copied or locked, so a change shows up in the next
 * request.
 */
package com.youzan.apub.updatelib;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * What init learns about the app, shared by the workers.
 */
public class UpdateShare {
    private Application app;
    private String apubKey;
    private String version;
    /**
     * Sent in its toString form, the standard hyphenated UUID text.
     */
    private UUID deviceToken;
    private String appName;
    private String applicationId;
    private String channel;
    /**
     * It has no setter: callers fill the returned live map, and each check sends the entries it
     * holds at that moment as JSON.
     */
    private final Map<String, String> conditions = new HashMap<>();

    public Application getApp() {
        return app;
    }

    public void setApp(Application app) {
        this.app = app;
    }

    public String getApubKey() {
        return apubKey;
    }

    public void setApubKey(String apubKey) {
        this.apubKey = apubKey;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public UUID getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(UUID deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public Map<String, String> getConditions() {
        return conditions;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
