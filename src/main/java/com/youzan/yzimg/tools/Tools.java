/*
 * Static image and threading helpers. The cache lookup copies the pixels before releasing Fresco's
 * reference, and runOnUi runs work inline on the main thread or posts it there otherwise.
 */
package com.youzan.yzimg.tools;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

public class Tools {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static boolean arrayIsEmpty(int[] array) {
        return array == null || array.length == 0;
    }

    /** A copy of the decoded bitmap from Fresco's memory cache, or null when it is not there. */
    public static Bitmap getCachedBitmap(String uri) {
        // An uninitialised Fresco, a null URI or an empty URI counts as a cache miss.
        if (!Fresco.hasBeenInitialized() || uri == null || uri.isEmpty()) {
            return null;
        }
        DataSource<CloseableReference<CloseableImage>> source = Fresco.getImagePipeline()
                .fetchImageFromBitmapCache(ImageRequest.fromUri(Uri.parse(uri)), null);
        // A bitmap-cache fetch only checks memory, so its result can be read at once; null means
        // nothing is cached.
        CloseableReference<CloseableImage> ref = source.getResult();
        try {
            if (ref != null && ref.get() instanceof CloseableBitmap) {
                Bitmap bitmap = ((CloseableBitmap) ref.get()).getUnderlyingBitmap();
                // The copy is made because the cached bitmap stays Fresco's and may be reused or
                // recycled after the reference closes below; copy itself can return null.
                return bitmap.copy(bitmap.getConfig(), false);
            }
            return null;
        } finally {
            CloseableReference.closeSafely(ref);
            source.close();
        }
    }

    public static void runOnUi(Runnable runnable) {
        // On the main thread the runnable finishes before runOnUi returns; on any other thread it
        // runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}
