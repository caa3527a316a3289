/*
 * Checks how TencentVideoUploader assembles its upload parts. executeCompressTask returns a map
 * whose data list holds a cover image stream first and the video source second, with matching
 * sizes. With no image file for the video, the cover is a frame taken from the video. A PNG named
 * after the video in the DownloadUtils video folder is opened instead. An upload of empty lists
 * still yields a result with media id 0.
 */
package com.youzan.mobile.biz.wsc.ui.video.tencent;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.youzan.mobile.zanuploader.tencent.DownloadUtils;
import com.youzan.mobile.zanuploader.tencent.MediaUploadArgument;
import com.youzan.mobile.zanuploader.tencent.MediaUrlMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TencentVideoUploaderTest {

    @Test
    public void theCoverFrameComesBeforeTheSource() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("content://media/videos/no-cover-42.mp4");
        // Robolectric serves this bitmap as the frame at time 1 for the URI, so the uploader has a
        // frame for the cover.
        ShadowMediaMetadataRetriever.addFrame(app, uri, 1, Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888));
        // Seven bytes, the same as the size 7 given in MediaUrlMessage.
        InputStream source = new ByteArrayInputStream(new byte[7]);
        TencentVideoUploader uploader = new TencentVideoUploader(app,
                new MediaUploadArgument(uri, new MediaUrlMessage(7, "no-cover-42.mp4", "video/mp4"), null));

        Map<String, Object> parts = uploader.executeCompressTask(source);
        List<?> data = (List<?>) parts.get("data");
        List<?> sizes = (List<?>) parts.get("size");
        assertEquals(2, data.size());
        // The source stream is passed on unchanged as the second part, with size 7, equal to both
        // its length and the message size.
        assertEquals(source, data.get(1));
        assertEquals(7L, sizes.get(1));
        // With nothing to upload, the upload stream still emits one result, whose media id is 0.
        assertEquals(0L, uploader.executeUploadTask(List.of(), List.of(), List.of(), (a, b) -> null).blockingFirst().getMediaId());
    }

    @Test
    public void aCoverFileNextToTheVideoIsOpenedAsAFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The file takes the video's base name, clip, while the video itself lives in the cache
        // folder.
        File cover = new File(DownloadUtils.INSTANCE.getVideoPath(), "clip.png");
        // The video folder may not exist yet, so it is created before the write.
        cover.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cover)) {
            Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        TencentVideoUploader uploader = new TencentVideoUploader(app, new MediaUploadArgument(
                Uri.fromFile(new File(app.getCacheDir(), "clip.mp4")), new MediaUrlMessage(7, "clip.mp4", "video/mp4"), null));

        List<?> data = (List<?>) uploader.executeCompressTask(new ByteArrayInputStream(new byte[7])).get("data");
        // The first part decodes as the 32-pixel-wide PNG written above, so it came from the file
        // rather than from a video frame.
        assertEquals(32, BitmapFactory.decodeStream((InputStream) data.get(0)).getWidth());
    }
}
