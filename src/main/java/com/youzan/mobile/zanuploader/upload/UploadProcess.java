/*
 * Runs the upload of one UploadJob, either as an RxJava chain or as a blocking loop. Both paths
 * first get an upload token: the job's own Qiniu token if one is set, otherwise a token fetched
 * for the private or public bucket. They attach the token to every file, compress files above the
 * configured size with Luban, and upload the files one at a time through QiniuUploader, tagged
 * with this process's mUploadId. upload() also listens on the event bus for progress events
 * carrying that id and reports running byte totals to the listener.
 */
package com.youzan.mobile.zanuploader.upload;

import android.util.Log;

import androidx.annotation.NonNull;

import com.youzan.mobile.zanuploader.http.CarmenTokenService;
import com.youzan.mobile.zanuploader.http.RetrofitServiceFactory;
import com.youzan.mobile.zanuploader.http.UploadErrorException;
import com.youzan.mobile.zanuploader.http.response.PublicTokenResponse;
import com.youzan.mobile.zanuploader.http.response.QiNiuUploadResponse;
import com.youzan.mobile.zanuploader.imgcompress.Luban;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import retrofit2.Response;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class UploadProcess {

    /**
     * Null means the default: Schedulers.io() for work and the Android main thread for results.
     * Set these through uploadSubscribeOn and uploadObserveOn before calling
     * createUploadObservable or upload, because those methods read the fields while building the
     * chain.
     */
    public Scheduler mSubscribeScheduler;
    public Scheduler mObserveOnScheduler;
    @NonNull
    public String mUploadId;
    @NonNull
    public UploadJob mUploadJob;
    public CompositeSubscription mSubscription;
    public Subscription mProgressSubscription;
    private boolean started;
    private String jobId;
    /**
     * Fixed at construction from the job's file sizes, so files added to the job later are not
     * counted.
     */
    private long totalBytes;
    /**
     * Bytes of files finished so far, advanced by the progress subscriber in upload().
     */
    private long uploadedBytes;

    public UploadProcess(UploadJob uploadJob) {
        this.mUploadJob = uploadJob;
        this.mSubscribeScheduler = null;
        this.mObserveOnScheduler = null;
        this.mUploadId = UUID.randomUUID().toString();
        this.jobId = mUploadJob.getUploadJobId();
        this.totalBytes = mUploadJob.totalFileSize();
    }

    /**
     * Requests a token for the app_private scope. ResponseTransformer turns HTTP failures into
     * UploadErrorException, and tokenOf extracts the token from the body.
     */
    private Observable<String> fetchPrivateToken(String accessToken) {
        return RetrofitServiceFactory.getCarmenService(QiniuUploader.getInstance().client())
                .getPublicToken(accessToken, "app_private")
                .compose(new ResponseTransformer<Response<PublicTokenResponse>, PublicTokenResponse>(mSubscribeScheduler, mObserveOnScheduler))
                .map(new Func1<PublicTokenResponse, String>() {
                    @Override
                    public String call(PublicTokenResponse publicTokenResponse) {
                        return tokenOf(publicTokenResponse);
                    }
                });
    }

    /**
     * Same as fetchPrivateToken, but for the app_public scope.
     */
    private Observable<String> fetchPublicToken(String accessToken) {
        return RetrofitServiceFactory.getCarmenService(QiniuUploader.getInstance().client())
                .getPublicToken(accessToken, "app_public")
                .compose(new ResponseTransformer<Response<PublicTokenResponse>, PublicTokenResponse>(mSubscribeScheduler, mObserveOnScheduler))
                .map(new Func1<PublicTokenResponse, String>() {
                    @Override
                    public String call(PublicTokenResponse publicTokenResponse) {
                        return tokenOf(publicTokenResponse);
                    }
                });
    }

    UploadJob getUploadJob() {
        return mUploadJob;
    }

    String getUploadJobId() {
        return jobId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UploadProcess that = (UploadProcess) o;

        // Two processes are equal only when their mUploadId values match, even if both wrap the
        // same job.
        return mUploadId.equals(that.mUploadId);
    }

    boolean isStarted() {
        return started;
    }

    Observable<QiNiuUploadResponse> createUploadObservable() {
        final ZanUploadConfig config = QiniuUploader.getInstance().config();
        Observable<String> tokenObservable = !StringUtil.isEmpty(mUploadJob.getQiniuToken()) ? Observable.just(mUploadJob.getQiniuToken())
                : mUploadJob.isPrivate() ? fetchPrivateToken(mUploadJob.getAccessToken()) : fetchPublicToken(mUploadJob.getAccessToken());
        Observable<UploadFile> uploadFileObservable = Observable.from(mUploadJob.getUploadFiles());

        // repeat(n) resubscribes to the token source once per file. A fetched token is therefore
        // requested n times, while a token set on the job is reused. zip pairs the k-th token with
        // the k-th file. With no files, repeat(0) is empty and the chain completes without
        // uploading anything.
        return Observable.zip(tokenObservable.repeat(mUploadJob.getUploadFiles().size()), uploadFileObservable, new Func2<String, UploadFile, UploadFile>() {
            @Override
            public UploadFile call(String token, UploadFile uploadFile) {
                uploadFile.setUploadToken(token);
                return uploadFile;
            }
        }).concatMap(new Func1<UploadFile, Observable<UploadFile>>() {
            @Override
            public Observable<UploadFile> call(final UploadFile uploadFile) {
                // A file is compressed if the job flag or its own flag is on. The path checks
                // below run only on this branch.
                if (mUploadJob.isNeedCompress() || uploadFile.isNeedCompress()) {
                    String filePath = uploadFile.getUploadFilePath();
                    // An empty path, a missing file or a directory each raise
                    // UploadErrorException(-1020), which ends the whole chain.
                    if (StringUtil.isEmpty(filePath)) {
                        Log.e("ZanUploader", "Could not find file at path: " + filePath);
                        throw new UploadErrorException(-1020);
                    }
                    File uploadFileCompress = new File(uploadFile.getUploadFilePath());
                    if (!uploadFileCompress.exists()) {
                        Log.e("ZanUploader", "Could not find file at path: " + filePath);
                        throw new UploadErrorException(-1020);
                    }
                    if (uploadFileCompress.isDirectory()) {
                        Log.e("ZanUploader", "The specified path refers to a directory: " + filePath);
                        throw new UploadErrorException(-1020);
                    }
                    long length = uploadFileCompress.length();
                    // Only files larger than compressHoldSize go through Luban. For example, with
                    // a threshold of 100 KB, a 300 KB photo is compressed and a 50 KB one is sent
                    // as is. In every case convertFilePath holds the path that actually gets
                    // uploaded.
                    if (length > config.compressHoldSize) {
                        return Luban.get(config.appStorageDir)
                                .setThreshHoldSize(config.compressHoldSize)
                                .putGear(3)
                                .load(uploadFileCompress)
                                .asObservable()
                                .subscribeOn(mSubscribeScheduler == null ? Schedulers.io() : mSubscribeScheduler)
                                .map(new Func1<File, UploadFile>() {
                                    @Override
                                    public UploadFile call(File file) {
                                        uploadFile.setConvertFilePath(file.getPath());
                                        return uploadFile;
                                    }
                                });
                    } else {
                        uploadFile.setConvertFilePath(uploadFile.getUploadFilePath());
                        return Observable.just(uploadFile);
                    }
                } else {
                    uploadFile.setConvertFilePath(uploadFile.getUploadFilePath());
                    return Observable.just(uploadFile);
                }
            }
        }).concatMap(new Func1<UploadFile, Observable<QiNiuUploadResponse>>() {
            @Override
            public Observable<QiNiuUploadResponse> call(UploadFile uploadFile) {
                // concatMap subscribes to one inner observable at a time. Each upload therefore
                // starts only after the previous file's upload finishes, and results keep the file
                // order.
                return QiniuUploader.getInstance().uploadFile(uploadFile, mUploadId, mSubscribeScheduler, mObserveOnScheduler, mUploadJob.isPrivate(), mUploadJob.getCacheSignal());
            }
        });
    }

    void markStarted() {
        started = true;
    }

    /**
     * The upload token of a token response. A missing body and error code 40010 map to -1010, any
     * other missing response to -1014.
     */
    private static String tokenOf(PublicTokenResponse body) {
        if (body == null) {
            throw new UploadErrorException(-1010);
        } else if (body.response != null) {
            return body.response.uploadToken;
        } else if (body.errorResponse != null && body.errorResponse.code == 40010) {
            throw new UploadErrorException(-1010);
        } else {
            throw new UploadErrorException(-1014);
        }
    }

    /**
     * Blocking counterpart of createUploadObservable; it makes network calls directly, so Android
     * callers must not run it on the main thread. It fetches the token once and reuses it for
     * every file, and it skips the path checks. File.length() returns 0 for a missing file, so
     * such a file is never compressed and is passed on with its original path. Any exception
     * propagates, ending the loop and discarding results gathered so far.
     */
    List<QiNiuUploadResponse> syncUpload() throws Exception {
        List<QiNiuUploadResponse> qiNiuUploadResultList = new ArrayList<>();
        final ZanUploadConfig uploadConfig = QiniuUploader.getInstance().config();
        String qiniuToken;
        if (!StringUtil.isEmpty(mUploadJob.getQiniuToken())) {
            qiniuToken = mUploadJob.getQiniuToken();
        } else {
            CarmenTokenService carmenTokenService = RetrofitServiceFactory.getCarmenService(QiniuUploader.getInstance().client());
            qiniuToken = mUploadJob.isPrivate() ? tokenOf(carmenTokenService.syncGetToken(mUploadJob.getAccessToken(), "app_private").execute().body())
                    : tokenOf(carmenTokenService.syncGetToken(mUploadJob.getAccessToken(), "app_public").execute().body());
        }


        List<UploadFile> uploadFileList = mUploadJob.getUploadFiles();
        for (int i = 0, size = uploadFileList.size(); i < size; i++) {
            UploadFile uploadFile = uploadFileList.get(i);
            uploadFile.setUploadToken(qiniuToken);
            if (mUploadJob.isNeedCompress() || uploadFile.isNeedCompress()) {
                //Luban compress
                File uploadFileCompress = new File(uploadFile.getUploadFilePath());
                long length = uploadFileCompress.length();
                if (length > uploadConfig.compressHoldSize) {
                    String convertFilePath = Luban.get(uploadConfig.appStorageDir)
                            .setThreshHoldSize(uploadConfig.compressHoldSize)
                            .putGear(3)
                            .load(uploadFileCompress)
                            .syncCompress().getPath();
                    uploadFile.setConvertFilePath(convertFilePath);
                } else {
                    uploadFile.setConvertFilePath(uploadFile.getUploadFilePath());
                }
            } else {
                uploadFile.setConvertFilePath(uploadFile.getUploadFilePath());
            }
            QiNiuUploadResponse qiNiuUploadResult = QiniuUploader.getInstance().syncUploadFile(uploadFile, mUploadId, mUploadJob.isPrivate(), mUploadJob.getCacheSignal());
            qiNiuUploadResultList.add(qiNiuUploadResult);
        }
        return qiNiuUploadResultList;
    }

    /**
     * Cancels the upload chain and, because it sits in the same composite, the progress listener.
     * Does nothing before upload() has run.
     */
    void unsubscribeAll() {
        if (null != mSubscription && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
    }

    /**
     * Subscribes immediately. Call it once per process: a second call replaces mSubscription, and
     * the earlier chain is no longer reachable by unsubscribeAll.
     */
    void upload(final UploadListener uploadListener) {
        mSubscription = new CompositeSubscription();
        mProgressSubscription = UploadEventBus.getInstance().observe(UploadProgressEvent.class)
                .subscribe(new Action1<UploadProgressEvent>() {
                    @Override
                    public void call(UploadProgressEvent uploadProgressEvent) {
                        if (mUploadId.equals(uploadProgressEvent.getUploadId())) {
                            long uploadProgress;
                            // While a file is in flight, the bytes written to the request are
                            // scaled to the file's size, because the request length can differ
                            // from the file size. Example: uploadedBytes 1000, fileSize 500,
                            // contentLength 600 and bytesWritten 300 give 1000 + 300*500/600 =
                            // 1250. Multiplying before dividing keeps the long arithmetic from
                            // losing precision.
                            if (uploadProgressEvent.getBytesWritten() < uploadProgressEvent.getContentLength() && uploadProgressEvent.getContentLength() > 0) {
                                uploadProgress = uploadedBytes + uploadProgressEvent.getBytesWritten() * uploadProgressEvent.getFileSize() / uploadProgressEvent.getContentLength();  // bytes
                            } else {
                                //one file upload finished
                                uploadProgress = uploadedBytes + uploadProgressEvent.getFileSize();
                                // Once bytes written reach the request length, or the length is 0
                                // or less, the whole file counts as done and is added to the
                                // running total. In the example above, this gives 1000 + 500 =
                                // 1500.
                                uploadedBytes += uploadProgressEvent.getFileSize();
                            }
                            uploadListener.onProgress(uploadProgress, totalBytes);
                        }
                    }
                });
        mSubscription.add(mProgressSubscription);


        mSubscription.add(createUploadObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        // Runs only on normal completion. After an error the job stays registered
                        // until removeJob or cancelAll drops it.
                        UploadProcessManage.unregister(mUploadJob);
                    }
                })
                .subscribe(new UploadSubscriber(new UploadSubscriber.UploadCallback() {
                    @Override
                    public void onSuccess(ArrayList<QiNiuUploadResponse> qiNiuUploadResultList) {
                        uploadListener.onAllComplete(qiNiuUploadResultList);

                        // Progress listening ends here only on success. After a failure it stays
                        // active until unsubscribeAll is called.
                        if (mProgressSubscription != null && !mProgressSubscription.isUnsubscribed()) {
                            mProgressSubscription.unsubscribe();
                        }
                        mSubscription.remove(mProgressSubscription);
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        uploadListener.onErrorResult(errorCode);
                    }

                    @Override
                    public void onItem(QiNiuUploadResponse qiNiuUploadResult) {
                        uploadListener.onSingleSuccessResult(qiNiuUploadResult);
                    }
                })));
    }

    /**
     * Takes effect only if called before upload or createUploadObservable builds its chain.
     */
    protected UploadProcess uploadObserveOn(Scheduler observeScheduler) {
        this.mObserveOnScheduler = observeScheduler;
        return this;
    }

    protected UploadProcess uploadSubscribeOn(Scheduler subscribeScheduler) {
        this.mSubscribeScheduler = subscribeScheduler;
        return this;
    }

    /**
     * Moves a Retrofit response observable onto the chosen threads, then unwraps the body or
     * throws UploadErrorException.
     */
    private static class ResponseTransformer<T extends Response<R>, R> implements Observable.Transformer<T, R> {
        private Scheduler subscribeScheduler;
        private Scheduler observeScheduler;

        public ResponseTransformer(Scheduler subscribeScheduler, Scheduler observeScheduler) {
            this.subscribeScheduler = subscribeScheduler;
            this.observeScheduler = observeScheduler;
        }

        @Override
        public Observable<R> call(Observable<T> tObservable) {
            return tObservable.subscribeOn(subscribeScheduler == null ? Schedulers.io() : subscribeScheduler)
                    .observeOn(observeScheduler == null ? AndroidSchedulers.mainThread() : observeScheduler)
                    .map(new Func1<T, R>() {
                        @Override
                        public R call(T response) {
                            int resultCode = 0;
                            if (response.isSuccessful() && response.body() != null) {
                                resultCode = 0;
                            } else if (response.code() == 401) {
                                resultCode = -1016;
                            } else {
                                resultCode = -1013;
                            }

                            // This null-body check runs after the code is classified, so a 401
                            // with no body raises -1010 rather than -1016. A 401 with a body
                            // raises -1016, and any other non-success response with a body raises
                            // -1013.
                            if (response.body() == null) {
                                throw new UploadErrorException(-1010);
                            }
                            if (resultCode < 0) {
                                //error occurred
                                throw new UploadErrorException(resultCode);
                            } else {
                                return response.body();
                            }
                        }
                    });
        }
    }
}
