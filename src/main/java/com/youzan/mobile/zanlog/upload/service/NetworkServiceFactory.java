/*
 * Builds Retrofit service proxies that parse JSON with Gson and return RxJava Observables. All of
 * them are built on one static OkHttpClient. The plain create uses that client as it is. The
 * progress variant derives a child client whose network interceptor swaps each response body for a
 * ProgressResponseBody. That body wraps the network source in a ProgressSource, which counts bytes
 * as the caller reads them. Each count is posted to the main thread, where the weakly held
 * listener gets the running total, the content length and a done flag. Call setHttpClient before
 * create for the new client to take effect.
 */
package com.youzan.mobile.zanlog.upload.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.youzan.mobile.zanlog.upload.ProgressListener;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkServiceFactory {

    /**
     * Retrofit keeps the client reference it was given at build time. Replacing this field later
     * therefore does not change services that were already created.
     */
    private static OkHttpClient httpClient = new OkHttpClient();

    /** The client every service is built on (e.g. with interceptors or timeouts). */
    public static void setHttpClient(OkHttpClient client) {
        httpClient = client;
    }

    /**
     * 创建基础的 Service
     *
     * @param context 上下文
     * @param clz     Service 的作用域
     * @param baseUrl 作用域对应的 baseUrl
     * @param <T>     Service 的范型
     * @return Service
     */
    public static <T> T create(final Context context, final Class<T> clz, final String baseUrl) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(httpClient)
                .build();
        return retrofit.create(clz);
    }

    /**
     * 创建有响应读取进度回调的 Service
     *
     * @param context  上下文
     * @param clz      Service 的作用域
     * @param baseUrl  作用域对应的 baseUrl
     * @param listener 响应读取进度回调
     * @param <T>      Service 的范型
     * @return Service
     */
    public static <T> T create(final Context context, final Class<T> clz, final String baseUrl, final ProgressListener listener) {
        // The child shares the base client's settings, but only the child gets the progress
        // interceptor. Services from the plain create report no progress.
        OkHttpClient client = httpClient.newBuilder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // The body is wrapped, not read here. Progress is reported only as the
                        // caller later consumes the response.
                        Response response = chain.proceed(chain.request());
                        return response.newBuilder()
                                .body(new ProgressResponseBody(response.body(), listener))
                                .build();
                    }
                })
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(client)
                .build();
        return retrofit.create(clz);
    }

    static class ProgressResponseBody extends ResponseBody {

        final ResponseBody responseBody;
        /**
         * The source is created on the first source() call and then reused. All readers therefore
         * share one ProgressSource and one running total.
         */
        private BufferedSource bufferedSource;
        /**
         * The listener is held weakly, so the download does not keep it reachable. Once it has
         * been collected, reads go on without any callbacks.
         */
        final WeakReference<ProgressListener> listenerRef;
        Handler handler;

        ProgressResponseBody(ResponseBody responseBody, ProgressListener listenerRef) {
            // Callbacks are posted to the main looper. The listener runs on the main thread
            // whatever thread reads the body.
            this.handler = new Handler(Looper.getMainLooper());
            this.responseBody = responseBody;
            this.listenerRef = new WeakReference<>(listenerRef);
        }

        @Override
        public long contentLength() {
            return this.responseBody.contentLength();
        }

        @Override
        public MediaType contentType() {
            return this.responseBody.contentType();
        }

        @Override
        public BufferedSource source() {
            if (this.bufferedSource == null) {
                this.bufferedSource = Okio.buffer(this.wrapSource(this.responseBody.source()));
            }
            return this.bufferedSource;
        }

        private Source wrapSource(final Source source) {
            return new ProgressSource(source);
        }

        class ProgressSource extends ForwardingSource {

            /**
             * Running count of the bytes read so far. For example, reads returning 8192, 4000 and
             * then -1 give totals of 8192, 12192 and 12192.
             */
            long totalBytes = 0;

            ProgressSource(Source delegate) {
                super(delegate);
            }

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // A return of -1 means end of stream and must add nothing to the total.
                this.totalBytes += bytesRead != -1 ? bytesRead : 0;
                ProgressListener listener = ProgressResponseBody.this.listenerRef.get();
                if (listener != null) {
                    // A callback is posted for every read, including the final -1 read, which is
                    // the one that reports done.
                    ProgressResponseBody.this.handler.post(new ProgressNotifier(listener, bytesRead));
                }
                return bytesRead;
            }

            class ProgressNotifier implements Runnable {

                final ProgressListener listener;
                final long bytesRead;
                final long totalBytes;

                ProgressNotifier(final ProgressListener listener, final long bytesRead) {
                    this.listener = listener;
                    this.bytesRead = bytesRead;
                    // The total is copied now. Later reads on the reading thread would otherwise
                    // change what the posted callback reports.
                    this.totalBytes = ProgressSource.this.totalBytes;
                }

                @Override
                public void run() {
                    // contentLength can be -1 when the length is unknown. The done flag is true
                    // only for the end-of-stream read.
                    this.listener.update(this.totalBytes, ProgressResponseBody.this.responseBody.contentLength(), this.bytesRead == -1);
                }
            }
        }

    }

}
