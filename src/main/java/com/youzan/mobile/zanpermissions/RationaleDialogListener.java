/*
 * Click handler for a rationale dialog fragment. The host is the fragment's parent fragment when
 * it has one, else its activity, so a repeated request reaches that host's
 * onRequestPermissionsResult. Positive asks again for the stored permissions under the same
 * request code. Any other button reports all of them as denied to the callbacks, when callbacks
 * are given.
 */
package com.youzan.mobile.zanpermissions;

import android.content.DialogInterface;

import java.util.Arrays;

/**
 * Positive asks for the permissions again from the fragment's parent (or its activity); negative
 * reports them as denied.
 */
class RationaleDialogListener implements DialogInterface.OnClickListener {
    private Object host;
    private RationaleArguments config;
    private PermissionCallbacks callbacks;

    RationaleDialogListener(RationaleDialogFragmentCompat compatDialogFragment, RationaleArguments config,
                            PermissionCallbacks callbacks) {
        this(compatDialogFragment.getParentFragment() != null
                ? compatDialogFragment.getParentFragment() : compatDialogFragment.getActivity(), config, callbacks);
    }

    RationaleDialogListener(RationaleDialogFragment dialogFragment, RationaleArguments config,
                            PermissionCallbacks callbacks) {
        this(dialogFragment.getParentFragment() != null
                ? dialogFragment.getParentFragment() : dialogFragment.getActivity(), config, callbacks);
    }

    private RationaleDialogListener(Object host, RationaleArguments config, PermissionCallbacks callbacks) {
        this.host = host;
        this.config = config;
        this.callbacks = callbacks;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            ZanPermissions.requestPermissions(host, config.requestCode, config.permissions);
        } else if (callbacks != null) {
            // Arrays.asList wraps the stored array, so the denied list keeps the permissions in
            // their request order.
            callbacks.onPermissionsDenied(config.requestCode, Arrays.asList(config.permissions));
        }
    }
}
