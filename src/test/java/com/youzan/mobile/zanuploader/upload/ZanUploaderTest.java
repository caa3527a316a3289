package com.youzan.mobile.zanuploader.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.cos.common.COSEndPoint;
import com.youzan.mobile.biz.wsc.ui.video.tencent.VideoToken;
import com.youzan.mobile.remote.ZanRemote;
import com.youzan.mobile.zanuploader.http.UploadErrorException;
import com.youzan.mobile.zanuploader.http.response.QiNiuUploadResponse;
import com.youzan.mobile.zanuploader.tencent.TXUploadListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class ZanUploaderTest {
    /** One local server for all uploader tests: QiniuUploader keeps the first bound client's API. */
    static final MockWebServer server = new MockWebServer();
    /**
     * Every request as method, path, newline and body. It is shared by all tests and cleared in
     * setUp, and it is copy-on-write because the server thread appends while the test reads.
     */
    static final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Keeps the path and query but replaces scheme, host and port, so a call to any host the
     * uploader builds reaches the local server.
     */
    static final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
        Request request = chain.request();
        HttpUrl local = request.url().newBuilder().scheme("http").host("127.0.0.1").port(server.getPort()).build();
        return chain.proceed(request.newBuilder().url(local).build());
    }).build();
    /**
     * Lets startServer bind the one static server only on its first call; later tests reuse it.
     */
    private static boolean started;

    /**
     * Per-test log of UploadListener and TXUploadListener calls, in arrival order.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Application app;
    private ZanUploader uploader;

    private final UploadListener listener = new UploadListener() {
        @Override
        public void onAllComplete(ArrayList<QiNiuUploadResponse> results) {
            events.add("all " + results.size());
        }

        @Override
        public void onErrorResult(int errorCode) {
            events.add("error " + errorCode);
        }

        @Override
        public void onProgress(long uploadedBytes, long totalBytes) {
            events.add("progress " + uploadedBytes + "/" + totalBytes);
        }

        @Override
        public void onSingleSuccessResult(QiNiuUploadResponse response) {
            // Records the key from the server's answer and the response code; the tests expect
            // code 1 on success.
            events.add("single " + response.response.key + " " + response.code);
        }
    };

    private final TXUploadListener txListener = new TXUploadListener() {
        @Override
        public void onErrorResult(int errorCode, String msg) {
            events.add("txError " + errorCode + " " + msg);
        }

        @Override
        public void onComplete(String uploadResponseList) {
            events.add("txComplete " + uploadResponseList);
        }

        @Override
        public void onProgress(long uploadBytes, long totalBytes) {
            events.add("txProgress " + uploadBytes + "/" + totalBytes);
        }

        @Override
        public void onRelease(long id) {
            events.add("txRelease " + id);
        }
    };

    /**
     * Because the method is synchronized and checks the flag, the first call binds the server and
     * every later call returns at once.
     */
    static synchronized void startServer() throws Exception {
        if (started) return;
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                String body = new String(request.getBody().readByteArray(), StandardCharsets.ISO_8859_1);
                requests.add(request.getMethod() + " " + request.getPath() + "\n" + body);
                HttpUrl url = request.getRequestUrl();
                if (request.getPath().startsWith("/gw/oauthentry/youzan.upload.qiniu.token")) {
                    // The token body holds "tok-" plus the bucket query value, so a test can tell
                    // from the multipart upload which bucket was asked for.
                    return "refused".equals(url.queryParameter("access_token"))
                            ? new MockResponse().setBody("{\"error_response\":{\"code\":40010}}")
                            : new MockResponse().setBody("{\"response\":{\"uploadToken\":\"tok-" + url.queryParameter("bucket") + "\"}}");
                }
                if (request.getPath().equals("/")) {
                    // A body containing slow-token holds the answer for 1.5 s, long enough for the
                    // cancel test to act while uploads are still in flight.
                    if (body.contains("slow-token")) Thread.sleep(1500);
                    // requests.size() already counts this request, so keys differ from post to
                    // post; for example, the third request logged gets key k3.
                    return new MockResponse().setBody("{\"response\":{\"key\":\"k" + requests.size() + "\",\"hash\":\"h\"}}");
                }
                if (request.getPath().contains("youzan.material.video/1.0.0/")) {
                    return new MockResponse().setBody("{\"mediaId\":9}");
                }
                // Any PUT not matched above succeeds, such as the video file upload; every other
                // unmatched request is a 404.
                return new MockResponse().setResponseCode(request.getMethod().equals("PUT") ? 200 : 404);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        started = true;
    }

    @Before
    public void setUp() throws Exception {
        startServer();
        requests.clear();
        app = RuntimeEnvironment.getApplication();
        ZanUploadConfig config = new ZanUploadConfig.Builder().build();
        config.appStorageDir = new File(app.getCacheDir(), "uploader").getPath();
        // The noisy PNGs are meant to sit above this threshold and the short text files below it.
        config.compressHoldSize = 1024;
        uploader = ZanUploader.getUploader(config).bindClient(client);
    }

    /**
     * Polls the condition every 10 ms for up to ten seconds, idling the main looper so callbacks
     * posted there can fire. It fails with "timed out" once the deadline passes.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private String file(String name, String text) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file.getPath();
    }

    /** A size x size PNG of random pixels, large enough on disk to be compressed before upload. */
    private String noisyPng(String name, int size, long seed) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Random random = new Random(seed);
        // The seeded Random makes the pixels, and so the PNG, the same on every run; random pixels
        // keep PNG from shrinking the image much.
        for (int x = 0; x < size; x++) for (int y = 0; y < size; y++) bitmap.setPixel(x, y, Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
        File png = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png.getPath();
    }

    private List<String> uploads() {
        List<String> found = new ArrayList<>();
        // File posts go to path "/", so this prefix counts real file uploads and skips token and
        // video requests.
        for (String request : requests) if (request.startsWith("POST /\n")) found.add(request);
        return found;
    }

    @Test
    public void uploadFetchesATokenAndPostsTheFileAsMultipart() throws Exception {
        List<UploadProgressEvent> progress = new CopyOnWriteArrayList<>();
        // Subscribes before the upload so no progress event is missed; the last event should
        // report the 5-byte size.
        uploader.getProgressObservable().subscribe(progress::add);
        UploadJob job = new UploadJob.Builder().accessToken("at").addUploadFiles(file("a.txt", "hello")).build();
        uploader.upload(job, listener);
        await(() -> events.stream().anyMatch(e -> e.startsWith("all ")));

        // Given only an access token, the uploader must first fetch a token for the bucket
        // app_public, and that must be the first request.
        assertTrue(requests.get(0), requests.get(0).startsWith("GET /gw/oauthentry/youzan.upload.qiniu.token/1.0.0/get?access_token=at&bucket=app_public"));
        String upload = uploads().get(0);
        assertTrue(upload, upload.contains("name=\"token\"") && upload.contains("tok-app_public")
                && upload.contains("filename=\"a.txt\"") && upload.contains("hello"));
        // The last three events must come in this order: full progress for "hello" (5 of 5 bytes),
        // the single result, then "all" with one result.
        assertEquals("progress 5/5", events.get(events.size() - 3));
        assertTrue(events.get(events.size() - 2), events.get(events.size() - 2).matches("single k\\d+ 1"));
        assertEquals("all 1", events.get(events.size() - 1));
        assertEquals(5, progress.get(progress.size() - 1).getFileSize());
        // A finished job leaves the uploading registry.
        assertTrue(uploader.getUploadingJobs().isEmpty());
    }

    @Test
    public void largeImagesAreCompressedAndRepeatedUploadsComeFromTheDiskCache() throws Exception {
        // cacheSignal turns on the disk cache for this job, and qiniuToken supplies the upload
        // token directly.
        UploadJob job = new UploadJob.Builder().qiniuToken("t").cacheSignal("sig").addUploadFiles(noisyPng("big.png", 120, 1)).build();

        String key = uploader.syncUpload(job).get(0).response.key;
        String upload = uploads().get(0);
        // The posted body must carry JPEG start bytes and not the PNG signature, which shows the
        // image was recompressed before upload.
        assertTrue(upload.contains("\u00ff\u00d8\u00ff") && !upload.contains("\u0089PNG"));

        // The copy built by newBuilder must hit the cache: same key, and still only one post.
        List<QiNiuUploadResponse> again = uploader.syncUpload(job.newBuilder().build());
        assertEquals(key, again.get(0).response.key);
        assertEquals(1, uploads().size());
    }

    @Test
    public void observableAndBlockingFormsGiveTheResults() throws Exception {
        UploadJob job = new UploadJob.Builder().qiniuToken("t").addUploadFiles(file("b.txt", "b1"), file("c.txt", "c22")).build();
        // Schedulers.immediate() for both subscribing and observing runs the whole chain on the
        // calling thread, so toBlocking finishes without idling the looper.
        List<QiNiuUploadResponse> viaRx = uploader.uploadAsObservable(job, Schedulers.immediate(), Schedulers.immediate())
                .toList().toBlocking().single();
        assertEquals(2, viaRx.size());
        // Results come back in the order the files were added.
        assertEquals("b.txt", new File(viaRx.get(0).uploadFile.getUploadFilePath()).getName());

        UploadJob second = new UploadJob.Builder().qiniuToken("t").noCompress().addUploadFiles(file("d.txt", "d")).build();
        List<QiNiuUploadResponse> blocking = uploader.syncUpload(second);
        assertEquals(1, blocking.get(0).code);
        // Without a cache signal nothing comes from the disk cache: both forms post the files again.
        uploader.uploadAsObservable(job, Schedulers.immediate(), Schedulers.immediate()).toBlocking().last();
        uploader.syncUpload(second);
        // Posts counted: 2 from the first Rx run, 1 from the blocking call, then 2 and 1 again,
        // for 6 in all.
        assertEquals(6, uploads().size());
    }

    @Test
    public void anObservableWithoutASubscribeSchedulerStillCompressesTheImage() throws Exception {
        UploadJob job = new UploadJob.Builder().qiniuToken("t").addUploadFiles(noisyPng("noscheduler.png", 60, 2)).build();

        // A null subscribe scheduler must not skip compression: the post still carries JPEG bytes.
        uploader.uploadAsObservable(job, null, Schedulers.immediate()).toBlocking().single();
        assertTrue(uploads().get(0).contains("\u00ff\u00d8\u00ff"));
    }

    @Test
    public void aRefusedTokenFailsTheBlockingUploadWithItsCode() {
        // The file is never created, yet the expected code is -1010, the refused-token code,
        // rather than the -1020 that a missing file gets.
        UploadJob job = new UploadJob.Builder().accessToken("refused").noCompress().addUploadFiles(app.getCacheDir() + "/i.txt").build();
        // The blocking form reports failure by throwing UploadErrorException, which carries the
        // same code the listener would get.
        assertEquals(-1010, assertThrows(UploadErrorException.class, () -> uploader.syncUpload(job)).getCode());
    }

    @Test
    public void theServiceReportsThroughLocalBroadcasts() throws Exception {
        List<String> statuses = new CopyOnWriteArrayList<>();
        // Listens for the uploader's local broadcasts and records each status with its error_code
        // extra, which is 0 when absent.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getStringExtra("status") + " " + intent.getIntExtra("error_code", 0));
            }
        }, new IntentFilter(ZanUploader.getBroadcastAction()));
        UploadJob job = new UploadJob.Builder().qiniuToken("t").tag("tag").addUploadFiles(file("e.txt", "e")).build();
        // The shadow application records the service start instead of running QiniuUploadService.
        uploader.serviceUpload(app, job);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(QiniuUploadService.class.getName(), intent.getComponent().getClassName());

        // The service is built and onHandleIntent is called by hand, because the started service
        // is only recorded, not run.
        QiniuUploadService service = Robolectric.buildService(QiniuUploadService.class, intent).create().get();
        service.onHandleIntent(intent);
        // Handling the intent makes this job the uploader's current service job.
        assertEquals(job.getUploadJobId(), uploader.getServiceUploadJob().getUploadJobId());
        // A second call, with an intent that carries no extras.
        service.onHandleIntent(new Intent());
        await(() -> statuses.contains("onAllComplete 0"));

        // The whole broadcast sequence is fixed: progress, one error -1015, the single completion,
        // then all complete.
        assertEquals(List.of("progress 0", "error -1015", "singleComplete 0", "onAllComplete 0"), statuses);
    }

    @Test
    public void cancelledUploadsLeaveTheRegistryAndReportNothing() throws Exception {
        // Starts from an empty registry, so the sizes below count only these two jobs.
        uploader.cancelAllUpload();
        // slow-token makes the server hold each post for 1.5 s, so both jobs are still running
        // when they are cancelled.
        UploadJob slow = new UploadJob.Builder().qiniuToken("slow-token").addUploadFiles(file("f.txt", "f")).build();
        UploadJob other = new UploadJob.Builder().qiniuToken("slow-token").addUploadFiles(file("g.txt", "g")).build();
        uploader.upload(slow, listener);
        uploader.upload(other, listener);
        assertEquals(2, uploader.getUploadingJobs().size());
        // The registry lists jobs in the order upload was called.
        assertSame(other, uploader.getUploadingJobs().get(1));

        // Cancelling one job removes only that job.
        uploader.cancelUpload(slow);
        assertEquals(List.of(other), uploader.getUploadingJobs());
        uploader.cancelAllUpload();
        assertTrue(uploader.getUploadingJobs().isEmpty());
        // Waits past the server's 1.5 s delay and then flushes the looper, so any result from a
        // cancelled job would have arrived by now.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelled jobs must deliver no single or all result; the event list is printed if one
        // does.
        assertTrue(events.toString(), events.stream().noneMatch(e -> e.startsWith("all") || e.startsWith("single")));
    }

    @Test
    public void failuresReachTheListenerAsErrorCodes() throws Exception {
        uploader.upload(new UploadJob.Builder().accessToken("refused").addUploadFiles(file("h.txt", "h")).build(), listener);
        // Waiting between the two uploads keeps their errors in a known order.
        await(() -> !events.isEmpty());
        uploader.upload(new UploadJob.Builder().qiniuToken("t").addUploadFiles(app.getCacheDir() + "/missing.jpg").build(), listener);
        await(() -> events.size() == 2);

        // The refused token gives -1010 and the missing file gives -1020.
        assertEquals(List.of("error -1010", "error -1020"), events);
    }

    @Test
    public void aVideoGoesToTencentCosWithTheTokenOfTheJob() throws Exception {
        // Points the COS_SH endpoint at the local server. The field is static, so the change
        // outlives this test.
        COSEndPoint.COS_SH.address = "http://127.0.0.1:" + server.getPort();
        // noCache and noCreateVideo limit the run to the file PUT. The path of that PUT is built
        // from app1, bucket1 and the token's /v/clip.mp4.
        UploadJob job = new UploadJob.Builder().addUploadFiles(file("clip.mp4", "video-bytes")).appId("app1")
                .setContext(app).noCache().noCreateVideo()
                .withVideoToken(new VideoToken("/v/clip.mp4", "sig", "http://cos.example/files/v2/app1/bucket1")).build();
        uploader.uploadVideoFile(job, txListener);
        await(() -> events.stream().anyMatch(e -> e.startsWith("txError")));

        // Exactly one request: the file body, PUT to the app, bucket and remote path.
        assertEquals(List.of("PUT /app1/bucket1/v/clip.mp4\nvideo-bytes"), requests);
        // without creating the video the chain ends in its error -1 after the completion
        assertEquals(List.of("txProgress 11/11", "txComplete " + COSEndPoint.COS_SH.address + "/app1/bucket1/v/clip.mp4",
                "txError -1 -1"), events);

        // Asked to create it (the default), the uploaded video is created and published.
        events.clear();
        // ZanRemote is given the rewriting client as well, so the create-video call also reaches
        // the local server.
        ZanRemote.setHttpClientBuilder(client.newBuilder());
        // Same file and video token, this time with an access token and video creation left on.
        uploader.uploadVideoFile(new UploadJob.Builder().accessToken("at").addUploadFiles(job.getUploadFiles().get(0).getUploadFilePath())
                .appId("app1").setContext(app).noCache().withVideoToken(job.getVideoToken()).build(), txListener);
        await(() -> events.stream().anyMatch(e -> e.startsWith("txRelease") || e.startsWith("txError")));
        // The release event must come last and carry mediaId 9 from the server's video answer.
        assertEquals("txRelease 9", events.get(events.size() - 1));
    }
}
