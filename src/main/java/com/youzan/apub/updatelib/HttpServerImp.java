/*
 * Carries out the HttpServer calls for update checking and reporting. Each call copies fields from
 * a request object into a parameter map, builds a signed URL from an API name, an action and that
 * map through SignUrlCreator, and hands the URL to HTTP. Version queries use GET, while reports
 * use POST with the same map sent as the body. Both kinds of response are parsed as a
 * CarmenResponse wrapping a BizResponse. The constructor passes the key and secret to
 * ApiUtil.init, and every signed URL is built only after an instance exists.
 */
package com.youzan.apub.updatelib;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.youzan.apub.updatelib.http.ApiUtil;
import com.youzan.apub.updatelib.http.BizResponse;
import com.youzan.apub.updatelib.http.CarmenResponse;
import com.youzan.apub.updatelib.http.HTTP;
import com.youzan.apub.updatelib.http.Response;
import com.youzan.apub.updatelib.http.SignUrlCreator;
import com.youzan.apub.updatelib.model.CheckVersionRequest;
import com.youzan.apub.updatelib.model.ReportRequest;
import com.youzan.apub.updatelib.model.VersionInfo;

import java.io.File;
import java.util.HashMap;

public class HttpServerImp implements HttpServer {
    public HttpServerImp(String key, String secret) {
        ApiUtil.init(key, secret);
    }

    @Override
    @NonNull
    public Response<BizResponse<VersionInfo>> checkNewVersion(
            CheckVersionRequest versionRequest) {
        HashMap<String, Object> paramsParams = new HashMap<>();
        paramsParams.put("app_key", versionRequest.getApubKey());
        paramsParams.put("bundle_id", versionRequest.getBundleId());
        paramsParams.put("app_version", versionRequest.getAppVersion());
        paramsParams.put("device_token", versionRequest.getDeviceToken());
        paramsParams.put("properties", versionRequest.getProperties());
        // Channel is added only when it is non-empty, so null and empty both leave the key out.
        // The other fields are put even when they are null.
        if (!TextUtils.isEmpty(versionRequest.getChannel())) {
            paramsParams.put("channel", versionRequest.getChannel());
        }
        // The versioninfo API name and the "get" action are signed together with the parameter map
        // for this query.
        String url = SignUrlCreator.get("youzan.hotfix.versioninfo", "get", paramsParams);
        // The anonymous TypeToken subclass keeps the full nested generic type, so the parser can
        // rebuild CarmenResponse<BizResponse<VersionInfo>> instead of raw maps.
        return HTTP
                .get(url,
                        new TypeToken<CarmenResponse<BizResponse<VersionInfo>>>() {
                        }
                                .getType());
    }

    @Override
    public void downApk(String url, File file, final DownListener listener) {
        // Wraps the caller's listener and forwards every callback unchanged, on whatever thread
        // HTTP.down invokes it.
        HTTP.down(url, file, new DownListener() {
            @Override
            public void onError(Throwable throwable) {
                listener.onError(throwable);
            }

            @Override
            public void progress(long current, long total) {
                listener.progress(current, total);
            }

            @Override
            public void succeed(File file) {
                listener.succeed(file);
            }
        });
    }

    @Override
    public Response<BizResponse<VersionInfo>> getCurrentVersion(CheckVersionRequest versionRequest) {
        // Unlike checkNewVersion, this sends only the app key, bundle ID and app version: no
        // device token, properties or channel.
        HashMap<String, Object> paramsParams = new HashMap<>();
        paramsParams.put("app_key", versionRequest.getApubKey());
        paramsParams.put("bundle_id", versionRequest.getBundleId());
        paramsParams.put("app_version", versionRequest.getAppVersion());
        // Uses the currentversion API instead of versioninfo, with the same "get" action and
        // response type.
        String url = SignUrlCreator.get("youzan.hotfix.currentversion", "get", paramsParams);
        return HTTP
                .get(url,
                        new TypeToken<CarmenResponse<BizResponse<VersionInfo>>>() {
                        }
                                .getType());
    }

    @Override
    @NonNull
    public Response<BizResponse<Boolean>> report(ReportRequest reportRequest) {
        HashMap<String, Object> paramsParams = new HashMap<>();
        paramsParams.put("package_id", reportRequest.getPackageId());
        paramsParams.put("device_token", reportRequest.getDeviceToken());
        paramsParams.put("package_report_status", reportRequest.getPackageReportStatus());
        paramsParams.put("device_type", reportRequest.getDeviceType());
        paramsParams.put("system_version", reportRequest.getSystemVersion());
        paramsParams.put("message", reportRequest.getMessage());
        paramsParams.put("sdk_version", reportRequest.getSdkVersion());
        // Reports go to the versioninfo API with the "report" action, and the same map is both
        // signed into the URL and posted as the body.
        String url = SignUrlCreator.post("youzan.hotfix.versioninfo", "report", paramsParams);
        return HTTP.post(url, paramsParams, new TypeToken<CarmenResponse<BizResponse<Boolean>>>() {
        }.getType());
    }
}
