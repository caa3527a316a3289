package com.youzan.mobile.zanpermissions;

/**
 * Told which button of a rationale or settings dialog was pressed.
 */
public interface RationaleCallbacks {

    void onRationalePositive();

    void onRationaleNegative();
}
