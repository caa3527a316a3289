/*
 * The network side of the updater. The version check and current-version lookups return a parsed
 * Response. downApk reports through a DownListener instead of returning a value. report sends a
 * status, and its reply carries a Boolean.
 */
package com.youzan.apub.updatelib;

import com.youzan.apub.updatelib.http.BizResponse;
import com.youzan.apub.updatelib.http.Response;
import com.youzan.apub.updatelib.model.CheckVersionRequest;
import com.youzan.apub.updatelib.model.ReportRequest;
import com.youzan.apub.updatelib.model.VersionInfo;

import java.io.File;

public interface HttpServer {

    Response<BizResponse<VersionInfo>> checkNewVersion(CheckVersionRequest versionRequest);

    void downApk(String url, File file, DownListener listener);

    Response<BizResponse<VersionInfo>> getCurrentVersion(CheckVersionRequest versionRequest);

    Response<BizResponse<Boolean>> report(ReportRequest reportRequest);
}
