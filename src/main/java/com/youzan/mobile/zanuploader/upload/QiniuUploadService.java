/*
 * Runs one upload job per incoming intent on the IntentService worker thread and reports what
 * happens as local broadcasts. onHandleIntent reads the parcelable "upload_job" extra, and
 * startUpload registers it with UploadProcessManage, configured with Schedulers.immediate() for
 * both subscribing and observing. Each UploadListener callback becomes a status Bundle stamped
 * with the job id and tag, then goes out under one fixed action. The most recently started process
 * is kept in a field so onDestroy can unsubscribe it. A null intent or a missing job produces an
 * "error" broadcast with code -1015 and no job id.
 */
package com.youzan.mobile.zanuploader.upload;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.youzan.mobile.zanuploader.http.response.QiNiuUploadResponse;

import java.util.ArrayList;

import rx.schedulers.Schedulers;

public class QiniuUploadService extends IntentService {

    /**
     * Passed to the IntentService constructor, which uses it as the name of the worker thread that
     * runs onHandleIntent.
     */
    public static final String SERVICE_ACTION = "com.youzan.mobile.zanuploader.UploadService";

    public QiniuUploadService(){
        super(SERVICE_ACTION);
    }

    /**
     * Replaced each time a job starts, so onDestroy only unsubscribes the last job handled by this
     * service instance.
     */
    private UploadProcess uploadProcess;

    /**
     * Receivers get the whole result list under "all_complete_results" with status
     * "onAllComplete".
     */
    private void broadcastAllComplete(UploadProcess process, ArrayList<QiNiuUploadResponse> completeList) {
        Bundle bundle = createStatusBundle(process);
        bundle.putString("status", "onAllComplete");
        bundle.putParcelableArrayList("all_complete_results", completeList);
        sendStatusBroadcast(bundle);
    }

    private void broadcastError(UploadProcess process, int errorCode) {
        Bundle bundle = createStatusBundle(process);
        bundle.putString("status", "error");
        bundle.putInt("error_code", errorCode);
        sendStatusBroadcast(bundle);
    }

    private void broadcastProgress(UploadProcess process, long uploadSize, long totalSize) {
        Bundle bundle = createStatusBundle(process);
        bundle.putString("status", "progress");
        bundle.putLong("upload_bytes", uploadSize);
        bundle.putLong("total_bytes", totalSize);
        sendStatusBroadcast(bundle);
    }

    private void broadcastSingleComplete(UploadProcess process, QiNiuUploadResponse response) {
        Bundle bundle = createStatusBundle(process);
        bundle.putString("status", "singleComplete");
        bundle.putParcelable("upload_single_result", response);
        sendStatusBroadcast(bundle);
    }

    /**
     * Every broadcast starts from this bundle, so receivers can match it to a job through
     * "upload_job_id" and "upload_job_tag". Error broadcasts for a missing job carry neither key.
     */
    private Bundle createStatusBundle(UploadProcess process){
        Bundle bundle = new Bundle();
        // no process exists yet when the intent carried no job
        if (process != null) {
            bundle.putString("upload_job_id", process.getUploadJobId());
            bundle.putString("upload_job_tag", process.getUploadJob().getTag());
        }
        return bundle;
    }

    /**
     * Returns null when the intent has no "upload_job" extra, and startUpload turns that null into
     * the -1015 error broadcast.
     */
    UploadJob getUploadJob(Intent intent){
        return intent.getParcelableExtra("upload_job");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent == null) {
            broadcastError(null, -1015);
            return;
        }

        UploadJob job = getUploadJob(intent);
        startUpload(job);
    }

    private void startUpload(UploadJob job){
        if (job == null) {
            broadcastError(null, -1015);
            return;
        }

        // The process returned by the scheduler calls is the one stored, so onDestroy unsubscribes
        // the same object that performs the upload.
        uploadProcess = UploadProcessManage.addProcess(job)
                .uploadSubscribeOn(Schedulers.immediate())
                .uploadObserveOn(Schedulers.immediate());
        // The listener captures this final local rather than the field, so its callbacks report
        // the job they belong to even after a later intent replaces uploadProcess.
        final UploadProcess process = uploadProcess;

        uploadProcess.markStarted();

        uploadProcess.upload(new UploadListener() {
            @Override
            public void onAllComplete(ArrayList<QiNiuUploadResponse> results) {
                broadcastAllComplete(process, results);
            }

            @Override
            public void onErrorResult(int errorCode) {
                broadcastError(process, errorCode);
            }

            @Override
            public void onProgress(long uploadedSize, long totalSize) {
                broadcastProgress(process, uploadedSize, totalSize);
            }

            @Override
            public void onSingleSuccessResult(QiNiuUploadResponse response) {
                broadcastSingleComplete(process, response);
            }
        });
    }

    /**
     * Every status uses the same action string, and only the "status" extra tells the kinds apart.
     * LocalBroadcastManager delivers it only to receivers registered inside this app process.
     */
    private void sendStatusBroadcast(Bundle bundle) {
        Intent intent = new Intent("com.youzan.mobile.zanuploader.UploadStatusReceiver");
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Cancels the remaining subscriptions of the last started job when the service is torn down.
     * Jobs that were replaced earlier are not touched here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uploadProcess != null) {
            uploadProcess.unsubscribeAll();
        }
    }
}
