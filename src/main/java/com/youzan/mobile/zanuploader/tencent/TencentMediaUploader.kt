/*
 * Uploads the job's first file to Tencent COS, then creates and publishes it as a video through
 * the remote API. A video token comes from the job or from a token request, and its bucket, path
 * and signature drive a COS put request wrapped in an Observable. The RxJava chain reports the
 * access URL, creates the video record when the job asks for it, publishes it and reports the
 * media id. Two shared Ref holders carry the token and the put result between stages.
 */
package com.youzan.mobile.zanuploader.tencent

import android.annotation.SuppressLint
import android.util.Log

import androidx.core.content.FileProvider

import com.tencent.cos.COSClient
import com.tencent.cos.COSConfig
import com.tencent.cos.common.COSEndPoint
import com.tencent.cos.model.COSRequest
import com.tencent.cos.model.COSResult
import com.tencent.cos.model.PutObjectRequest
import com.tencent.cos.model.PutObjectResult
import com.tencent.cos.task.listener.IUploadTaskListener
import com.youzan.mobile.biz.wsc.ui.video.tencent.TencentResponse
import com.youzan.mobile.biz.wsc.ui.video.tencent.VideoToken
import com.youzan.mobile.biz.wsc.ui.video.tencent.VideoTokenResponse
import com.youzan.mobile.remote.CarmenServiceFactory
import com.youzan.mobile.remote.rx2.transformer.RemoteTransformer
import com.youzan.mobile.zanuploader.upload.QiniuUploader
import com.youzan.mobile.zanuploader.upload.UploadJob
import com.youzan.mobile.zanuploader.upload.UploadProcess

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlin.jvm.internal.Ref

import retrofit2.Response

@SuppressLint("CheckResult")
class TencentMediaUploader(private val uploadJob: UploadJob) : UploadProcess(uploadJob) {

    /**
     * Stores the fetched token in the shared ref as well as passing it on, because the put request
     * is built from the ref, not from the value emitted downstream.
     */
    private class VideoTokenExtractor(
            private val videoToken: Ref.ObjectRef<VideoToken?>
    ) : Function<VideoTokenResponse, VideoToken> {
        override fun apply(t: VideoTokenResponse): VideoToken? {
            videoToken.element = t.videoToken
            return videoToken.element
        }
    }

    /**
     * Ignores the token and returns the prebuilt put Observable; its create block runs only when
     * flatMap subscribes, which is after the token ref has been filled.
     */
    private class VideoTokenToObservable(
            private val observable: Observable<PutObjectResult>
    ) : Function<VideoToken?, Observable<PutObjectResult>> {
        override fun apply(t: VideoToken): Observable<PutObjectResult>? {
            return observable
        }
    }

    private class CompleteConsumer(
            private val listener: TXUploadListener,
            private val ref: Ref.ObjectRef<PutObjectResult?>

    ) : Consumer<PutObjectResult> {
        override fun accept(t: PutObjectResult?) {
            // Reads the access URL from the ref, which onSuccess set to the same object that
            // arrives as t.
            listener.onComplete(ref.element?.access_url)
        }
    }

    // Turns the publish response into the published video's result
    private object PublishMapper : Function<Any, Observable<TencentResponse>> {
        override fun apply(t: Any): Observable<TencentResponse> {
            // A null body, or one that is not a TencentResponse, makes the cast throw and sends
            // the chain to ErrorConsumer.
            return Observable.just((t as Response<*>).body() as TencentResponse)
        }
    }

    private class ReleaseConsumer(
            private val listener: TXUploadListener
    ) : Consumer<TencentResponse> {
        override fun accept(t: TencentResponse) {
            listener.onRelease(t.mediaId)
        }
    }

