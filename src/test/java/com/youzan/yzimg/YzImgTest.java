/*
 * Robolectric tests for YzImg image loading through Fresco, against a local MockWebServer. setUp
 * turns off Fresco's native code and loads the imagepipeline library. It starts the server on
 * loopback and installs a request filter that rewrites every image URI to plain http on that
 * server before initializing the manager, so tests may name any host. Each test queues PNG
 * responses, starts a load, and polls the main looper until a listener sets a done flag. It then
 * checks the recorded request, the delivered bitmap, or the files in the disk cache.
 * ReusingBitmapFactory replaces BitmapFactory so a decode into a supplied reuse bitmap fills that
 * bitmap.
 */
package com.youzan.yzimg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.NativeCodeSetup;
import com.facebook.soloader.SoLoader;
import com.youzan.yzimg.impls.FrescoController;
import com.youzan.yzimg.impls.RequestSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = YzImgTest.ReusingBitmapFactory.class)
public class YzImgTest {

    /**
     * Robolectric's legacy BitmapFactory ignores inBitmap; Android decodes into it, and Fresco's
     * platform decoder fails on any other bitmap. This decodes as legacy does, then into inBitmap.
     */
    @Implements(BitmapFactory.class)
    public static class ReusingBitmapFactory extends ShadowBitmapFactory {
        /**
         * Decodes with the parent shadow and returns that result unchanged when decoding fails or
         * no reuse bitmap is given. Otherwise it copies the pixels into inBitmap. For example, a
         * 6x4 PNG gives 24 ints, and inBitmap is reconfigured to 6x4 with the decoded config,
         * filled and returned.
         */
        @Implementation
        protected static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opts) {
            Bitmap decoded = ShadowBitmapFactory.decodeStream(is, outPadding, opts);
            if (decoded == null || opts == null || opts.inBitmap == null) {
                return decoded;
            }
            int width = decoded.getWidth();
            int height = decoded.getHeight();
            int[] pixels = new int[width * height];
            decoded.getPixels(pixels, 0, width, 0, 0, width, height);
            opts.inBitmap.reconfigure(width, height, decoded.getConfig());
            opts.inBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return opts.inBitmap;
        }
    }

    /**
     * A new server is made for each test instance, started in setUp and shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SoLoader.setInTestMode();
        // Fresco's codecs are Android binaries: decode with the platform's; its memory chunks
        // come from stubs/native.
        NativeCodeSetup.setUseNativeCode(false);
        System.loadLibrary("imagepipeline");
        // Port 0 lets the system pick a free port, and the filter reads it back through getPort.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        // Every image host is served by the local server.
        YzImg.getManager().setRequestFilter(new RequestSupplier() {
            @Override
            public Uri filterSource(Uri uri) {
                return uri.buildUpon().scheme("http")
                        .encodedAuthority("127.0.0.1:" + server.getPort()).build();
            }
        }).initialize(app);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Writes an all-black RGB PNG of the given size. Headless mode lets ImageIO run without a
     * display. Each call queues one response, and the server hands these out in order, one per
     * request.
     */
    private void servePng(int width, int height) throws Exception {
        System.setProperty("java.awt.headless", "true");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        server.enqueue(new MockResponse().setHeader("Content-Type", "image/png")
                .setBody(new Buffer().write(out.toByteArray())));
    }

    private static class Result extends BaseListener {
        /**
         * An array so idleUntil can poll the flag through a shared reference. Failure sets only
         * the flag and leaves bitmap null.
         */
        final boolean[] done = {false};
        Bitmap bitmap;
        boolean onMain;

        @Override
        public void onFailure(Throwable throwable) {
            done[0] = true;
        }

        @Override
        public void onSuccess(Bitmap bitmap) {
            this.bitmap = bitmap;
            // Records whether the success callback ran on the main looper's thread.
            onMain = Looper.myLooper() == Looper.getMainLooper();
            done[0] = true;
        }
    }

    /**
     * Up to 200 rounds, each running queued main-looper tasks and then sleeping 25 ms, which is
     * about five seconds. A timeout returns silently and leaves the assertions to fail.
     */
    private void idleUntil(boolean[] done) throws InterruptedException {
        for (int i = 0; i < 200 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void initializeSetsUpFrescoWithTheImageDiskCache() throws Exception {
        File dir = new File(app.getCacheDir(), "pics");
        // Initializes again with a cache directory and a 1 MiB limit, after setUp has already
        // initialized the manager once.
        YzImg.getManager().setCachePath(dir.getAbsolutePath()).setMaxCacheSize(1024 * 1024).initialize(app);
        assertTrue(Fresco.hasBeenInitialized());
        servePng(3, 3);
        Result result = new Result();
        YzImg.getDownloader(app).load("https://shop.example/cached.png", result);
        idleUntil(result.done);
        // The fetched bytes land in the configured disk cache.
        for (int i = 0; i < 100 && !hasFiles(dir); i++) {
            Thread.sleep(20);
        }
        assertTrue(hasFiles(dir));
    }

    /**
     * Walks the tree recursively and is true once any regular file is found at any depth. A
     * missing directory makes listFiles return null, which counts as empty.
     */
    private static boolean hasFiles(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return false;
        for (File file : files) {
            if (file.isFile() || hasFiles(file)) return true;
        }
        return false;
    }

    @Test
    public void downloaderFetchesTheBitmapAndAnswersOnTheUiThread() throws Exception {
        servePng(6, 4);
        Result result = new Result();
        YzImg.getDownloader(app).resize(6, 4).load("https://shop.example/item.png", result);
        idleUntil(result.done);
        // Only the path is compared, because the filter has replaced the host.
        assertEquals("/item.png", server.takeRequest(1, TimeUnit.SECONDS).getPath());
        assertNotNull(result.bitmap);
        assertEquals(6, result.bitmap.getWidth());
        assertTrue(result.onMain);
    }

    @Test
    public void controllerRequestsTheCdnSizeAndKeepsTheConfiguredSize() throws Exception {
        // Two responses are queued because the controller loads the same URL twice.
        servePng(10, 8);
        servePng(10, 8);
        // Drawee submits only in a shown window; legacy graphics marks windows shown on request.
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The property is needed only while the activity is built, so clearing it keeps it from
        // affecting other tests.
        System.clearProperty("robolectric.areWindowsMarkedVisible");
        YzImgView view = new YzImgView(activity);
        activity.setContentView(view);
        YzImgConfig config = new YzImgConfig();
        config.resizeWidth = 100;
        config.resizeHeight = 80;
        config.resizeRatio = 1.5f;
        // The expected request below holds for this combination of size, ratio and scale type.
        config.imageScaleType = 6;
        FrescoController controller = new FrescoController(view, config);
        final boolean[] done = {false};
        Listener listener = new Listener() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure(Throwable throwable) {
                done[0] = true;
            }
        };
        controller.load("https://img.cdn.example/a.png", listener);
        idleUntil(done);
        // The reported width is the decoded image's 10 pixels, not the configured 100.
        assertEquals(10, listener.getImageWidth());
        done[0] = false;
        controller.load("https://img.cdn.example/a.png", listener);
        idleUntil(done);
        RecordedRequest first = server.takeRequest(1, TimeUnit.SECONDS);
        // The first request asks for w=100 and h=80, the configured size itself, although
        // resizeRatio is 1.5. It also carries the crop, format and q query parameters shown.
        assertEquals("/a.png?w=100&h=80&crop=1&format=webp&q=85", first.getPath());
        // After two loads the config still holds 100x80, so the controller does not write its
        // computed size back into the config.
        assertEquals(100, config.resizeWidth);
        assertEquals(80, config.resizeHeight);
    }
}
