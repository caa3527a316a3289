/*
 * Runs one update check. It builds a CheckVersionRequest from the values in UpdateShare, waits for
 * HttpServer.checkNewVersion, and reports the outcome to UpdateEventCenter as an exception, no
 * version, or a new version. A usable reply is stored in PageUpdateManage before the control flag
 * is looked at, so page-level versions are kept even when the app-wide result is no version. For
 * an app-wide version it then either requests a silent download or, unless the caller shows its
 * own UI, opens the default update screen.
 */
package com.youzan.apub.updatelib;

import android.app.Application;

import com.youzan.apub.updatelib.http.BizResponse;
import com.youzan.apub.updatelib.http.CarmenResponse;
import com.youzan.apub.updatelib.http.Response;
import com.youzan.apub.updatelib.model.CheckVersionRequest;
import com.youzan.apub.updatelib.model.VersionInfo;
import com.youzan.apub.updatelib.updater.AppUpdater;
import com.youzan.apub.updatelib.util.GsonUtils;

/**
 * One update check: asks the server and broadcasts the result on "CHECK_RESULT_STATE".
 */
class FetchUpdateWorker {
    private final UpdateShare share;
    private final HttpServer server;

    FetchUpdateWorker(UpdateShare share, HttpServer server) {
        this.share = share;
        this.server = server;
    }

    /**
     * @param customUi            false also opens the default update screen
     * @param ignoreUpdateRequest true skips the first-open delay of UpdateCustomConfig
     */
    void fetch(boolean customUi, boolean ignoreUpdateRequest) {
        Application app = share.getApp();
        CheckVersionRequest request = new CheckVersionRequest()
                .setBundleId(share.getApplicationId())
                .setAppVersion(share.getVersion())
                .setApubKey(share.getApubKey())
                .setDeviceToken(share.getDeviceToken().toString())
                .setProperties(GsonUtils.INSTANCE.toJson(share.getConditions()))
                .setChannel(share.getChannel());
        Response<BizResponse<VersionInfo>> response = server.checkNewVersion(request);
        CarmenResponse<BizResponse<VersionInfo>> body = response.getSuccessResponse();
        // A transport error, a missing body, or a body that carries only error_response all count
        // as a failed check.
        if (response.getError() != null || body == null || body.response == null) {
            // Prefers the transport error; otherwise the message holds the gateway's
            // error_response as JSON, or null when there was no body at all.
            Throwable error = response.getError() != null ? response.getError()
                    : new Exception("check failed: " + (body == null ? null : GsonUtils.INSTANCE.toJson(body.error_response)));
            UpdateEventCenter.get().sendCheckResultForException(app, error);
            return;
        }
        VersionInfo info = body.response.data;
        // A package id of 0, which is also the int value Gson leaves when the key is absent, means
        // there is no update.
        if (info == null || info.getPackageId() == 0) {
            UpdateEventCenter.get().sendCheckResultForNoVersion(app);
            return;
        }
        PageUpdateManage.get().setInfo(share, info);
        if (info.getControl() != 0) {
            // Page-controlled versions are announced when their pages open.
            UpdateEventCenter.get().sendCheckResultForNoVersion(app);
            return;
        }
        UpdateEventCenter.get().sendCheckResultForNewVersion(app, info.getPackageId(), info.getDescription(),
                info.getFileUrl(), info.getVersion(), info.getUpdateType(), ignoreUpdateRequest);
        // Silent update takes precedence over the UI choice: the download is requested directly
        // and no prompt is opened here.
        if (UpdateCustomConfig.get().isSilentUpdate(app)) {
            UpdateEventCenter.get().sendSureDownEvent(app, info.getPackageId(), info.getVersion(), info.getFileUrl());
        } else if (!customUi) {
            new AppUpdater.Builder(app)
                    .app(share.getAppName())
                    .title(share.getAppName() + " " + info.getVersion())
                    .content(info.getDescription())
                    .description(info.getDescription())
                    .url(info.getFileUrl())
                    .versionName(info.getVersion())
                    .packageId(info.getPackageId())
                    .force(info.getUpdateType() == 1)
                    .build()
                    .update();
        }
    }
}
