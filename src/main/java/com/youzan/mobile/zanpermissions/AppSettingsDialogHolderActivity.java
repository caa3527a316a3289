/*
 * An activity that exists only to host the settings dialog: it reads the dialog from its intent,
 * makes itself the dialog's context, host and callbacks, and shows it. A negative answer finishes
 * with RESULT_CANCELED. Any activity result that comes back is copied onto this activity's own
 * result before finishing, so the original caller receives it.
 */
package com.youzan.mobile.zanpermissions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows an {@link AppSettingsDialog} for a host that gave no callbacks, hands the settings result
 * back to the host and finishes.
 */
public class AppSettingsDialogHolderActivity extends AppCompatActivity implements RationaleCallbacks {
    private static final String EXTRA_APP_SETTINGS = "extra_app_settings";

    static Intent createShowDialogIntent(Context context, AppSettingsDialog dialog) {
        return new Intent(context, AppSettingsDialogHolderActivity.class).putExtra(EXTRA_APP_SETTINGS, dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must have been put there by createShowDialogIntent; without it the dialog is
        // null and onCreate throws.
        AppSettingsDialog dialog = getIntent().getParcelableExtra(EXTRA_APP_SETTINGS);
        dialog.setContext(this);
        dialog.setHost(this);
        dialog.setCallbacks(this);
        dialog.buildAndShowDialog();
    }

    @Override
    public void onRationalePositive() {
    }

    @Override
    public void onRationaleNegative() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode, data);
        finish();
    }
}
