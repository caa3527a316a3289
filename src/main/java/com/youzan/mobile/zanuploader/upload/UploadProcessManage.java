/*
 * Keeps a process-wide registry of upload processes in a static list. Every method that touches
 * the list is synchronized, except the private findProcess, which is called only from synchronized
 * methods. Processes enter through addProcess or createTencentUploader. They leave through
 * unregister when they complete, through removeJob when cancelled one by one, or through
 * cancelAll.
 */
package com.youzan.mobile.zanuploader.upload;

import com.youzan.mobile.zanuploader.tencent.TencentMediaUploader;

import java.util.ArrayList;
import java.util.List;

public final class UploadProcessManage {
    private static List<UploadProcess> uploadProcesses = new ArrayList<>();

    private UploadProcessManage() {
    }

    static synchronized void cancelAll() {
        for (UploadProcess uploadProcess : uploadProcesses) {
            uploadProcess.unsubscribeAll();
        }
        uploadProcesses.clear();
    }

    static synchronized void removeJob(UploadJob uploadJob) {
        UploadProcess uploadProcess = findProcess(uploadJob);
        if (uploadProcess != null) {
            uploadProcess.unsubscribeAll();
            uploadProcesses.remove(uploadProcess);
        }
    }

    /**
     * Builds a process without registering it, so removeJob and cancelAll cannot reach it.
     */
    static UploadProcess createProcess(UploadJob uploadJob) {
        return new UploadProcess(uploadJob);
    }

    static synchronized TencentMediaUploader createTencentUploader(UploadJob uploadJob) {
        TencentMediaUploader tencentMediaUploader = new TencentMediaUploader(uploadJob);
        // It goes into the same list as the other processes, so it is found and cancelled the same
        // way.
        uploadProcesses.add(tencentMediaUploader);
        return tencentMediaUploader;
    }

    static synchronized UploadProcess addProcess(UploadJob uploadJob) {
        UploadProcess uploadProcess = createProcess(uploadJob);
        uploadProcesses.add(uploadProcess);
        return uploadProcess;
    }

    /**
     * Matches by the job's id and returns the first hit, or null if there is none. An empty job id
     * matches nothing.
     */
    private static UploadProcess findProcess(UploadJob uploadJob) {
        boolean jobIdIsAvailable = false;
        String uploadJobId = uploadJob.getUploadJobId();
        if (!StringUtil.isEmpty(uploadJob.getUploadJobId())) {
            jobIdIsAvailable = true;
        }

        if (jobIdIsAvailable) {
            for (UploadProcess needCheckUploadProcess : uploadProcesses) {
                if (!StringUtil.isEmpty(needCheckUploadProcess.getUploadJobId())
                        && needCheckUploadProcess.getUploadJobId().equals(uploadJobId)) {
                    return needCheckUploadProcess;
                }
            }
        }
        return null;
    }

    static synchronized List<UploadProcess> getProcesses() {
        // Returns a copy, so callers can iterate over it while the registry changes.
        return new ArrayList<>(uploadProcesses);
    }

    /**
     * Removes the process without unsubscribing it, unlike removeJob. It is called from the
     * completion hook, when the chain has already finished.
     */
    static synchronized void unregister(UploadJob uploadJob) {
        UploadProcess uploadProcess = findProcess(uploadJob);
        if (uploadProcess != null) {
            uploadProcesses.remove(uploadProcess);
        }
    }

}
