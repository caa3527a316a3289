package com.youzan.apub.updatelib.model;

/**
 * Texts of the default update screen, replaced through UpdateCustomConfig.setMultiLanguageData.
 */
public class MultiLanguageData {
    public String update = "Update";
    public String cancel = "Cancel";
    public String downloadFailed = "Download failed";
}
