package com.youzan.mobile.zandeviceinfo.api;

/**
 * Receives orientation samples started by ZanDeviceInfoManager.startFetchOrientation.
 */
public interface OnOrientationChangeListener {

    void onOrientationChanged(float x, float y, float z, long timestamp);
}
