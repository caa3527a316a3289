package com.youzan.mobile.zandeviceinfo.api;

/**
 * Receives gyroscope samples started by ZanDeviceInfoManager.startFetchGyroscope.
 */
public interface OnGyroscopeChangeListener {

    void onGyroscopeChanged(float x, float y, float z, long timestamp);
}
