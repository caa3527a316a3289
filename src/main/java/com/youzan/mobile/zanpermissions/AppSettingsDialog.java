/*
 * Dialog asking the user to open this app's system details screen, usually to grant permissions.
 * Builder fills in default texts and the request code. show() either shows the dialog directly or
 * starts a holder activity with this object passed as a Parcelable. Only the texts, theme and
 * request code are written to the parcel, so after unparcelling, setHost, setContext and
 * setCallbacks must be called before buildAndShowDialog or onClick run. A positive click starts
 * the details screen through the host's startActivityForResult with requestCode.
 */
package com.youzan.mobile.zanpermissions;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.RestrictTo;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

public class AppSettingsDialog implements Parcelable, DialogInterface.OnClickListener {
    /**
     * 默认设置请求码
     */
    public static final int DEFAULT_SETTINGS_REQ_CODE = 16061;
    /**
     * Rebuilds instances through the private Parcel constructor.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static final Creator<AppSettingsDialog> CREATOR = new Creator<AppSettingsDialog>() {
        @Override
        public AppSettingsDialog createFromParcel(Parcel source) {
            return new AppSettingsDialog(source);
        }

        @Override
        public AppSettingsDialog[] newArray(int size) {
            return new AppSettingsDialog[size];
        }
    };
    // Parcelable
    private final String title;
    private final String rationale;
    private final String positiveButtonText;
    private final String negativeButtonText;
    /**
     * A value of zero or below means the AlertDialog's default theme is used.
     */
    private
    @StyleRes
    final int themeResId;
    /**
     * Always positive when built by Builder, since build() replaces zero or negative values with
     * the default.
     */
    private final int requestCode;
    // Non-Parcelable
    private Object host;
    /**
     * These three fields are not parcelled and must be set again on a copy read from a Parcel.
     */
    private Context context;
    private RationaleCallbacks callbacks;
    /**
     * Starts the given intent for a result from the host activity or fragment.
     *
     * @param intent 跳转意图
     */
    @RequiresApi(api = 11)
    private void startSettingsActivity(Intent intent) {
        // Checks the androidx Fragment before the framework one. A host of any other type means no
        // activity is started.
        if (host instanceof Activity) {
            ((Activity) host).startActivityForResult(intent, requestCode);
        } else if (host instanceof Fragment) {
            ((Fragment) host).startActivityForResult(intent, requestCode);
        } else if (host instanceof android.app.Fragment) {
            ((android.app.Fragment) host).startActivityForResult(intent, requestCode);
        }
    }
    void setHost(Object host) {
        this.host = host;
    }
    void setContext(Context context) {
        this.context = context;
    }
    // Setter
    void setCallbacks(RationaleCallbacks callbacks) {
        this.callbacks = callbacks;
    }
    /**
     * Needs context to be set, and registers this object as the listener for both buttons.
     */
    AlertDialog buildAndShowDialog() {
        AlertDialog.Builder builder;
        if (themeResId > 0) {
            builder = new AlertDialog.Builder(context, themeResId);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        // Not cancelable, so the dialog closes only through one of the two buttons.
        builder.setCancelable(false).setMessage(rationale).setPositiveButton(
                positiveButtonText, this).setNegativeButton(negativeButtonText
                , this);
        // Title has no default, so a null or empty title leaves the dialog without one.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        return builder.show();
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Targets the system app details settings screen for this package through a "package:"
            // URI. The callback fires right after the activity is launched, not when it returns.
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            startSettingsActivity(intent);
            if (callbacks != null) {
                callbacks.onRationalePositive();
            }

        } else {
            // Every button other than the positive one, including the negative, is reported as
            // negative.
            if (callbacks != null) {
                callbacks.onRationaleNegative();
            }
        }
    }
    /**
     * Show dialog asking user to go to app settings screen and grant permissions.
     * 显示对话框，要求用户转到应用程序设置屏幕并授予权限。
     */
    public void show() {
        if (callbacks == null) {
            // If a dialog is not already visible, start an activity to show the settings dialog
            startSettingsActivity(AppSettingsDialogHolderActivity.createShowDialogIntent(context, this));
        } else {
            // Dialog is visible, bypass the holder activity and just show dialog.
            buildAndShowDialog();
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are stored in the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor: theme, rationale,
        // title, positive text, negative text, request code.
        dest.writeInt(this.themeResId);
        dest.writeString(this.rationale);
        dest.writeString(this.title);
        dest.writeString(this.positiveButtonText);
        dest.writeString(this.negativeButtonText);
        dest.writeInt(this.requestCode);
    }

    /**
     * Host, context and callbacks stay null here and must be set afterwards.
     */
    private AppSettingsDialog(Parcel in) {
        this.themeResId = in.readInt();
        this.rationale = in.readString();
        this.title = in.readString();
        this.positiveButtonText = in.readString();
        this.negativeButtonText = in.readString();
        this.requestCode = in.readInt();
    }
    /**
     * Reached only from Builder.build(), which has already applied the defaults.
     */
    private AppSettingsDialog(@NonNull Object host, @NonNull Context context, @StyleRes int themeResId, @Nullable String rationale,
                              @Nullable String title, @Nullable String positiveButtonText, @Nullable String negativeButtonText,
                              @Nullable RationaleCallbacks callbacks, int requestCode) {
        this.host = host;
        this.context = context;
        this.themeResId = themeResId;
        this.rationale = rationale;
        this.title = title;
        this.positiveButtonText = positiveButtonText;
        this.negativeButtonText = negativeButtonText;
        this.callbacks = callbacks;
        this.requestCode = requestCode;
    }

    public static class Builder {
        private Object host;
        private Context context;
        private String rationale;
        private String title;
        private String positiveButtonText;
        private String negativeButtonText;
        private RationaleCallbacks callbacks;
        private
        @StyleRes
        int themeResId = -1;
        /**
         * -1 means not set; build() turns it into DEFAULT_SETTINGS_REQ_CODE.
         */
        private int requestCode = -1;
        /**
         * Builder for an {@link AppSettingsDialog}.
         */
        public Builder(@NonNull Activity activity) {
            this.host = activity;
            this.context = activity;
        }
        /**
         * Builder for an {@link AppSettingsDialog}.
         */
        public Builder(@NonNull Fragment fragment) {
            this.host = fragment;
            // The context comes from the fragment at construction time, and the string-resource
            // setters and build() read from it, so the fragment should be attached.
            this.context = fragment.getContext();
        }
        /**
         * Builder for an {@link AppSettingsDialog}.
         */
        @RequiresApi(api = 11)
        public Builder(@NonNull android.app.Fragment fragment) {
            this.host = fragment;
            // For a framework fragment, the hosting activity serves as the context.
            this.context = fragment.getActivity();
        }
        /**
         * Set dialog message
         */
        public Builder setRationale(@StringRes int rationaleResId) {
            // The resource is resolved immediately against the builder's context, not when the
            // dialog is shown.
            this.rationale = context.getString(rationaleResId);
            return this;
        }
        /**
         * Set dialog message
         */
        public Builder setRationale(String rationale) {
            this.rationale = rationale;
            return this;
        }
        /**
         * Set dialog title
         */
        public Builder setTitle(@StringRes int titleResId) {
            this.title = context.getString(titleResId);
            return this;
        }
        /**
         * Set dialog title
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
        /**
         * Set dialog positive button text
         */
        public Builder setPositiveButton(@StringRes int positiveButtonText) {
            this.positiveButtonText = context.getString(positiveButtonText);
            return this;
        }
        /**
         * Set dialog positive button text
         */
        public Builder setPositiveButton(String text) {
            this.positiveButtonText = text;
            return this;
        }
        /**
         * Set dialog negative button text
         */
        public Builder setNegativeButton(@StringRes int negativeButtonText) {
            this.negativeButtonText = context.getString(negativeButtonText);
            return this;
        }
        /**
         * Set dialog negative button text
         */
        public Builder setNegativeButton(String text) {
            this.negativeButtonText = text;
            return this;
        }
        /**
         * Set the theme to use for the AlertDialog.
         * If not set, will use default theme.
         */
        public Builder setThemeResId(@StyleRes int themeResId) {
            this.themeResId = themeResId;
            return this;
        }
        /**
         * Set the request code use when launching the Intent to the App Settings screen.
         * If not set, defaults to {@link AppSettingsDialog#DEFAULT_SETTINGS_REQ_CODE}.
         */
        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }
        /**
         * Set the callbacks to be notified of positive and negative button
         * events.
         */
        public Builder setRationaleCallbacks(RationaleCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }
        /**
         * Build the {@link AppSettingsDialog} from the specified options.
         */
        public AppSettingsDialog build() {
            // Empty or null texts fall back to the library's rationale string and the platform OK
            // and Cancel labels. The defaults are written back into the builder, so a second
            // build() produces the same values.
            rationale = TextUtils.isEmpty(rationale) ? context.getString(R.string.rationale_ask_again) : rationale;
            positiveButtonText = TextUtils.isEmpty(positiveButtonText) ? context.getString(android.R.string.ok) : positiveButtonText;
            negativeButtonText = TextUtils.isEmpty(negativeButtonText) ? context.getString(android.R.string.cancel) : negativeButtonText;
            // A request code of 0 or below becomes 16061. For example, setRequestCode(0) yields
            // 16061, while 42 is kept.
            requestCode = requestCode > 0 ? requestCode : DEFAULT_SETTINGS_REQ_CODE;

            return new AppSettingsDialog(host, context, themeResId, rationale, title,
                    positiveButtonText, negativeButtonText, callbacks, requestCode);
        }
    }
}
