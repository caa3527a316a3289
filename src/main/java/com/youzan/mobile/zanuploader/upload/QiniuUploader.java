/*
 * Process-wide singleton that uploads an UploadFile, either as an RxJava Observable or as a
 * blocking call, and caches server responses on disk. initConfig must run first: it supplies the
 * config that every upload path and the lazily built OkHttpClient read, and it opens the
 * ResponseDiskCache. Each upload checks that the converted file exists, then looks in the cache
 * under the original path, a signature and the compress flag, then checks the size. Files above
 * config.threshHoldSize go to ChunkedUploader and the rest go to a single QiniuUploadTask.
 * Responses are written back to the cache and stamped with the uploadId and code 1.
 */
package com.youzan.mobile.zanuploader.upload;

import com.youzan.mobile.zanuploader.http.QiniuUploadApi;
import com.youzan.mobile.zanuploader.http.RetrofitServiceFactory;
import com.youzan.mobile.zanuploader.http.UploadErrorException;
import com.youzan.mobile.zanuploader.http.response.QiNiuUploadResponse;
import com.youzan.mobile.zanuploader.http.response.QiniuResponse;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import rx.Observable;
import rx.Scheduler;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class QiniuUploader {
    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and class
     * initialization makes that creation happen once.
     */
    static class InstanceHolder {
        private final static QiniuUploader instance = new QiniuUploader();
    }

    public final static String DefaultMime = "application/octet-stream"; //默认上传文件类型
    /**
     * Built on the first upload from uploadClient() and reused afterwards. Later bindClient or
     * initConfig calls do not rebuild it.
     */
    private QiniuUploadApi uploadApi;
    /**
     * Null until initConfig. Uploads and createHttpClient dereference it, so they need initConfig
     * to have run.
     */
    private ZanUploadConfig config;
    private OkHttpClient httpClient; //客户提供的httpclient
    /**
     * Null until initConfig. While it is null, both cache reads and cache writes are skipped.
     */
    private ResponseDiskCache cache;

    private QiniuUploader() {
    }

    public static QiniuUploader getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Stores only the inner server payload, response.response. A null key means the signature and
     * config.cacheSignKey were both empty, and nothing is saved.
     */
    private void saveToCache(String originFilePath, QiNiuUploadResponse response, boolean useImgCompress, String sign) {
        if (cache != null && sign != null)
            cache.putResponse(originFilePath, sign, response.response, useImgCompress);
    }

    /**
     * Returns null when there is no cache, no key, or no entry. A hit is wrapped through
     * createCacheResponse into a fresh response object.
     */
    private QiNiuUploadResponse getCachedResponse(String originFilePath, String sign, boolean useImgCompress) {
        if (cache == null || sign == null) {
            return null;
        }
        QiniuResponse info = cache.getResponse(originFilePath, sign, useImgCompress);
        return info == null ? null : QiNiuUploadResponse.createCacheResponse(info);
    }

    /**
     * 全量更新配置，执行之后，配置将完全使用入参的config
     */
    public QiniuUploader initConfig(ZanUploadConfig config) {
        // Replaces the whole config and reopens the cache under config.appStorageDir. An
        // httpClient or uploadApi that was already created keeps the settings it was built with.
        this.config = config;
        cache = ResponseDiskCache.getInstance(config.appStorageDir);
        return this;
    }

    /**
     * 获得当前配置
     */
    public ZanUploadConfig config() {
        return this.config;
    }

    /**
     * 绑定客户提供的OkHttpClient
     */
    public QiniuUploader bindClient(OkHttpClient client) {
        this.httpClient = client;
        return this;
    }

    /**
     * 返回客户端
     */
    public OkHttpClient client() {
        // Builds the client on first use from the config timeouts, so it needs initConfig to have
        // run unless bindClient supplied one.
        if (this.httpClient == null) {
            this.httpClient = createHttpClient();
        }
        return this.httpClient;
    }

    /**
     * Returns a derived copy of the stored client with fixed timeouts: connect 10 s, read 30 s,
     * write 0. These values override config.connectTimeout and config.responseTimeout for uploads.
     */
    public OkHttpClient uploadClient() {
        if (this.httpClient == null) {
            this.httpClient = createHttpClient();
        }
        return this.applyTimeouts(this.httpClient);
    }

    /**
     * 创建客户端
     *
     * @return OkHttpClient instance
     */
    private OkHttpClient createHttpClient() {

        // In OkHttp, a timeout of 0 means no limit, so large request bodies are never cut off by a
        // write timeout.
        return new OkHttpClient.Builder()
                .readTimeout(config.responseTimeout, TimeUnit.SECONDS) //读取超时
                .connectTimeout(config.connectTimeout, TimeUnit.SECONDS) //连接超时
                .writeTimeout(0, TimeUnit.SECONDS) //写入超时设为0
                .build();
    }

    /**
     * 应用超时设置到客户端上
     *
     * @return OkHttpClient instance
     */
    private OkHttpClient applyTimeouts(OkHttpClient client) {
        if (client == null) return null;
        OkHttpClient.Builder builder = client.newBuilder();
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(0, TimeUnit.SECONDS); //写入超时设为0
        return builder.build();
    }

    /**
     * 上传文件，这个是主要操作入口。
     */
    public Observable<QiNiuUploadResponse> uploadFile(final UploadFile file, final String uploadId, final Scheduler uploadSchedulerOn, final Scheduler responseSchedulerOn, boolean useImgCompress, String signature) {
        // Despite its name, this is passed to the cache as the compress flag and forms part of the
        // cache key. It does not switch caching on or off.
        final boolean shouldCache = useImgCompress;
        //检查文件是否存在
        if (file == null || file.getConvertFile() == null || !file.getConvertFile().exists()) {
            // Error -1008 is emitted when the converted file is missing or was never set, even
            // though the cache lookup below uses the original path.
            return Observable.create(new Observable.OnSubscribe<QiNiuUploadResponse>() {
                @Override
                public void call(Subscriber<? super QiNiuUploadResponse> subscriber) {
                    subscriber.onError(new UploadErrorException(-1008));
                    subscriber.onCompleted();
                }
            });
        }
        // Key precedence: explicit signature, then config.cacheSignKey. With neither the key is
        // null and the disk cache is skipped.
        final String cacheKey = StringUtil.isEmpty(signature) ? config.cacheSignKey : signature;

        //检查缓存是否已经存在
        QiNiuUploadResponse cache = getCachedResponse(file.getUploadFilePath(), cacheKey, shouldCache);

        // On a cache hit, a progress event is posted with uploaded and total both set to the
        // original file's size, for example (uploadId, 2048, 2048, 2048), so listeners see
        // completion. The cached response is then emitted on the given schedulers, defaulting to
        // io and the Android main thread.
        if (cache != null) {
            cache.uploadFile = file;
            long l = file.getFileSize();
            UploadProgressEvent event = new UploadProgressEvent(uploadId, l, l, l);
            UploadEventBus.getInstance().post(event);
            return Observable.just(cache)
                    .subscribeOn(uploadSchedulerOn == null ? Schedulers.io() : uploadSchedulerOn)
                    .observeOn(responseSchedulerOn == null ? AndroidSchedulers.mainThread() : responseSchedulerOn);
        }

        //检查文件大小是否为0
        long l = file.getConvertFile().length();
        // Error -1011 is emitted for an empty converted file. Existence was already checked, so a
        // length of 0 here means an empty file.
        if (l <= 0) {
            return Observable.create(new Observable.OnSubscribe<QiNiuUploadResponse>() {
                @Override
                public void call(Subscriber<? super QiNiuUploadResponse> subscriber) {
                    subscriber.onError(new UploadErrorException(-1011));
                    subscriber.onCompleted();
                }
            });
        }

        //检查文件大小是否应该大文件传输解决方案
        int threshSize = config.threshHoldSize;
        // A threshold of 0 disables chunked upload. With a threshold of 1000, a 1000-byte file
        // goes to uploadSmallFile and a 1001-byte file goes to uploadLargeFile.
        if (threshSize != 0 && l > threshSize) {
            return uploadLargeFile(file, uploadId, uploadSchedulerOn, responseSchedulerOn, shouldCache, cacheKey);
        } else {
            return uploadSmallFile(file, uploadId, uploadSchedulerOn, responseSchedulerOn, shouldCache, cacheKey);
        }
    }

    /**
     * 小文件上传，单次上传。
     */
    private Observable<QiNiuUploadResponse> uploadSmallFile(final UploadFile file, final String uploadId, Scheduler uploadSchedulerOn, Scheduler responseSchedulerOn, final boolean shouldCache, final String cacheKey) {
        // The API is created once from the upload client and shared by both the small-file and
        // large-file paths.
        if (uploadApi == null) {
            uploadApi = RetrofitServiceFactory.getUploadService(this.uploadClient());
        }

        // The task retries up to config.maxRetry times. The map then stamps each emitted response
        // with the caller's uploadId and code 1.
        return new QiniuUploadTask(uploadApi, file, uploadId, uploadSchedulerOn, responseSchedulerOn, config.maxRetry)
                .asObservable()
                .map(new Func1<QiNiuUploadResponse, QiNiuUploadResponse>() {
                    @Override
                    public QiNiuUploadResponse call(QiNiuUploadResponse response) {
                        // Here, cache is the field, because this method declares no local with
                        // that name. The response is saved only when a disk cache exists and the
                        // server payload is present.
                        if (cache != null && response != null && response.response != null) {
                            saveToCache(file.getUploadFilePath(), response, shouldCache, cacheKey);
                        }
                        response.uploadId = uploadId;
                        response.code = 1;
                        return response;
                    }
                });
    }

    /**
     * 大文件断点上传
     */
    private Observable<QiNiuUploadResponse> uploadLargeFile(final UploadFile file, final String uploadId, Scheduler uploadSchedulerOn, Scheduler responseSchedulerOn, final boolean shouldCache, final String cacheKey) {
        if (uploadApi == null) {
            uploadApi = RetrofitServiceFactory.getUploadService(this.uploadClient());
        }
        // When the chunked uploader reports no record, the whole file is sent as a single request
        // through uploadSmallFile instead.
        ChunkedUploader uploader = new ChunkedUploader(uploadApi, file, config, uploadId, null, uploadSchedulerOn, responseSchedulerOn, config.maxRetry);

        if (!uploader.hasRecordCache()) {
            return uploadSmallFile(file, uploadId, uploadSchedulerOn, responseSchedulerOn, shouldCache, cacheKey);
        }

        return uploader
                .upload()
                .map(new Func1<QiNiuUploadResponse, QiNiuUploadResponse>() {
                    @Override
                    public QiNiuUploadResponse call(QiNiuUploadResponse ret) {
                        // saveToCache itself skips when there is no cache or key, so this call
                        // needs no guard of its own.
                        saveToCache(file.getUploadFilePath(), ret, shouldCache, cacheKey);
                        ret.uploadId = uploadId;
                        ret.code = 1;
                        return ret;
                    }
                });
    }

    //====下面是同步模式的上传控制====

    /**
     * 同步模式上传
     *
     * @return 上传文件的远程信息
     */
    public QiNiuUploadResponse syncUploadFile(UploadFile file,
                                              String uploadId,
                                              boolean useImgCompress,
                                              String signature) throws Exception {

        // Mirrors uploadFile, with three differences: it returns null instead of emitting an error
        // for missing or empty files, posts no progress event on a cache hit, and blocks until the
        // upload finishes.
        final boolean shouldCache = useImgCompress;

        //检查文件是否存在
        if (file == null || file.getConvertFile() == null || !file.getConvertFile().exists()) {
            return null;
        }
        final String cacheKey = StringUtil.isEmpty(signature) ? config.cacheSignKey : signature;

        //检查缓存是否已经存在
        QiNiuUploadResponse cache = getCachedResponse(file.getUploadFilePath(), cacheKey, shouldCache);

        if (cache != null) {
            cache.uploadFile = file;
            return cache;
        }

        //检查文件大小是否为0
        long l = file.getConvertFile().length();
        if (l <= 0) {
            return null;
        }

        int threshSize = config.threshHoldSize;
        if (threshSize != 0 && l > threshSize) {
            // Null schedulers are passed through because the synchronous path makes no RxJava
            // subscription choices here.
            return uploadLargeFileSync(file, uploadId, null, null, shouldCache, cacheKey);
        } else {
            return uploadSmallFileSync(file, uploadId, null, null, shouldCache, cacheKey);
        }

    }

    /**
     * 小文件上传，单次上传。
     */
    private QiNiuUploadResponse uploadSmallFileSync(final UploadFile file, final String uploadId, Scheduler uploadSchedulerOn, Scheduler responseSchedulerOn, final boolean shouldCache, final String cacheKey) {
        if (uploadApi == null) {
            uploadApi = RetrofitServiceFactory.getUploadService(this.uploadClient());
        }
        // uploadSync blocks the calling thread. A null result is passed straight back to the
        // caller without caching.
        QiNiuUploadResponse response = new QiniuUploadTask(uploadApi, file, uploadId, uploadSchedulerOn, responseSchedulerOn, config.maxRetry)
                .uploadSync();
        if (response == null) {
            return null;
        }
        if (cache != null && response.response != null) {
            saveToCache(file.getUploadFilePath(), response, shouldCache, cacheKey);
        }
        response.uploadId = uploadId;
        response.code = 1;
        return response;
    }

    /**
     * 大文件断点上传
     */
    private QiNiuUploadResponse uploadLargeFileSync(final UploadFile file, final String uploadId, Scheduler uploadSchedulerOn, Scheduler responseSchedulerOn, final boolean shouldCache, final String cacheKey) throws Exception {
        if (uploadApi == null) {
            uploadApi = RetrofitServiceFactory.getUploadService(this.uploadClient());
        }

        ChunkedUploader uploader = new ChunkedUploader(uploadApi, file, config, uploadId, null, uploadSchedulerOn, responseSchedulerOn, config.maxRetry);

        if (!uploader.hasRecordCache()) {
            return uploadSmallFileSync(file, uploadId, uploadSchedulerOn, responseSchedulerOn, shouldCache, cacheKey);
        }

        // executeUpload blocks, and any exception it throws propagates out through
        // syncUploadFile's throws clause.
        QiNiuUploadResponse ret = uploader.executeUpload();
        if (cache != null && ret != null && ret.response != null) {
            saveToCache(file.getUploadFilePath(), ret, shouldCache, cacheKey);
        }
        ret.uploadId = uploadId;
        ret.code = 1;
        return ret;
    }

}
