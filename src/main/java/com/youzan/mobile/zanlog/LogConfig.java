/*
 * Collects logging settings through chained setters, e.g. new
 * LogConfig(context).deviceId(id).maxKeepDaily(3), and exposes them through getters. It only holds
 * the values and acts on none of them.
 */
package com.youzan.mobile.zanlog;

import android.content.Context;

import com.youzan.mobile.zanlog.config.DataGetter;

/**
 * Values for Log.init.
 */
public class LogConfig {

    /**
     * The only value set by the constructor; every other field may stay at its default.
     */
    private final Context context;
    private DataGetter dataGetter;
    private String deviceId;
    private String osVersion;
    private boolean hd;
    private String appVersion;
    /**
     * Same defaults as ConfigCenter.
     */
    private int maxKeepDaily = 7;
    private double maxLogSizeMb = 180;
    private String deviceName;
    private boolean autoBackup;

    public LogConfig(Context context) {
        this.context = context;
    }

    /**
     * Each setter stores its value and returns this so calls can chain, and a later call
     * overwrites an earlier one.
     */
    public LogConfig dataGetter(DataGetter dataGetter) {
        this.dataGetter = dataGetter;
        return this;
    }

    public LogConfig deviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public LogConfig osVersion(String osVersion) {
        this.osVersion = osVersion;
        return this;
    }

    public LogConfig hd(boolean hd) {
        this.hd = hd;
        return this;
    }

    public LogConfig appVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public LogConfig maxKeepDaily(int maxKeepDaily) {
        this.maxKeepDaily = maxKeepDaily;
        return this;
    }

    public LogConfig maxLogSizeMb(double maxLogSizeMb) {
        this.maxLogSizeMb = maxLogSizeMb;
        return this;
    }

    public LogConfig deviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    public LogConfig autoBackup(boolean autoBackup) {
        this.autoBackup = autoBackup;
        return this;
    }

    /**
     * Getters return the stored values unchanged, which is null or false for anything never set.
     */
    public Context getContext() {
        return context;
    }

    public DataGetter getDataGetter() {
        return dataGetter;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public boolean isHd() {
        return hd;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public int getMaxKeepDaily() {
        return maxKeepDaily;
    }

    public double getMaxLogSizeMb() {
        return maxLogSizeMb;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public boolean isAutoBackup() {
        return autoBackup;
    }
}
