package com.youzan.mobile.zandeviceinfo.api;

/**
 * Receives accelerometer samples started by ZanDeviceInfoManager.startFetchAccelerometer.
 */
public interface OnAccelerometerChangeListener {

    void onAccelerometerChanged(float x, float y, float z, long timestamp);
}
