/*
 * Saves, in a private SharedPreferences file, the package ID and version recorded before an update
 * is applied. It also saves the package ID and code of the last report recorded. ReportWorker uses
 * these values to report the result on a later run and to skip repeat reports. The pre-install
 * values are cached in fields after their first read, and every write uses commit so it reaches
 * storage before the method returns.
 */
package com.youzan.apub.updatelib;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 为了在预装包通知服务端更新完成时，能够获得更新完成的版本信息，而将预装包的版本号与ID缓存在Preference中
 */
public class ReportSp {
    /**
     * These key strings are what is stored on the device, so changing them orphans previously
     * saved values.
     */
    final private String KEY_preInstallVersion = "key_preInstallVersion_1";
    final private String KEY_preInstallPackageId = "key_preInstallPackageId_1";
    final private String KEY_recentReportFailedVersionID = "recentReportFailedVersionID_1";
    final private String KEY_recentReportFailedCode = "recentReportFailedCode_1";

    private SharedPreferences preferences;

    /**
     * -1 marks the ID as not yet read, and null does the same for the version. The stored defaults
     * are 0 and an empty string.
     */
    private int preInstallPackageId = -1;
    private String preInstallVersion;

    public ReportSp(Application app) {
        preferences = app.getSharedPreferences("com_youzan_update_report", Context.MODE_PRIVATE);
    }

    @SuppressLint("ApplySharedPref")
    public void clearReportData() {
        SharedPreferences.Editor editor = preferences.edit();
        // Writes 0 for the ID and removes the version key (putString with null removes it), which
        // ReportWorker treats as nothing pending.
        editor.putInt(KEY_preInstallPackageId, 0);
        editor.putString(KEY_preInstallVersion, null);
        //同步
        editor.commit();
    }

    public int getPreInstallPackageId() {
        if (preInstallPackageId == -1) {
            // Loaded from preferences on the first call and then kept in the field for the life of
            // this instance.
            preInstallPackageId = preferences.getInt(KEY_preInstallPackageId, 0);
        }
        return preInstallPackageId;
    }

    public String getPreInstallVersion() {
        if (preInstallVersion == null) {
            preInstallVersion = preferences.getString(KEY_preInstallVersion, "");
        }
        return preInstallVersion;
    }

    public int getRecentReportFailedCode() {
        return preferences.getInt(KEY_recentReportFailedCode, 0);
    }

    public int getRecentReportFailedVersionId() {
        return preferences.getInt(KEY_recentReportFailedVersionID, 0);
    }

    @SuppressLint("ApplySharedPref")
    public void saveRecentReportFailedInfo(int versionID,int code){
        // The ID and code are written in one commit, so a later read sees both values or neither.
        preferences.edit()
                .putInt(KEY_recentReportFailedVersionID, versionID)
                .putInt(KEY_recentReportFailedCode, code).commit();
    }

    @SuppressLint("ApplySharedPref")
    public void saveReportData(int packageId, String version) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_preInstallPackageId, packageId);
        editor.putString(KEY_preInstallVersion, version);
        //同步
        editor.commit();
    }
}
