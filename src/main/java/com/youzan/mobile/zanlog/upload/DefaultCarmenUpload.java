/*
 * Default CarmenUploader that talks to the gateway's offline-log service. Each method builds a
 * fresh OfflineLogService from the context held by ConfigCenter. It sends the package, device and
 * access-token values read from ConfigCenter and unwraps the reply through NetTransformer. The two
 * Boolean calls then read the is_success key from the unwrapped map. ConfigCenter must already
 * hold a context, because every method dereferences it.
 */
package com.youzan.mobile.zanlog.upload;

import android.content.Context;
import android.text.TextUtils;

import com.youzan.mobile.zanlog.config.ConfigCenter;
import com.youzan.mobile.zanlog.upload.entity.NeedUploadResponse;
import com.youzan.mobile.zanlog.upload.response.NetResponse;
import com.youzan.mobile.zanlog.upload.service.NetworkServiceFactory;
import com.youzan.mobile.zanlog.upload.service.OfflineLogService;
import com.youzan.mobile.zanlog.upload.transformer.NetTransformer;

import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public class DefaultCarmenUpload implements Uploader.CarmenUploader {

    @Override
    public Observable<NeedUploadResponse> needUpload()
    {
        Context context = ConfigCenter.getInstance()
                .getContext();
        // A new service is created on every call; nothing is cached between requests.
        OfflineLogService offlineLogService = NetworkServiceFactory.create(context, OfflineLogService.class, "https://gateway.example/api/oauthentry/");
        return offlineLogService
                .needUpload(ConfigCenter.getInstance().getContext().getPackageName(),
                        ConfigCenter.getInstance().getDeviceId(), ConfigCenter.getInstance().getAccessToken())
                .compose(new NetTransformer<>());
    }



    @Override
    public Observable<Boolean> uploadAppInfo()
    {
        ConfigCenter config = ConfigCenter.getInstance();

        Context context = config.getContext();
        OfflineLogService offlineLogService = NetworkServiceFactory.create(context, OfflineLogService.class, "https://gateway.example/api/oauthentry/");
        return offlineLogService.uploadAppInfo(config.getAccount(),
                config.getPushToken(),
                context.getPackageName(),
                config.isHd() ? "3" : "2",
                config.getOsVersion(),
                config.getAppVersion(),
                config.getDeviceId(),
                config.getDeviceName(),
                config.getAccessToken())
                .compose(new NetTransformer<>())
                .map(new Func1<Map<String, Object>, Boolean>() {
                    @Override
                    public Boolean call(Map<String, Object> stringBooleanMap) {
                        // A missing is_success key counts as failure. A non-Boolean value makes
                        // the cast throw inside map, so it reaches the subscriber as onError.
                        Boolean result =  (Boolean) stringBooleanMap.get("is_success");
                        return result != null && result;
                    }
                });
    }

    @Override
    public Observable<Boolean> uploadLogUrl(String url, String logId)
    {
        Context context = ConfigCenter.getInstance()
                .getContext();
        OfflineLogService offlineLogService = NetworkServiceFactory.create(context, OfflineLogService.class, "https://gateway.example/api/oauthentry/");
        // With a null or empty log id, the URL is reported with the device id and package name.
        // With a log id, the overload taking the log id is used instead.
        Observable<NetResponse<Map<String, Object>>> observable = TextUtils.isEmpty(logId) ?
                offlineLogService.uploadLogUrl(url, ConfigCenter.getInstance().getDeviceId(), ConfigCenter.getInstance().getPackageName(), ConfigCenter.getInstance().getAccessToken()) :
                offlineLogService.uploadLogUrl(url, logId, ConfigCenter.getInstance().getAccessToken());
        return observable.compose(new NetTransformer<>())
                .map(new Func1<Map<String, Object>, Boolean>() {
                    @Override public Boolean call(Map<String, Object> stringObjectMap) {
                        // As in uploadAppInfo, an absent key yields false instead of a
                        // NullPointerException from unboxing.
                        Boolean result =  (Boolean) stringObjectMap.get("is_success");
                        return result != null && result;
                    }
                });
    }
}
