/*
 * One page entry of VersionInfo's upgrade_control list, filled by Gson. The keys page_name and
 * update_type map to camelCase fields, and only getters exist.
 */
package com.youzan.apub.updatelib.model;

import com.google.gson.annotations.SerializedName;

public class PageInfo {
    @SerializedName("page_name")
    private String pageName;
    private String description;
    @SerializedName("update_type")
    private int updateType;

    public String getPageName() {
        return pageName;
    }

    public String getDescription() {
        return description;
    }

    public int getUpdateType() {
        return updateType;
    }
}
