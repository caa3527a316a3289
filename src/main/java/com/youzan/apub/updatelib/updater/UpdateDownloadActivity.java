/*
 * Builds its screen in code from the intent extras: a message, an optional description, a hidden
 * progress bar, an update button, and a cancel button unless the update is forced. Update
 * registers a DownListener with UpdateEventCenter under TAG_DOWN and then requests the download.
 * That listener moves the bar, asks for installation on success, and re-enables the button with a
 * toast on failure.
 */
package com.youzan.apub.updatelib.updater;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.youzan.apub.updatelib.DownListener;
import com.youzan.apub.updatelib.UpdateCustomConfig;
import com.youzan.apub.updatelib.UpdateEventCenter;
import com.youzan.apub.updatelib.model.MultiLanguageData;

import java.io.File;

/**
 * Default update prompt started by AppUpdater: update downloads the APK and asks to install it,
 * cancel (absent when forced) reports the cancel.
 */
public class UpdateDownloadActivity extends Activity {

    private static final String TAG_DOWN = "UpdateDownloadActivity";

    private ProgressBar progressBar;
    private Button updateButton;
    private int packageId;
    private String versionName;
    private String url;
    private boolean force;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras fall back to an empty Bundle, so every field below takes its default: 0,
        // null or false.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        packageId = extras.getInt("extra_package_id");
        versionName = extras.getString("extra_version_name");
        url = extras.getString("extra_url");
        force = extras.getBoolean("extra_force");
        String title = extras.getString("extra_title");
        // The title extra is used when present; an empty or absent title falls back to the app
        // name extra.
        setTitle(TextUtils.isEmpty(title) ? extras.getString("extra_download_app_name") : title);
        setFinishOnTouchOutside(false);
        MultiLanguageData texts = UpdateCustomConfig.get().getMultiLanguageData();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        TextView message = new TextView(this);
        message.setText(extras.getString("extra_message"));
        layout.addView(message);
        String description = extras.getString("extra_download_description");
        // The description is shown only when it is present and differs from the message, so the
        // same text never appears twice.
        if (!TextUtils.isEmpty(description) && !description.equals(extras.getString("extra_message"))) {
            TextView descriptionView = new TextView(this);
            descriptionView.setText(description);
            layout.addView(descriptionView);
        }
        // A horizontal bar with max 100, so progress is set as a percentage; it stays hidden until
        // a download starts.
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(View.GONE);
        layout.addView(progressBar);
        updateButton = new Button(this);
        updateButton.setText(texts.update);
        updateButton.setOnClickListener(v -> startDownload());
        layout.addView(updateButton);
        if (!force) {
            Button cancelButton = new Button(this);
            cancelButton.setText(texts.cancel);
            cancelButton.setOnClickListener(v -> cancel());
            layout.addView(cancelButton);
        }
        setContentView(layout);
    }

    private void startDownload() {
        // Disabled during the download so a second tap cannot start another one; the error and
        // success paths enable it again.
        updateButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        // Registered before the download is requested, so no early progress or result event is
        // missed.
        UpdateEventCenter.get().registerDownEvent(this, new DownListener() {
            @Override
            public void onError(Throwable throwable) {
                updateButton.setEnabled(true);
                Toast.makeText(UpdateDownloadActivity.this,
                        UpdateCustomConfig.get().getMultiLanguageData().downloadFailed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void progress(long current, long total) {
                // A percentage of total: for example, 512 of 2048 gives 25. A total of 0 or less
                // shows 0 instead of dividing by zero.
                progressBar.setProgress(total > 0 ? (int) (current * 100 / total) : 0);
            }

            @Override
            public void succeed(File file) {
                updateButton.setEnabled(true);
                UpdateEventCenter.get().sendSureInstallEvent(UpdateDownloadActivity.this, packageId, versionName,
                        file.getAbsolutePath());
                // A forced update keeps the screen open after asking to install, so the user
                // cannot get past it.
                if (!force) {
                    finish();
                }
            }
        }, TAG_DOWN);
        UpdateEventCenter.get().sendSureDownEvent(this, packageId, versionName, url);
    }

    private void cancel() {
        UpdateEventCenter.get().sendCancelUpdateEvent(this, packageId);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (!force) {
            cancel();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the listener registered under TAG_DOWN so no download callback reaches this
        // destroyed screen.
        UpdateEventCenter.get().cancelRegisterByTag(this, TAG_DOWN);
        super.onDestroy();
    }
}
