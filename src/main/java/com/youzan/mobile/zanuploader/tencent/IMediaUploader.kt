package com.youzan.mobile.zanuploader.tencent

import io.reactivex.Observable
import java.io.InputStream

/**
 * A media upload in two steps: prepare the streams ("data") and their sizes ("size"), then upload
 * them with the given tokens, reporting progress.
 */
abstract class IMediaUploader<T> {

    abstract fun executeCompressTask(sourceInput: InputStream): Map<String, Any>

    abstract fun executeUploadTask(tokenList: List<String>, dataList: List<InputStream>, sizeList: List<Long>,
                                   progressUpdate: (Long, Long) -> Unit): Observable<T>
}
