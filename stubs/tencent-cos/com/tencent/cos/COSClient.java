/*
 * Stand-in for the old Tencent COS Android SDK (com.tencent.cos, v4), which no registry serves.
 * Only the members the project calls; a put really sends the file to the configured endpoint.
 */
package com.tencent.cos;

import android.content.Context;

import com.tencent.cos.model.COSResult;
import com.tencent.cos.model.PutObjectRequest;
import com.tencent.cos.model.PutObjectResult;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

public class COSClient {
    private final String appId;
    private final COSConfig config;
    private final OkHttpClient client;

    /**
     * Context and persistenceId are ignored in this stub, unlike the SDK, which uses persistenceId
     * to keep the records it resumes interrupted uploads from.
     */
    public COSClient(Context context, String appId, COSConfig config, String persistenceId) {
        this.appId = appId;
        this.config = config;
        this.client = new OkHttpClient.Builder()
                .connectTimeout(config.connectionTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(config.socketTimeout(), TimeUnit.MILLISECONDS)
                .writeTimeout(config.socketTimeout(), TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * PUTs srcPath to <endpoint>/<appId>/<bucket><cosPath> on a thread of its own, in slices of
     * sliceSize bytes (Content-Range) when sliceFlag is set; the listener hears progress and the
     * result.
     */
    public void putObject(final PutObjectRequest request) {
        new Thread(() -> send(request), "cos-put-object").start();
    }

    private void send(PutObjectRequest request) {
        String path = request.getCosPath() == null ? "" : request.getCosPath();
        String url = config.baseUrl() + "/" + appId + "/" + request.getBucket() + (path.startsWith("/") ? "" : "/") + path;
        File file = new File(request.getSrcPath());
        long total = file.length();
        long slice = request.isSliceFlag() && request.getSliceSize() > 0 ? request.getSliceSize() : Math.max(total, 1);
        COSResult failure = null;
        for (long start = 0; start < total || start == 0; start += slice) {
            long length = Math.min(slice, total - start);
            Request.Builder builder = new Request.Builder().url(url).put(body(request, file, start, length, total));
            if (request.getSign() != null) builder.header("Authorization", request.getSign());
            if (request.getInsertOnly() != null) builder.header("x-cos-insert-only", request.getInsertOnly());
            if (length < total) builder.header("Content-Range", "bytes " + start + "-" + (start + length - 1) + "/" + total);
            failure = execute(builder.build());
            if (failure != null || total == 0) break;
        }
        if (failure != null) {
            request.getListener().onFailed(request, failure);
            return;
        }
        PutObjectResult result = new PutObjectResult();
        result.code = 0;
        result.msg = "SUCCESS";
        result.access_url = url;
        request.getListener().onSuccess(request, result);
    }

    /** Null when the server took the request; tries again on I/O errors up to maxRetryCount. */
    private COSResult execute(Request httpRequest) {
        COSResult failure = new COSResult();
        for (int attempt = 0; attempt <= config.maxRetryCount(); attempt++) {
            try (Response response = client.newCall(httpRequest).execute()) {
                if (response.isSuccessful()) return null;
                failure.code = response.code();
                failure.msg = response.message();
                return failure;
            } catch (IOException e) {
                failure.code = -1;
                failure.msg = e.toString();
            }
        }
        return failure;
    }

    private static RequestBody body(final PutObjectRequest request, final File file, final long start,
                                    final long length, final long total) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/octet-stream");
            }

            @Override
            public long contentLength() {
                return length;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                byte[] buffer = new byte[8192];
                try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                    in.seek(start);
                    for (long sent = 0; sent < length; ) {
                        int read = in.read(buffer, 0, (int) Math.min(buffer.length, length - sent));
                        if (read < 0) throw new IOException("file shrank: " + file);
                        sink.write(buffer, 0, read);
                        sent += read;
                        request.getListener().onProgress(request, start + sent, total);
                    }
                }
            }
        };
    }
}
