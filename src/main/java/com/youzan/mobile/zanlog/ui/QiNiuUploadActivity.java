/*
 * Lets the user upload the log backup to the Qiniu upload host and shows the result as a toast. A
 * click on the upload button checks write-storage permission and either calls startUpload at once
 * or requests the permission with code 1001. startUpload reads the account and log id from the
 * launching intent and builds a ZanLogUploader around a QiNiUploader that reports progress back
 * through update. It keeps the resulting subscription so onDestroy can cancel it. The loading
 * layout is shown when an upload starts and hidden on completion or error.
 */
package com.youzan.mobile.zanlog.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.youzan.mobile.zanlog.Log;
import com.youzan.mobile.zanlog.R;
import com.youzan.mobile.zanlog.upload.ProgressListener;
import com.youzan.mobile.zanlog.upload.QiNiUploader;
import com.youzan.mobile.zanlog.upload.ZanLogUploader;
import com.youzan.mobile.zanloggercpp.backup.BackupFileInfo;
import com.youzan.mobile.zanpermissions.AfterPermissionGranted;
import com.youzan.mobile.zanpermissions.PermissionCallbacks;
import com.youzan.mobile.zanpermissions.ZanPermissions;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;

public class QiNiuUploadActivity extends AppCompatActivity
        implements View.OnClickListener, PermissionCallbacks, ProgressListener {

    private View loadingLayout;

    private TextView statusText;

    private Subscription uploadSubscription;

    /**
     * Request code 1001 must match the one passed to requestPermissions in onClick, so the
     * permissions library can find and run this method once the grant arrives.
     */
    @AfterPermissionGranted(1001)
    private void startUpload() {
        showUploadingState();
        Intent intent = getIntent();
        List<String> logPathList = null;
        // Both stay empty strings only when there is no intent; getStringExtra returns null for an
        // absent extra, so either may still end up null.
        String account = "", logId = "";
        if (intent != null) {
            logPathList = intent.getStringArrayListExtra("log_path");
            account = intent.getStringExtra("upload_account");
            logId = intent.getStringExtra("upload_log_id");
        }
        if (null == logPathList || logPathList.isEmpty()) {
            logPathList = new ArrayList<>();
            logPathList.add(Log.getDefaultLogPath());
        }

        // The default backup description for this context is the file that the upload chain backs
        // up, sends and may delete afterwards.
        BackupFileInfo fileInfo = BackupFileInfo.getDefault(this);

        ZanLogUploader builder = ZanLogUploader.newBuilder(this)
                .backupFileInfo(fileInfo)
                .logId(logId)
                .account(account)
                .uploader(new QiNiUploader(this, this))
                .build();
        // Nothing is sent until this subscribe call. The Subscription is stored so onDestroy can
        // stop callbacks that would otherwise touch views of a destroyed activity.
        uploadSubscription = builder.uploadLogFile()
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        loadingLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingLayout.setVisibility(View.GONE);
                        Toast.makeText(QiNiuUploadActivity.this, getString(R.string.zanlog_upload_failure), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onNext(Boolean result) {
                        // False comes from ZanLogUploader when the config center is not
                        // initialised or no URL was produced, or from the gateway's is_success
                        // value.
                        if (result) {
                            Toast.makeText(QiNiuUploadActivity.this, getString(R.string.zanlog_upload_success), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(QiNiuUploadActivity.this, getString(R.string.zanlog_upload_failure), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    private void showUploadingState() {
        loadingLayout.setVisibility(View.VISIBLE);
        // Resets the status to 0 percent before any progress callback arrives.
        statusText.setText(getString(R.string.zanlog_uploading, 0));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.zanlog_upload_btn) {
            //执行读写SD卡操作
            String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
            boolean permissionChecked = ZanPermissions.hasPermissions(this, permissions);
            if (permissionChecked) {
                startUpload();
            } else {
                // The result arrives asynchronously in onRequestPermissionsResult, which hands it
                // to ZanPermissions.
                ZanPermissions.requestPermissions(this, 1001, permissions);
            }
        } else if (id == R.id.back_btn) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_activity);
        statusText = findViewById(R.id.upload_status);
        findViewById(R.id.zanlog_upload_btn).setOnClickListener(this);
        loadingLayout = findViewById(R.id.loading_layout);
        // With an action bar, back navigation goes through the home item in onOptionsItemSelected.
        // Without one, the layout's own back button is made visible and routed to onClick.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        } else {
            View v = findViewById(R.id.back_btn);
            v.setVisibility(View.VISIBLE);
            v.setOnClickListener(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (uploadSubscription != null) {
            uploadSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to ZanPermissions is what dispatches the result to the annotated startUpload
        // and to the granted and denied callbacks below.
        ZanPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }

    /**
     * Progress callback from the QiNiUploader built in startUpload; the done flag is not used.
     */
    @Override
    public void update(long bytesWritten, long contentLength, boolean done) {

        float progress = (float) bytesWritten / contentLength;
        // A finished transfer is shown as 99 rather than 100 while the layout stays visible. For
        // example, 512 of 1024 bytes gives 0.5, shown as 50, and 1024 of 1024 gives 1.0, clamped
        // to 0.99 and shown as 99.
        if (progress == 1F) {
            progress = 0.99F;
        }
        // The int cast truncates, so 0.999 becomes 99.9 and then 99.
        statusText.setText(getString(R.string.zanlog_uploading, (int)(progress * 100)));
    }
}
