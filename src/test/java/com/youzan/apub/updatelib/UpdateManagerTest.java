/*
 * Tests the app-update library against a local MockWebServer. The server's dispatcher answers each
 * request by path prefix from the mutable replies map and records every request. SignUrlCreator is
 * pointed at that server, so signed API calls from init, checks, reports and version lookups all
 * land there. Listener callbacks append short strings to events, and tests wait either with await,
 * which keeps idling the main looper, or with drainWorker for the update worker. Listeners are
 * registered under TAG, and tearDown unregisters them.
 */
package com.youzan.apub.updatelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.youzan.apub.updatelib.http.ApiUtil;
import com.youzan.apub.updatelib.http.SignUrlCreator;
import com.youzan.apub.updatelib.model.VersionInfo;
import com.youzan.apub.updatelib.updater.UpdateDownloadActivity;
import com.youzan.apub.updatelib.util.FileUtils;
import com.youzan.apub.updatelib.util.MD5Util;
import com.youzan.apub.updatelib.util.VersionFileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    /**
     * None of the three API paths is a prefix of another, so the dispatcher's prefix match picks
     * at most one reply, whatever order the map is iterated in.
     */
    private static final String CHECK = "/api/entry/youzan.hotfix.versioninfo/1.0.0/get";
    private static final String REPORT = "/api/entry/youzan.hotfix.versioninfo/1.0.0/report";
    private static final String CURRENT = "/api/entry/youzan.hotfix.currentversion/1.0.0/get";
    /**
     * A new-version reply for package 5, version 2.0.0, with update_type 1, which the default
     * check treats as forced.
     */
    private static final String NEW_VERSION = "{\"response\":{\"data\":{\"package_id\":5,\"version\":\"2.0.0\","
            + "\"file_url\":\"http://127.0.0.1/app.apk\",\"description\":\"fixes\",\"update_type\":1}}}";
    private static final String TAG = "UpdateManagerTest";

    private final MockWebServer server = new MockWebServer();
    /**
     * Concurrent collections are used because the dispatcher runs on the server's threads and
     * callbacks may arrive off the test thread, while the test thread reads and edits the same
     * collections.
     */
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Application app;

    /**
     * Each callback is reduced to a string, so a test can compare the whole sequence of callbacks
     * in one assertion.
     */
    private final UpdateListener listener = new UpdateListener() {
        @Override
        public void noUpdate() {
            events.add("noUpdate");
        }

        @Override
        public void hasNewVersion(int packageId, String description, String fileUrl, String version, int updateType) {
            events.add("new " + packageId + " " + description + " " + version + " " + updateType);
        }

        @Override
        public void hasNewVersionForPage(int packageId, String description, String fileUrl, String version, int updateType, String pageName) {
            events.add("page " + pageName + " " + description);
        }

        @Override
        public void onError(Throwable throwable) {
            events.add("error");
        }
    };

    private final DownListener downListener = new DownListener() {
        @Override
        public void onError(Throwable throwable) {
            events.add("downError");
        }

        @Override
        public void progress(long current, long total) {
            events.add("progress " + current + "/" + total);
        }

        @Override
        public void succeed(File file) {
            events.add("succeed " + file.getAbsolutePath());
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                for (Map.Entry<String, String> reply : replies.entrySet()) {
                    if (request.getPath().startsWith(reply.getKey())) {
                        return new MockResponse().setBody(reply.getValue());
                    }
                }
                // A request matching no registered prefix gets a 404, which the check test uses to
                // produce an error.
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // These are static fields, so every test sets them again after its own server starts;
        // signed URLs then go to this server over plain HTTP.
        SignUrlCreator.scheme = "http";
        SignUrlCreator.authority = "127.0.0.1:" + server.getPort();
    }

    @After
    public void tearDown() throws Exception {
        // UpdateEventCenter is a singleton, so removing the tag keeps this test's listeners from
        // receiving later tests' events.
        UpdateEventCenter.get().cancelRegisterByTag(app, TAG);
        server.shutdown();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 10 seconds; each round idles the main looper so posted callbacks run,
        // then sleeps so background threads can progress.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Waits until the update worker has run everything queued so far. */
    private static void drainWorker() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        Scheduler.get().runWoker(latch::countDown);
        await(() -> latch.getCount() == 0);
    }

    private void init() throws InterruptedException {
        // init queues its work on the update worker, so the worker is drained before tests read
        // shared state or recorded requests.
        UpdateManager.get().init(app, "apub-key", "app-id", "secret");
        drainWorker();
    }

    private List<RecordedRequest> requestsTo(String path) {
        List<RecordedRequest> found = new ArrayList<>();
        for (RecordedRequest request : requests) {
            if (request.getPath().startsWith(path)) found.add(request);
        }
        return found;
    }

    @Test
    public void initRecordsTheAppAndReportsAFinishedInstall() throws Exception {
        // A stored pre-install record for package 7 makes init report that install as finished.
        app.getSharedPreferences("com_youzan_update_report", 0).edit()
                .putString("key_preInstallVersion_1", "1.7.0").putInt("key_preInstallPackageId_1", 7).commit();
        replies.put(REPORT, "{\"response\":{\"data\":true}}");
        init();

        UpdateShare share = UpdateManagerWorker.get().getShare();
        assertEquals("1.7.0", share.getVersion());
        assertEquals(app.getPackageName(), share.getApplicationId());
        assertEquals("35", share.getConditions().get("systemVersion"));
        String body = requestsTo(REPORT).get(0).getBody().readUtf8();
        // The report body is form-encoded: package 7 with status 1, and a JSON message with code 1
        // compared in encoded form because the body is not decoded here.
        assertTrue(body, body.contains("package_id=7") && body.contains("package_report_status=1"));
        assertTrue(body, body.contains("message=" + URLEncoder.encode("{\"code\":1,\"msg\":\"更新成功\"}", "UTF-8")));
        // After reporting, the stored package id reads 0 rather than the default -1, so it was
        // overwritten rather than removed.
        assertEquals(0, app.getSharedPreferences("com_youzan_update_report", 0).getInt("key_preInstallPackageId_1", -1));
    }

    @Test
    public void checkSendsASignedRequestAndTellsTheListener() throws Exception {
        replies.put(CHECK, NEW_VERSION);
        init();
        UpdateEventCenter.get().registerCheckResult(app, listener, TAG);
        // checkByCusUi only notifies the registered listener, which records package 5, the
        // description, version 2.0.0 and update type 1.
        UpdateManager.get().checkByCusUi();
        await(() -> !events.isEmpty());

        assertEquals("new 5 fixes 2.0.0 1", events.get(0));
        HttpUrl url = requestsTo(CHECK).get(0).getRequestUrl();
        assertEquals("apub-key", url.queryParameter("app_key"));
        assertEquals("app-id", url.queryParameter("app_id"));
        // The request carries app_key and app_id as query parameters plus a sign, whose value the
        // last test recomputes.
        assertNotNull(url.queryParameter("sign"));

        events.clear();
        // With the reply removed, the check gets a 404 and the listener's onError is called.
        replies.remove(CHECK);
        UpdateManager.get().checkByCusUi();
        await(() -> !events.isEmpty());
        assertEquals("error", events.get(0));
    }

    @Test
    public void eventCenterDeliversToRegisteredTagsOnly() {
        UpdateEventCenter center = UpdateEventCenter.get();
        center.registerCheckResult(app, listener, TAG);
        center.sendCheckResultForNoVersion(app);
        // Idled before the cancel so the first result is delivered while the tag is still
        // registered; the send after cancelling reaches no listener.
        shadowOf(Looper.getMainLooper()).idle();
        center.cancelRegisterByTag(app, TAG);
        center.sendCheckResultForNoVersion(app);
        // A new download registration under the same tag receives the progress and the error,
        // which gives exactly three events in order.
        center.registerDownEvent(app, downListener, TAG);
        center.sendDownloadProgress(app, 3, 10);
        center.sendDownloadException(app, new Exception("x"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("noUpdate", "progress 3/10", "downError"), events);
    }

    @Test
    public void downloadsTheApkAndInstallsItThroughTheFileProvider() throws Exception {
        replies.put("/app.apk", "APK-BYTES");
        init();
        UpdateEventCenter.get().registerDownEvent(app, downListener, TAG);
        // The 9-byte body "APK-BYTES" ends with a progress of 9/9 and a succeed event carrying the
        // saved file's path.
        UpdateEventCenter.get().sendSureDownEvent(app, 5, "2.0.0", server.url("/app.apk").toString());
        await(() -> events.stream().anyMatch(e -> e.startsWith("succeed ")));

        assertTrue(events.contains("progress 9/9"));
        // substring(8) strips the "succeed " prefix, leaving the absolute path.
        String path = events.stream().filter(e -> e.startsWith("succeed ")).findFirst().get().substring(8);
        assertEquals("APK-BYTES", new String(Files.readAllBytes(new File(path).toPath())));

        // Installing opens the file through a content URI from the app's FileProvider, typed as a
        // package archive, with read permission granted to the activity that handles it.
        UpdateEventCenter.get().sendSureInstallEvent(app, 5, "2.0.0", path);
        AtomicReference<Intent> started = new AtomicReference<>();
        await(() -> {
            started.set(shadowOf(app).getNextStartedActivity());
            return started.get() != null;
        });
        Intent install = started.get();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.youzan.i18n.shop.provider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aCancelIsReportedOnce() throws Exception {
        replies.put(REPORT, "{\"response\":{\"data\":true}}");
        init();
        // The same cancel is sent twice, and each round idles and drains so its report request, if
        // any, is made before the next round.
        for (int i = 0; i < 2; i++) {
            UpdateEventCenter.get().sendCancelUpdateEvent(app, 9);
            shadowOf(Looper.getMainLooper()).idle();
            drainWorker();
        }

        List<String> bodies = new ArrayList<>();
        for (RecordedRequest request : requestsTo(REPORT)) bodies.add(request.getBody().readUtf8());
        // Only bodies for package 9 are kept, which leaves aside any report made during init; a
        // single body left means the repeated cancel was not reported again, and its decoded
        // message has code 2.
        bodies.removeIf(body -> !body.contains("package_id=9"));
        assertEquals(1, bodies.size());
        assertTrue(bodies.get(0), URLDecoder.decode(bodies.get(0), "UTF-8").contains("\"code\":2"));
    }

    @Test
    public void currentVersionComesBackThroughTheCallback() throws Exception {
        replies.put(CURRENT, "{\"response\":{\"data\":{\"package_id\":3,\"version\":\"1.7.0\"}}}");
        init();
        AtomicReference<VersionInfo> info = new AtomicReference<>();
        // The callback stores the info, and await polls until it is set.
        UpdateManager.get().getCurrentVersion(info::set);
        await(() -> info.get() != null);

        assertEquals("1.7.0", info.get().getVersion());
        assertEquals(3, info.get().getPackageId());
    }

    @Test
    public void aControlledPageGetsItsUpdateWhenItOpens() throws Exception {
        // control 1 with an upgrade_control entry turns the check into a per-page notice: the
        // check itself gives noUpdate, and the entry's description arrives only when a page with
        // the name "Activity" opens.
        replies.put(CHECK, "{\"response\":{\"data\":{\"package_id\":6,\"version\":\"2.1.0\",\"control\":1,"
                + "\"params\":{\"upgrade_control\":[{\"page_name\":\"Activity\",\"description\":\"page fix\",\"update_type\":2}]}}}}");
        init();
        UpdateEventCenter.get().registerCheckResult(app, listener, TAG);
        UpdateManager.get().checkByCusUi();
        await(() -> !events.isEmpty());
        // Creating a plain Activity, whose simple class name is "Activity", triggers the page
        // notice as the second event.
        Robolectric.buildActivity(Activity.class).create();
        await(() -> events.size() == 2);

        assertEquals(List.of("noUpdate", "page Activity page fix"), events);
    }

    @Test
    public void initStoresTheConfigAndTheDelayHoldsNoticesBack() throws Exception {
        UpdateCustomConfig config = UpdateCustomConfig.get();
        try {
            // The arguments after the secret are channel "beta", silent update on, the
            // notification icon, and a delay of 86,400,000 ms, which is 24 hours.
            UpdateManager.get().init(app, "apub-key", "app-id", "secret", "beta", true,
                    android.R.drawable.sym_def_app_icon, 86_400_000L);
            drainWorker();
            assertTrue(config.isSilentUpdateSupport(app));
            assertEquals(android.R.drawable.sym_def_app_icon, config.getAppNotificationIronRes());
            assertEquals(86_400_000L, config.getDelayNotifyUpdateTime(app));
            // setMultiLanguageData returns the config, so the parsed cancel label can be read in
            // the same chain.
            assertEquals("Later", config.setMultiLanguageData("{\"cancel\":\"Later\"}").getMultiLanguageData().cancel);

            UpdateEventCenter.get().registerCheckResult(app, listener, TAG);
            // The plain send is delivered, but the send with the extra true argument is held back
            // under the stored delay, so only one event is recorded.
            UpdateEventCenter.get().sendCheckResultForNewVersion(app, 1, "d", "u", "2", 0);
            UpdateEventCenter.get().sendCheckResultForNewVersion(app, 1, "d", "u", "2", 0, true);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of("new 1 d 2 0"), events);
        } finally {
            // UpdateCustomConfig is a singleton that stores these values per app, so they are
            // reset even when an assertion fails, keeping the delay and silent mode out of later
            // tests.
            config.setDelayNotifyUpdateTime(app, 0).setSupportSilentUpdate(app, false)
                    .setMultiLanguageData("{}");
        }
    }

    @Test
    public void theDefaultCheckOpensTheUpdateScreen() throws Exception {
        replies.put(CHECK, NEW_VERSION);
        init();
        // checkByDefault starts UpdateDownloadActivity itself, passing the file URL and, for
        // update_type 1, extra_force true.
        UpdateManager.get().checkByDefault();
        AtomicReference<Intent> started = new AtomicReference<>();
        await(() -> {
            started.set(shadowOf(app).getNextStartedActivity());
            return started.get() != null;
        });

        Intent intent = started.get();
        assertEquals(UpdateDownloadActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://127.0.0.1/app.apk", intent.getStringExtra("extra_url"));
        assertTrue(intent.getBooleanExtra("extra_force", false));
        Activity screen = Robolectric.buildActivity(UpdateDownloadActivity.class, intent).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        // forced: no cancel button, only the message and progress views and the update button
        assertEquals(3, ((ViewGroup) content.getChildAt(0)).getChildCount());
    }

    @Test
    public void aValueWithAnAmpersandIsSentWhole() {
        ApiUtil.init("app-id", "secret");
        HashMap<String, Object> params = new HashMap<>();
        params.put("channel", "a&b=c");
        // The value holds & and =, which would split into separate parameters if sent unencoded;
        // reading back "a&b=c" shows it was encoded as one value.
        HttpUrl url = HttpUrl.parse(SignUrlCreator.get("youzan.hotfix.versioninfo", "get", params));
        assertEquals("a&b=c", url.queryParameter("channel"));
    }

    @Test
    public void signedUrlsAndVersionFiles() throws Exception {
        ApiUtil.init("app-id", "secret");
        HashMap<String, Object> params = new HashMap<>();
        params.put("app_key", "k");
        HttpUrl url = HttpUrl.parse(SignUrlCreator.get("youzan.hotfix.versioninfo", "get", params));
        // The path has the form /api/entry/<api>/1.0.0/<method>.
        assertEquals("/api/entry/youzan.hotfix.versioninfo/1.0.0/get", url.encodedPath());
        List<String> names = new ArrayList<>(url.queryParameterNames());
        names.remove("sign");
        Collections.sort(names);
        // The sign is the MD5 of the secret, then each other parameter's name followed by its
        // value in sorted name order, then the secret again; with app_key=k alone that would be
        // "secretapp_keyksecret".
        StringBuilder plain = new StringBuilder("secret");
        for (String name : names) plain.append(name).append(url.queryParameter(name));
        plain.append("secret");
        assertEquals(MD5Util.getMD5(plain.toString().getBytes("UTF-8")), url.queryParameter("sign"));

        assertNull(VersionFileUtils.checkFileDownloaded(app, "http://x/a.apk", "3.0"));
        // A downloaded file is looked up in its version's directory under the MD5 of its URL plus
        // ".apk"; before the file exists, the lookup gives null.
        File apk = new File(VersionFileUtils.createVersionDir(app, "3.0"), MD5Util.getMD5("http://x/a.apk".getBytes()) + ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(1);
        }
        assertEquals(apk, VersionFileUtils.checkFileDownloaded(app, "http://x/a.apk", "3.0"));
        // deleteDir removes the version directory together with the file inside it.
        FileUtils.deleteDir(VersionFileUtils.getVersionDir(app, "3.0"));
        assertFalse(apk.getParentFile().exists());
    }
}
