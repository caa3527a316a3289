package com.youzan.apub.updatelib;

import com.youzan.apub.updatelib.model.VersionInfo;

public interface VersionInfoCallback {

    /**
     * Runs on the worker thread; info is null when the server gave no version.
     */
    void onResult(VersionInfo info);
}
