package com.youzan.mobile.zanpermissions;

import java.util.List;

/**
 * Receives the outcome of a permission request passed through
 * {@link ZanPermissions#onRequestPermissionsResult}.
 */
public interface PermissionCallbacks {

    void onPermissionsGranted(int requestCode, List<String> perms);

    void onPermissionsDenied(int requestCode, List<String> perms);
}
