/*
 * Static runtime-permission helpers that keep no state. requestPermissions hands a request to the
 * host's platform API, and the host's onRequestPermissionsResult must forward the answer here.
 * That answer is split into granted and denied lists for each receiver.
 * checkDeniedPermissionsNeverAskAgain takes a denied list and shows the settings dialog for a
 * permission that can no longer be asked for.
 */
package com.youzan.mobile.zanpermissions;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: check, request from an activity or fragment, and dispatch the result to
 * {@link PermissionCallbacks} and {@link AfterPermissionGranted} methods.
 */
public class ZanPermissions {

    public static boolean hasPermissions(Context context, String... perms) {
        // An empty list returns true, and the first permission not granted ends the check with
        // false.
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The host is an Activity, an androidx Fragment or a platform Fragment; its
     * onRequestPermissionsResult receives the answer.
     */
    public static void requestPermissions(Object host, int requestCode, String... perms) {
        // A host of any other type, or null, makes no request and reports nothing.
        if (host instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) host, perms, requestCode);
        } else if (host instanceof Fragment) {
            ((Fragment) host).requestPermissions(perms, requestCode);
        } else if (host instanceof android.app.Fragment) {
            ((android.app.Fragment) host).requestPermissions(perms, requestCode);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // grantResults must be at least as long as permissions. An empty answer gives two empty
        // lists and triggers no callbacks.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // Every receiver gets the same lists, and a receiver that is not a PermissionCallbacks can
        // still have its annotated methods run.
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                if (!granted.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
                }
            }
            // Annotated methods run only when nothing was denied. For example, with [CAMERA, MIC]
            // and results [granted, denied], onPermissionsGranted gets [CAMERA],
            // onPermissionsDenied gets [MIC], and no @AfterPermissionGranted method runs.
            if (!granted.isEmpty() && denied.isEmpty()) {
                runAnnotatedMethods(receiver, requestCode);
            }
        }
    }

    /**
     * When a denied permission can no longer be asked for ("don't ask again"), shows the dialog
     * that leads to the app's settings page and returns true.
     */
    public static boolean checkDeniedPermissionsNeverAskAgain(Object host, String rationale, int positiveButton,
                                                              int negativeButton, List<String> deniedPerms,
                                                              DialogInterface.OnClickListener negativeButtonOnClickListener) {
        // The activity is taken from an androidx or platform fragment. Any other host must be an
        // Activity, or the cast throws.
        Activity activity = host instanceof Fragment ? ((Fragment) host).getActivity()
                : host instanceof android.app.Fragment ? ((android.app.Fragment) host).getActivity() : (Activity) host;
        for (String perm : deniedPerms) {
            // For a denied permission this is false once asking is barred, so the first such
            // permission shows the dialog and ends the loop with true.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                AppSettingsDialog.Builder builder = host instanceof Fragment
                        ? new AppSettingsDialog.Builder((Fragment) host) : new AppSettingsDialog.Builder(activity);
                builder.setRationale(rationale).setPositiveButton(positiveButton).setNegativeButton(negativeButton)
                        .setRationaleCallbacks(new RationaleCallbacks() {
                            @Override
                            public void onRationalePositive() {
                            }

                            @Override
                            public void onRationaleNegative() {
                                // The listener receives a null dialog, so it must not use that
                                // argument.
                                if (negativeButtonOnClickListener != null) {
                                    negativeButtonOnClickListener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
                                }
                            }
                        }).build().show();
                return true;
            }
        }
        return false;
    }

    private static void runAnnotatedMethods(Object receiver, int requestCode) {
        // getDeclaredMethods covers the receiver's own class, private methods included, but no
        // inherited ones. Each method whose code matches is invoked with no arguments, so a
        // matching method that takes parameters makes invoke throw.
        for (Method method : receiver.getClass().getDeclaredMethods()) {
            AfterPermissionGranted annotation = method.getAnnotation(AfterPermissionGranted.class);
            if (annotation != null && annotation.value() == requestCode) {
                try {
                    // Lets private annotated methods be called. An exception thrown inside the
                    // method surfaces wrapped in a RuntimeException.
                    method.setAccessible(true);
                    method.invoke(receiver);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
