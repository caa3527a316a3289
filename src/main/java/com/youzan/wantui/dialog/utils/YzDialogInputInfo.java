package com.youzan.wantui.dialog.utils;

/**
 * Input field settings of an input dialog: MAX_LENGTH (-1 = no limit), inputType (ORed onto TYPE_CLASS_TEXT)
 * and the text style of the field.
 */
public class YzDialogInputInfo {
    private int MAX_LENGTH = -1;
    private int inputType;
    private YzDialogTextInfo yzDialogTextInfo;

    public int getMAX_LENGTH() {
        return MAX_LENGTH;
    }

    public YzDialogInputInfo setMAX_LENGTH(int MAX_LENGTH) {
        this.MAX_LENGTH = MAX_LENGTH;
        return this;
    }

    public int getInputType() {
        return inputType;
    }

    public YzDialogInputInfo setInputType(int inputType) {
        this.inputType = inputType;
        return this;
    }

    public YzDialogTextInfo getYzDialogTextInfo() {
        return yzDialogTextInfo;
    }

    public YzDialogInputInfo setYzDialogTextInfo(YzDialogTextInfo yzDialogTextInfo) {
        this.yzDialogTextInfo = yzDialogTextInfo;
        return this;
    }
}
