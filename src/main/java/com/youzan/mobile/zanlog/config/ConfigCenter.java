/*
 * Holds the logging settings in one process-wide instance and derives the log folders and the
 * token and account values from them. The path methods need context set first, since they use it
 * without a null check. The DataGetter lookups return null until a getter is set.
 */
package com.youzan.mobile.zanlog.config;

import android.content.Context;

import java.io.File;

/**
 * Settings of the logging library, filled by Log.init.
 */
public class ConfigCenter {

    /**
     * Created eagerly with the class, so getInstance always returns the same object without
     * locking.
     */
    private static final ConfigCenter INSTANCE = new ConfigCenter();

    /**
     * Volatile so a flag set on one thread is seen on others; the remaining fields have no such
     * guarantee.
     */
    private volatile boolean init;
    private Context context;
    private DataGetter dataGetter;
    private String deviceId;
    private String osVersion;
    private boolean hd;
    private String appVersion;
    private int maxKeepDaily = 7;
    private double maxLogSizeMb = 180;
    private String deviceName;

    public static ConfigCenter getInstance() {
        return INSTANCE;
    }

    public boolean isInit() {
        return init;
    }

    public void setInit(boolean init) {
        this.init = init;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setDataGetter(DataGetter dataGetter) {
        this.dataGetter = dataGetter;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public boolean isHd() {
        return hd;
    }

    public void setHd(boolean hd) {
        this.hd = hd;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public int getMaxKeepDaily() {
        return maxKeepDaily;
    }

    public void setMaxKeepDaily(int maxKeepDaily) {
        this.maxKeepDaily = maxKeepDaily;
    }

    public double getMaxLogSizeMb() {
        return maxLogSizeMb;
    }

    public void setMaxLogSizeMb(double maxLogSizeMb) {
        this.maxLogSizeMb = maxLogSizeMb;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /** Parent of the log and backup folders: the app's external files folder "zanLogger". */
    public String getOriginDefaultLogPath() {
        // getExternalFilesDir returns null when external storage is unavailable, and the internal
        // files folder is used then.
        File dir = context.getExternalFilesDir("zanLogger");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "zanLogger");
        }
        return dir.getAbsolutePath();
    }

    /** Folder of the daily log files. */
    public String getLogPath() {
        File dir = new File(getOriginDefaultLogPath(), "logs");
        // The mkdirs result is ignored: a missing folder is created on each call, and an existing
        // one is left alone.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public String getPackageName() {
        // Null until setContext runs.
        return context == null ? null : context.getPackageName();
    }

    public String getAccessToken() {
        // Each value is read from the DataGetter at call time rather than stored, so every call
        // sees what the getter returns at that moment.
        return dataGetter == null ? null : dataGetter.getAccessToken();
    }

    public String getAccount() {
        return dataGetter == null ? null : dataGetter.getAccount();
    }

    public String getPushToken() {
        return dataGetter == null ? null : dataGetter.getPushToken();
    }
}
