/*
 * The Gson target for a version reply. @SerializedName maps the snake_case keys. Keys absent from
 * the JSON leave ints at 0 and objects at null, and FetchUpdateWorker reads a package_id of 0 as
 * no version.
 */
package com.youzan.apub.updatelib.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Version data of the gateway's versioninfo/currentversion replies.
 */
public class VersionInfo {
    @SerializedName("package_id")
    private int packageId;
    private String version;
    @SerializedName("file_url")
    private String fileUrl;
    private String description;
    @SerializedName("update_type")
    private int updateType;
    /**
     * Non-zero: the pages in params.upgrade_control get their own update events.
     */
    private int control;
    /**
     * Null when the reply carries no params object; in that case there is no page list to read.
     */
    private Params params;

    public int getPackageId() {
        return packageId;
    }

    public String getVersion() {
        return version;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getDescription() {
        return description;
    }

    public int getUpdateType() {
        return updateType;
    }

    public int getControl() {
        return control;
    }

    public Params getParams() {
        return params;
    }

    public static class Params {
        @SerializedName("upgrade_control")
        private List<PageInfo> upgradeControl;

        public List<PageInfo> getUpgradeControl() {
            return upgradeControl;
        }
    }
}
