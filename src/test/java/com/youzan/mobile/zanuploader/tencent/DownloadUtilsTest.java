/*
 * Tests the DownloadUtils singleton against a local MockWebServer, along with its path helpers on
 * the Robolectric file system. The download tests poll for up to ten seconds and idle the main
 * looper between checks, so listener calls posted there can run. The other tests cover name and
 * extension lookups, finding a cover image under getVideoPath(), renaming, and bitmap compression.
 */
package com.youzan.mobile.zanuploader.tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadUtilsTest {

    @Test
    public void downloadWritesTheFileAndReportsItsSteps() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A copy-on-write list, because the listener may be called from a thread other than the
        // test's.
        List<String> events = new CopyOnWriteArrayList<>();
        File dest = new File(app.getCacheDir(), "clip.mp4");
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("0123456789"));
            server.start(InetAddress.getByName("127.0.0.1"), 0);
            DownloadUtils.INSTANCE.downLoad(server.url("/clip.mp4").toString(), dest.getPath(), new DownloadUtils.DownloadListener() {
                @Override
                public void onStartDownload() {
                    events.add("start");
                }

                @Override
                public void onProgress(int progress) {
                    events.add("progress " + progress);
                }

                @Override
                public void onFinishDownload() {
                    events.add("finish");
                }

                @Override
                public void onFail(String errorInfo) {
                    events.add("fail " + errorInfo);
                }
            });
            // Ten-second deadline; the loop ends early once "finish" arrives, and the assert below
            // prints the events if it never does.
            long end = System.currentTimeMillis() + 10_000;
            while (!events.contains("finish") && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }

        // containsAll rather than equals, because the number of progress steps depends on how the
        // body is read; only the final 100 is required.
        assertTrue(events.toString(), events.containsAll(List.of("start", "progress 100", "finish")));
        // All ten body bytes must be on disk at dest once finish has been reported.
        assertEquals("0123456789", new String(Files.readAllBytes(dest.toPath())));
    }

    @Test
    public void anErrorStatusIsReportedAsAFailure() throws Exception {
        List<String> events = new CopyOnWriteArrayList<>();
        File dest = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.mp4");
        try (MockWebServer server = new MockWebServer()) {
            // A 404 that still carries a body; the test expects that body not to be written.
            server.enqueue(new MockResponse().setResponseCode(404).setBody("not found"));
            server.start(InetAddress.getByName("127.0.0.1"), 0);
            DownloadUtils.INSTANCE.downLoad(server.url("/gone.mp4").toString(), dest.getPath(), new DownloadUtils.DownloadListener() {
                @Override public void onStartDownload() { events.add("start"); }
                @Override public void onProgress(int progress) { }
                @Override public void onFinishDownload() { events.add("finish"); }
                @Override public void onFail(String errorInfo) { events.add("fail " + errorInfo); }
            });
            long end = System.currentTimeMillis() + 10_000;
            // Stops at the first event, because a failed download should report exactly one.
            while (events.isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }

        // Exactly one event: no start and no finish, only the failure, with the status in its
        // message.
        assertEquals(List.of("fail java.io.IOException: HTTP 404"), events);
        // No file may be left at dest after the failure.
        assertFalse(dest.exists());
    }

    @Test
    public void aDotInAFolderIsNoExtension() {
        // The result should be empty: the dot in v1.2 belongs to a folder, and the last segment
        // clip has none.
        assertEquals("", DownloadUtils.INSTANCE.getFileName("/a/v1.2/clip"));
    }

    @Test
    public void fileLookupsAndCompression() throws Exception {
        DownloadUtils utils = DownloadUtils.INSTANCE;
        // getFileName gives the name without its extension and is empty when the name has no dot;
        // getExtensionFile gives the last segment with its extension.
        assertEquals("clip", utils.getFileName("/a/b/clip.mp4"));
        assertEquals("", utils.getFileName("clip"));
        assertEquals("clip.mp4", utils.getExtensionFile("/a/b/clip.mp4"));
        // The cover sits under getVideoPath() with the video's base name plus .jpg. getFileImgUrl
        // should find it whatever folder the video is in.
        File cover = new File(utils.getVideoPath(), "clip.jpg");
        cover.getParentFile().mkdirs();
        assertTrue(cover.createNewFile());
        assertEquals(cover.getAbsolutePath(), utils.getFileImgUrl("/elsewhere/clip.mp4"));
        // getFileUrl should map any path to the file of the same name under getVideoPath().
        assertEquals(cover.getAbsolutePath(), utils.getFileUrl("/x/clip.jpg"));
        // interactionName should return true and leave cover.jpg under getVideoPath(), named after
        // the last segment of the second path.
        assertTrue(utils.interactionName(cover.getPath(), "/x/cover.jpg"));
        assertTrue(new File(utils.getVideoPath(), "cover.jpg").exists());

        byte[] jpeg = utils.toCompress(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        // A 64x64 bitmap must compress to a non-empty result of at most 1 MiB.
        assertTrue(jpeg.length > 0 && jpeg.length <= 1024 * 1024);
        // Every JPEG stream begins with the start-of-image marker 0xFF 0xD8.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }
}
