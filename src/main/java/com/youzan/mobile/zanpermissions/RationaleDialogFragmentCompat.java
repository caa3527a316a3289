package com.youzan.mobile.zanpermissions;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.annotation.RestrictTo;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatDialogFragment;

/**
 * AppCompat variant of RationaleDialogFragment. At API 17 or above, getParentFragment needs no
 * version check.
 */
@RequiresApi(17)
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class RationaleDialogFragmentCompat extends AppCompatDialogFragment {
    public static final String TAG = "RationaleDialogFragmentCompat";
    private PermissionCallbacks callbacks;
    /**
     * Create a new instance of this fragment.
     *
     * @param positiveText Positive dialog button yes/ok.
     * @param negativeText Negative dialog button no/cancel.
     * @param rationale    为应用程序说明需要权限的原因。
     * @param requestCode  Request code for the permission.
     * @param perms        Permissions to be granted.
     */
    public static RationaleDialogFragmentCompat newInstance(@StringRes int positiveText, @StringRes int negativeText,
                                                            @NonNull String rationale, int requestCode, @NonNull String[] perms) {
        RationaleDialogFragmentCompat rationaleDialogFragmentCompat = new RationaleDialogFragmentCompat();
        // Arguments go into a Bundle so they survive recreation.
        rationaleDialogFragmentCompat.setArguments(new RationaleArguments(positiveText,
                negativeText, rationale, requestCode, perms).toBundle());
        return rationaleDialogFragmentCompat;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment takes priority over the activity. If neither implements
        // PermissionCallbacks, callbacks stays null.
        if ( getParentFragment() != null
                && getParentFragment() instanceof PermissionCallbacks) {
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
        RationaleArguments mArgs = new RationaleArguments(getArguments());
        RationaleDialogListener listener = new RationaleDialogListener(this, mArgs, callbacks);
        // Unlike the platform variant, this builds the dialog from getContext rather than
        // getActivity.
        return mArgs.create(getContext(), listener);
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment keeps no reference to its host.
        callbacks = null;
    }
}
