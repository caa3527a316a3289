/*
 * Holds a device and app snapshot as strings and turns it into org.json objects with short keys.
 * Every field except longitude and latitude comes from the constructor, and those two are set
 * afterwards through setLng and setLat. fullJson emits all fields. stableJson emits only the app,
 * system, screen, model and identifier fields, leaving out package name, fingerprints, network and
 * location.
 */
package com.youzan.mobile.zandeviceinfo.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    /**
     * 应用版本
     */
    private String appVersion;
    /**
     * 操作系统名称
     */
    private String osName;
    /**
     * 操作系统版本
     */
    private String osVersion;
    /**
     * Serialised under the key "sw" by both JSON methods; it has no getter, so it is reached only
     * through them.
     */
    private String softwareVersion;
    /**
     * 屏幕高度
     */
    private String screenHeight;
    /**
     * 设备型号
     */
    private String deviceType;
    /**
     * 包名
     */
    private String packageName;
    /**
     * 应用id
     */
    private String appId;
    /**
     * 设备唯一设备id
     */
    private String udid;
    /**
     * 开发设备唯一设备id
     */
    private String vendorId;

    /**
     * 本地网络类型
     */
    private String networkType;

    private String ipAddress;

    private String remoteDeviceFingerprint;
    private String deviceFingerprint;
    /**
     * Neither is a constructor argument: both stay null until setLng or setLat is called, and
     * getLng and getLat turn null into an empty string.
     */
    private String longitude;
    private String latitude;

    public DeviceInfo(String appVersion, String osName, String osVersion, String softwareVersion, String screenHeight, String deviceType, String packageName, String appId, String udid, String vendorId, String networkType, String ipAddress, String remoteDeviceFingerprint, String deviceFingerprint) {
        this.appVersion = appVersion;
        this.osName = osName;
        this.osVersion = osVersion;
        this.softwareVersion = softwareVersion;
        this.screenHeight = screenHeight;
        this.deviceType = deviceType;
        this.packageName = packageName;
        this.appId = appId;
        this.udid = udid;
        this.vendorId = vendorId;
        this.networkType = networkType;
        this.ipAddress = ipAddress;
        this.remoteDeviceFingerprint = remoteDeviceFingerprint;
        this.deviceFingerprint = deviceFingerprint;
    }

    public JSONObject fullJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // stableJson reuses these same short keys for the fields it shares, so a field has one
            // key in both outputs.
            jsonObject.put("av", appVersion);
            jsonObject.put("os", osName);
            jsonObject.put("osv", osVersion);
            jsonObject.put("sw", softwareVersion);
            jsonObject.put("sh", screenHeight);
            jsonObject.put("dt", deviceType);

            // Only appId, udid and the two fingerprints are null-checked; for the other fields
            // org.json's put removes the key when the value is null, so a null field is left out
            // either way.
            if (appId != null) {
                jsonObject.put("aid", appId);
            }

            if (udid != null) {
                jsonObject.put("udid", udid);
            }

            jsonObject.put("vid", vendorId);
            jsonObject.put("pn", packageName);

            if (deviceFingerprint != null) {
                jsonObject.put("dfp", deviceFingerprint);
            }

            if (remoteDeviceFingerprint != null) {
                jsonObject.put("rdfp", remoteDeviceFingerprint);
            }
            jsonObject.put("ip", ipAddress);
            jsonObject.put("net", networkType);
            jsonObject.put("lng", longitude);
            jsonObject.put("lat", latitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public String getLat() {
        return latitude == null ? "" : latitude;
    }

    public String getLng() {
        return longitude == null ? "" : longitude;
    }

    public void setLat(String latitude) {
        this.latitude = latitude;
    }

    public void setLng(String longitude) {
        this.longitude = longitude;
    }

    /**
     * Uses fullJson's keys for the nine fields it covers; aid and udid are put without a null
     * check, but a null value still yields no key.
     */
    public JSONObject stableJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("av", appVersion);
            jsonObject.put("os", osName);
            jsonObject.put("osv", osVersion);
            jsonObject.put("sw", softwareVersion);
            jsonObject.put("sh", screenHeight);
            jsonObject.put("dt", deviceType);

            jsonObject.put("aid", appId);
            jsonObject.put("udid", udid);
            jsonObject.put("vid", vendorId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