    private class ErrorConsumer(
            private val listener: TXUploadListener
    ) : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            // Errors from the chain are always reported with code -1; a null message becomes an
            // empty string.
            listener.onErrorResult(-1, t?.message ?: "")
        }
    }

    fun uploadMedia(txListener: TXUploadListener) {
        // With no context nothing runs and the listener gets no callback.
        uploadJob.context?.let {

            // Only the first upload file is sent; the URI built from it is used just to derive the
            // media message.
            val uri = FileProvider.getUriForFile(it,
                    it.applicationInfo.packageName + ".uploader.fileprovider",
                    File(uploadJob.getUploadFiles()[0].uploadFilePath))

            val mediaUploadArgument = mediaMessage(it, uri)

            val cosConfig = COSConfig()
            cosConfig.setEndPoint(COSEndPoint.COS_SH)
            cosConfig.setHttpProtocol("https")
            // Uploader config values are multiplied by 1000, so a connectTimeout of 10 becomes
            // 10000.
            cosConfig.setConnectionTimeout(QiniuUploader.getInstance().config().connectTimeout * 1000)
            cosConfig.setSocketTimeout(QiniuUploader.getInstance().config().responseTimeout * 1000)
            cosConfig.setMaxRetryCount(QiniuUploader.getInstance().config().maxRetry)

            val appId = uploadJob.appId
            val cosService = COSClient(it, appId, cosConfig, null)

            val api = CarmenServiceFactory.createOauthEntry(TencentAPI::class.java)

            // These Refs are shared mutable holders, letting later stages read the token and put
            // result set by earlier ones.
            val videoToken = Ref.ObjectRef<VideoToken?>()
            videoToken.element = null

            val putObject = Ref.ObjectRef<PutObjectResult?>()
            putObject.element = null

            val observer = Observable.create(ObservableOnSubscribe<PutObjectResult> { emitter ->
                val request = PutObjectRequest()
                // The bucket is the last path segment of the upload api url
                videoToken.element?.uploadApiUrl?.split("/")?.let { list ->
                    if (list.isNotEmpty()) request.setBucket(list[list.size - 1])
                }
                request.setCosPath(videoToken.element?.videoPath)
                request.setSrcPath(uploadJob.getUploadFiles()[0].uploadFilePath)
                request.setSign(videoToken.element?.uploadToken)
                request.setInsertOnly("1")
                request.setSliceFlag(true)
                request.setSliceSize(QiniuUploader.getInstance().config().threshHoldSize)
                request.setListener(object : IUploadTaskListener {
                    override fun onCancel(cosRequest: COSRequest?, result: COSResult?) {
                        Log.e(TencentMediaUploader::class.java.simpleName, "上传出错： ret =${result?.code}; msg =${result?.msg}")
                        // On cancel the listener hears the COS code here when it is non-null, and
                        // again as -1 from ErrorConsumer once emitter.onError runs.
                        result?.code?.run { txListener.onErrorResult(this, result.msg) }
                        emitter.onError(Throwable("上传出错： ret =${result?.code}; msg =${result?.msg}"))
                    }

                    override fun onSuccess(cosRequest: COSRequest?, result: COSResult?) {
                        // The result is stored for CompleteConsumer before onNext drives the rest
                        // of the chain.
                        putObject.element = result as PutObjectResult
                        emitter.onNext(result)
                    }

                    override fun onProgress(cosRequest: COSRequest?, progress: Long, total: Long) {
                        txListener.onProgress(progress, total)
                    }

                    override fun onFailed(cosRequest: COSRequest?, result: COSResult?) {
                        Log.e(TencentMediaUploader::class.java.simpleName, "上传出错： ret =${result?.code}; msg =${result?.msg}")
                        emitter.onError(Throwable("上传出错： ret =${result?.code}; msg =${result?.msg}"))
                        result?.code?.run { txListener.onErrorResult(this, result.msg) }

                    }

                })

                cosService.putObject(request)
            })

            // A token already on the job skips the token request; otherwise the request runs on
            // the io scheduler and its result is stored through VideoTokenExtractor.
            val obser = if (uploadJob.videoToken ==null) api.requestGoodsVideoToken(uploadJob.getAccessToken(),
                    mediaUploadArgument.mediaUrlMessage.fileName)
                    .compose(RemoteTransformer(it))
                    .map(VideoTokenExtractor(videoToken))
                    .subscribeOn(Schedulers.io())
            else {
                // The ref must be set here too, since the put request reads the ref rather than
                // the emitted token.
                videoToken.element = uploadJob.videoToken
                Observable.just(videoToken.element).observeOn(AndroidSchedulers.mainThread())
            }

            // Thread hops: CompleteConsumer runs on the main thread, the create and publish calls
            // on io, and the final callbacks on main again.
            obser.flatMap(VideoTokenToObservable(observer))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(CompleteConsumer(txListener, putObject))
                    .observeOn(Schedulers.io())
                    .flatMap(object : Function<PutObjectResult, Observable<Response<BaseResponse>>> {
                        override fun apply(t: PutObjectResult): Observable<Response<BaseResponse>> {
                            // When no video must be created the chain ends here as an error, so
                            // after onComplete the listener also gets onErrorResult(-1, "-1") and
                            // never onRelease.
                            if (!uploadJob.isNeedCreateVideo) throw Throwable("-1")
                            return api.createVideo(uploadJob.getAccessToken(),
                                    videoToken.element?.videoPath!!)
                        }
                    })
                    .flatMap(object : Function<Response<BaseResponse>, Observable<*>> {
                        override fun apply(t: Response<BaseResponse>): Observable<*>? {
                            val errorResponse = t.body()?.errorResponse
                            if (null != errorResponse) {
                                // An error in the create response stops the chain before
                                // publishing, with its msg as the error text.
                                throw Throwable(errorResponse.msg)
                            }
                            val fileName = mediaUploadArgument.mediaUrlMessage.fileName
                            // Names over 20 characters keep their last 19: a 25-character name
                            // becomes characters 6 to 24, while one of exactly 20 stays whole.
                            val mid = if (fileName.length > 20) fileName.substring(fileName.length - 19, fileName.length) else fileName
                            return api.publishVideo(uploadJob.getAccessToken(),
                                    videoToken.element?.videoPath!!,
                                    mid)
                        }

                    })
                    .flatMap(PublishMapper)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ReleaseConsumer(txListener), ErrorConsumer(txListener))
        }
    }

}
