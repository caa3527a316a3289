package com.youzan.mobile.zanpermissions;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.annotation.RestrictTo;
import androidx.annotation.StringRes;

/**
 * This fragment is used internally to display rationale for app permissions.
 */
@RequiresApi(11)
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class RationaleDialogFragment extends DialogFragment {
    public static final String TAG = "RationaleDialogFragment";
    private PermissionCallbacks callbacks;
    /**
     * Create a new instance of this fragment. Rationale provides an explanation to the user.
     * why permission is necessary.
     *
     * @param positiveText Positive dialog button yes/ok.
     * @param negativeText Negative dialog button no/cancel.
     * @param rationale    为应用程序说明需要权限的原因。
     * @param requestCode  Request code for the permission.
     * @param perms        Permissions to be granted.
     * @return a new instance of this fragment
     */
    public static RationaleDialogFragment newInstance(@StringRes int positiveText, @StringRes int negativeText,
                                                      @NonNull String rationale, int requestCode, @NonNull String[] perms) {
        // Arguments are kept in a Bundle so they survive the framework recreating the fragment.
        RationaleDialogFragment rationaleDialogFragment = new RationaleDialogFragment();
        rationaleDialogFragment.setArguments(new RationaleArguments(positiveText,
                negativeText, rationale, requestCode, perms).toBundle());
        return rationaleDialogFragment;
    }
    @SuppressLint("NewApi")
    @Override
    public void onAttach(Context context) {
        // A parent fragment that implements PermissionCallbacks wins over the activity. When
        // neither implements it, callbacks stays null.
        super.onAttach(context);
        // getParentFragment() is only available from API level 17.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                && getParentFragment() != null && getParentFragment() instanceof PermissionCallbacks) {
            callbacks = (PermissionCallbacks) getParentFragment();
        } else if (context instanceof PermissionCallbacks) {
            callbacks = (PermissionCallbacks) context;
        }
    }
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Don't allow the dialog to be cancelled by tapping the background.
        setCancelable(false);
        // Rebuilt from the arguments Bundle every time, so it still works after recreation.
        RationaleArguments mArgs = new RationaleArguments(getArguments());
        RationaleDialogListener listener = new RationaleDialogListener(this, mArgs, callbacks);
        return mArgs.create(getActivity(), listener);
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to its host after detachment.
        callbacks = null;
    }
}
