/*
 * Starts a video upload through ZanUploader for the "qCloudUploadVideo" method and reports back to
 * Flutter in two ways. While the upload runs, progress fractions tagged with the upload's id are
 * pushed over the shared plugin event channel. The method result itself is answered when the
 * listener reports completion or an error. Arguments arrive as a map and are converted to
 * INQCloudUploadVideoParam with Gson. A null param, a missing field, or any exception thrown
 * during setup ends the call with an argument-invalid error.
 */
package com.youzan.i18n.mobile.plugin.handler

import android.content.Context
import com.youzan.i18n.mobile.plugin.INPluginMethodChannel
import com.youzan.i18n.mobile.plugin.base.INBaseMethodHandler
import com.youzan.i18n.mobile.plugin.base.convertVideoToken
import com.youzan.i18n.mobile.plugin.base.jsonError
import com.youzan.i18n.mobile.plugin.base.jsonSuccess
import com.youzan.i18n.mobile.plugin.protocol.INChannelResult
import com.youzan.i18n.mobile.plugin.protocol.INQCloudUploadVideoParam
import com.youzan.i18n.mobile.plugin.protocol.INQCloudVideoUploadProgressEvent
import com.youzan.i18n.mobile.utils.GsonUtil
import com.youzan.i18n.mobile.utils.INLogUtil
import com.youzan.mobile.zanuploader.tencent.TXUploadListener
import com.youzan.mobile.zanuploader.upload.UploadFile
import com.youzan.mobile.zanuploader.upload.UploadJob
import com.youzan.mobile.zanuploader.upload.ZanUploadConfig
import com.youzan.mobile.zanuploader.upload.ZanUploader
import com.youzan.wantui.util.exception.tryCatch
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.jetbrains.anko.runOnUiThread

class INQCloudVideoUploadHandler(context: Context) : INBaseMethodHandler(context) {

    companion object {
        const val TAG = "INQCloudVideoHandler"
    }

    /**
     * One uploader is created per handler instance and reused for every call. The error callback
     * also uses it to cancel a failed job.
     */
    private var uploader: ZanUploader = ZanUploader.getUploader(ZanUploadConfig.Builder().build())

    override fun getMethodName(): String = "qCloudUploadVideo"

    /**
     * Exceptions thrown by jsonError are caught and logged here, so they do not escape into the
     * upload listener or the outer catch.
     */
    private fun sendErrorResult(result: MethodChannel.Result, channelResult: INChannelResult) {
        tryCatch(
            tryBlock = { jsonError(result, channelResult) },
            catchBlock = { exc -> INLogUtil.e("INQCloudVideoHandler: sendErrorResult exception: ${exc.message}")}
        )
    }

    internal fun sendProgressEvent(event: INQCloudVideoUploadProgressEvent) {
        INPluginMethodChannel.eventChannel.sendResult("qCloudUploadVideo", event)
    }

    override fun handleMethodCall(call: MethodCall, result: MethodChannel.Result) {
        try {
            // Unchecked cast: a non-map argument throws ClassCastException, which the outer catch
            // turns into argumentInvalid.
            val map = call.arguments as java.util.HashMap<Any, Any>?
            val param: INQCloudUploadVideoParam? = GsonUtil.fromMap(map, INQCloudUploadVideoParam::class.java)
            if (param == null || param.checkHasNullParam()) {
                sendErrorResult(result, INChannelResult.argumentInvalid())
            } else {
                val uploadJob = UploadJob.Builder()
                        .uploadFiles(UploadFile.createUploadFiles(param.filePath))
                        .withVideoToken(param.convertVideoToken())
                        .appId("YOUR_QCLOUD_APP_ID")
                        .setContext(context)
                        .noCache()
                        .noCreateVideo()
                        .build()
                uploader.uploadVideoFile(uploadJob, object: TXUploadListener {

                    // The failed job is cancelled on the shared uploader before Flutter gets the
                    // upload error.
                    override fun onErrorResult(errorCode: Int, msg: String?) {
                        INLogUtil.d("INQCloudVideoHandler: onErrorResult: $errorCode / $msg")
                        uploader.cancelUpload(uploadJob)
                        sendErrorResult(result, INChannelResult.qCloudUploadVideoError())
                    }

                    // The raw response string is only logged; Flutter receives just a true success
                    // flag.
                    override fun onComplete(uploadResponseList: String?) {
                        INLogUtil.d("INQCloudVideoHandler: onComplete: $uploadResponseList")
                        jsonSuccess(result, INChannelResult.success(true))
                    }

                    override fun onProgress(uploadBytes: Long, totalBytes: Long) {
                        // Progress is the uploaded fraction, so 512 of 2048 bytes gives 0.25. When
                        // totalBytes is 0, the double division yields NaN or Infinity rather than
                        // throwing.
                        val progress = uploadBytes.toDouble() / totalBytes.toDouble()
                        // Logging and the event send run on the UI thread via Anko's
                        // runOnUiThread, the thread Flutter channels expect.
                        context.runOnUiThread {
                            INLogUtil.d("INQCloudVideoHandler: onProgress: $progress ($uploadBytes / $totalBytes)")
                            // The param id is carried in each event so the Dart side can tell
                            // which upload the progress belongs to.
                            sendProgressEvent(INQCloudVideoUploadProgressEvent(param.id!!, progress))
                        }
                    }

                    override fun onRelease(id: Long) {
                        INLogUtil.d("INQCloudVideoHandler: onRelease: $id")
                    }

                })
            }
        } catch (exc: Exception) {
            // Any setup failure, such as a bad cast, Gson conversion or job building, is reported
            // to Flutter as invalid arguments.
            INLogUtil.d("INQCloudVideoHandler:exception: ${exc.message}")
            sendErrorResult(result, INChannelResult.argumentInvalid())
        }
    }
}
