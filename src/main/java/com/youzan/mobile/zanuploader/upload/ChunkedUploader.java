/*
 * Reads the converted file one block at a time on a background scheduler and sends each block as
 * its own request. It checks the CRC the server sends back and collects each block's context. It
 * then finishes with one request that lists all the contexts. Progress goes to the shared
 * UploadEventBus after every block, tagged with the upload id. Every HTTP call goes through
 * execute, which retries an IOException up to maxRetry extra times.
 */
package com.youzan.mobile.zanuploader.upload;

import com.youzan.mobile.zanuploader.http.QiniuUploadApi;
import com.youzan.mobile.zanuploader.http.UploadErrorException;
import com.youzan.mobile.zanuploader.http.response.QiNiuUploadResponse;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Response;
import rx.Observable;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Qiniu resumable upload: the file goes in 4 MiB blocks (mkblk, CRC-checked), then mkfile joins
 * them. Used to resume from a record; without one the uploader sends the file in one request.
 */
final class ChunkedUploader {
    /**
     * Every block but the last is exactly this long, and the last holds the rest. For example, a
     * 10 MiB file is sent as 4, 4 and 2 MiB.
     */
    private static final int BLOCK_SIZE = 4 * 1024 * 1024;

    private final QiniuUploadApi api;
    private final UploadFile uploadFile;
    private final String uploadId;
    /**
     * Only checked for null, and that is what hasRecordCache reports.
     */
    private final Object recorder;
    private final Scheduler subscribeScheduler;
    private final Scheduler observeScheduler;
    /**
     * Extra attempts after the first one for a call that throws IOException, so 2 means up to 3
     * tries.
     */
    private final int maxRetry;

    ChunkedUploader(QiniuUploadApi api, UploadFile uploadFile, ZanUploadConfig config, String uploadId, Object recorder,
                    Scheduler subscribeScheduler, Scheduler observeScheduler, int maxRetry) {
        this.api = api;
        this.uploadFile = uploadFile;
        this.uploadId = uploadId;
        this.recorder = recorder;
        this.subscribeScheduler = subscribeScheduler;
        this.observeScheduler = observeScheduler;
        this.maxRetry = maxRetry;
    }

    boolean hasRecordCache() {
        return recorder != null;
    }

    Observable<QiNiuUploadResponse> upload() {
        // fromCallable defers the work until subscription. When no schedulers are given, the
        // upload runs on the io pool and results arrive on the Android main thread.
        return Observable.fromCallable(this::executeUpload)
                .subscribeOn(subscribeScheduler == null ? Schedulers.io() : subscribeScheduler)
                .observeOn(observeScheduler == null ? AndroidSchedulers.mainThread() : observeScheduler);
    }

    QiNiuUploadResponse executeUpload() throws Exception {
        File file = uploadFile.getConvertFile();
        long size = file.length();
        String auth = "UpToken " + uploadFile.getUploadToken();
        List<String> contexts = new ArrayList<>();
        // One buffer is reused for every block. Capping it at the file size keeps a small file
        // from allocating 4 MiB. An empty file gives a zero-length buffer and no blocks.
        byte[] block = new byte[(int) Math.min(BLOCK_SIZE, size)];
        try (InputStream in = new FileInputStream(file)) {
            for (long offset = 0; offset < size; ) {
                int length = (int) Math.min(BLOCK_SIZE, size - offset);
                // read may return fewer bytes than asked, so this loops until the block is full.
                // An end of stream before that means the file held fewer bytes than file.length()
                // reported.
                for (int read = 0, n; read < length; read += n) {
                    if ((n = in.read(block, read, length - read)) < 0) throw new EOFException(file.getPath());
                }
                // The body covers only the first length bytes, so leftover bytes from a longer
                // earlier block are not sent.
                RequestBody body = RequestBody.create(MediaType.parse(QiniuUploader.DefaultMime), block, 0, length);
                Map<String, Object> reply = execute(api.makeBlock(auth, length, body));
                // The server's crc32 must equal the local checksum of the same bytes, or the
                // upload fails with -1013.
                if (((Number) reply.get("crc32")).longValue() != Crc32Utils.checksum(block, 0, length)) {
                    throw new UploadErrorException(-1013);
                }
                // Contexts stay in block order, and makeFile joins them with commas in that order.
                contexts.add(String.valueOf(reply.get("ctx")));
                offset += length;
                // Reports bytes sent so far against the converted file's length. The third value
                // is uploadFile.getFileSize(), passed on as it is.
                UploadEventBus.getInstance().post(new UploadProgressEvent(uploadId, offset, size, uploadFile.getFileSize()));
            }
        }
        // mkfile gets the total size and the comma-separated block contexts as a plain-text body.
        QiNiuUploadResponse response = execute(api.makeFile(auth, size,
                RequestBody.create(MediaType.parse("text/plain"), String.join(",", contexts))));
        // Tags the response with its UploadFile, so a subscriber can tell which file it belongs
        // to.
        response.uploadFile = uploadFile;
        return response;
    }

    /**
     * A Call can run only once, so each attempt clones it. A successful response with a body
     * returns that body. Any other response raises UploadErrorException, with -1016 for 401 and
     * -1013 otherwise.
     */
    private <T> T execute(Call<T> call) throws IOException {
        for (int attempt = 0; ; attempt++) {
            try {
                Response<T> response = call.clone().execute();
                if (response.isSuccessful() && response.body() != null) {
                    return response.body();
                }
                throw new UploadErrorException(response.code() == 401 ? -1016 : -1013);
            } catch (IOException e) {
                // With maxRetry 2 the attempts are 0, 1 and 2, and the IOException of attempt 2
                // escapes.
                if (attempt >= maxRetry) throw e;
            }
        }
    }
}
