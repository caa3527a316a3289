/*
 * Works out which Android runtime permissions the app should ask for on first launch, and checks
 * or requests them through ZanPermissions. The module's configured list of permission keys is
 * expanded into platform permission names each time a method runs. Later changes to that list are
 * therefore picked up by the next check or request.
 */
package com.youzan.mobile.privacypolicytool.utils

import android.Manifest
import android.app.Activity
import com.youzan.mobile.privacypolicytool.YzPrivacyPolicyModule
import com.youzan.mobile.zanpermissions.ZanPermissions

class PermUtils {

    companion object {

        /**
         * Maps one configuration key to its platform permissions. Bluetooth, location and storage
         * each expand to two permissions, and an unknown key yields an empty list.
         */
        private fun permissionsFor(permission: String): List<String> {
            val permissions = mutableListOf<String>()
            when(permission){
                "PERM_BLUETOOTH" -> {
                    permissions.add(Manifest.permission.BLUETOOTH)
                    permissions.add(Manifest.permission.BLUETOOTH_ADMIN)
                }
                "PERM_RECORD_AUDIO" -> permissions.add(Manifest.permission.RECORD_AUDIO)
                "PERM_READ_PHONE_STATE" -> permissions.add(Manifest.permission.READ_PHONE_STATE)
                "PERM_LOCATION" -> {
                    permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
                    permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
                }
                "PERM_READ_WRITE_EXTERNAL_STORAGE" -> {
                    permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
                "PERM_CAMERA" -> permissions.add(Manifest.permission.CAMERA)
            }
            return permissions
        }


        /**
         * 获取首次需要申请的系统权限列表
         */
        fun getPermissionList() : List<String> {
            // A null key list gives an empty result, and repeated keys repeat their permissions.
            // For example, [PERM_LOCATION, PERM_CAMERA] gives ACCESS_COARSE_LOCATION,
            // ACCESS_FINE_LOCATION, CAMERA.
            val arrPermission = mutableListOf<String>()
            YzPrivacyPolicyModule.yzFirstPermissions?.let {
                it.forEach { permission ->
                    arrPermission.addAll(permissionsFor(permission))
                }
            }
            return arrPermission
        }

        /**
         * 检查是否允许首次授权的权限
         */
        fun hasAllowFirstRequestPerms(activity: Activity) : Boolean {
            // The same expanded list is used for checking here and for requesting below, so both
            // always cover the same permissions.
            return ZanPermissions.hasPermissions(activity, *getPermissionList().toTypedArray())
        }

        /**
         * 首次请求权限
         */
        fun requestFirstRequestPerms(activity: Activity, requestCode: Int) {
            ZanPermissions.requestPermissions(activity, requestCode, *getPermissionList().toTypedArray());
        }
    }
}
