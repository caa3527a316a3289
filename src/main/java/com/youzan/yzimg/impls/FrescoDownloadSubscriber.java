/*
 * Receives a Fresco bitmap data source's callbacks and forwards each outcome to a BaseListener on
 * the UI thread through Tools.runOnUi. Each callback is packed into a ResultNotifier carrying a
 * status code. A delivered bitmap is copied, or, if it is unusable, looked up by URI through
 * Tools.getCachedBitmap.
 */
package com.youzan.yzimg.impls;

import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.youzan.yzimg.BaseListener;
import com.youzan.yzimg.tools.Tools;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class FrescoDownloadSubscriber extends BaseBitmapDataSubscriber {

    /**
     * Status codes that ResultNotifier uses to choose the listener method.
     */
    public static final int SUCCESS = 0;
    public static final int FAILURE = 1;
    public static final int IN_PROGRESS = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Status { }

    private final BaseListener listener;
    private final Uri uri;

    public FrescoDownloadSubscriber(BaseListener listener, Uri uri) {
        this.listener = listener;
        this.uri = uri;
    }

    /**
     * Only delegates to the base class; the listener gets no call on cancellation.
     */
    @Override
    public void onCancellation(DataSource<CloseableReference<CloseableImage>> dataSource) {
        super.onCancellation(dataSource);
    }

    @Override
    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
        // The data source's failure cause is forwarded unchanged.
        Tools.runOnUi(new ResultNotifier(listener, FAILURE, null, dataSource.getFailureCause(), 0));
    }

    @Override
    protected void onNewResultImpl(Bitmap bitmap) {
        // A null or recycled bitmap falls back to a cache lookup keyed by the URI string.
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = Tools.getCachedBitmap(uri.toString());
        } else {
            // The pipeline bitmap is only valid during this callback, so the listener gets its own
            // copy.
            bitmap = bitmap.copy(bitmap.getConfig(), false);
        }
        // Neither the copy nor the cache produced a bitmap, so the listener sees a failure
        // carrying a NullPointerException.
        if (bitmap == null) {
            Tools.runOnUi(new ResultNotifier(
                    listener, FAILURE, null,
                    new NullPointerException("Bitmap data source returned success, but bitmap null."), 0
            ));
        } else {
            Tools.runOnUi(new ResultNotifier(listener, SUCCESS, bitmap, null, 0));
        }
    }

    @Override
    public void onProgressUpdate(DataSource<CloseableReference<CloseableImage>> dataSource) {
        super.onProgressUpdate(dataSource);
        // Progress from 0 to 1 becomes a whole percent, for example 0.456 gives 45; values up to
        // 1.0 pass the modulo unchanged.
        int progress = (int) ((dataSource.getProgress() * 100) % 101);
        Tools.runOnUi(new ResultNotifier(listener, IN_PROGRESS, null, null, progress));
    }

    /**
     * Snapshot of one callback's result, run later on the UI thread; only the fields that match
     * its type are used.
     */
    private static class ResultNotifier implements Runnable {
        private BaseListener listener;
        private int type;
        private Bitmap bitmap;
        private Throwable error;
        private int progress;

        public ResultNotifier(BaseListener l, int type, Bitmap bm, Throwable e, int progress) {
            listener = l;
            this.type = type;
            this.bitmap = bm;
            this.error = e;
            this.progress = progress;
        }

        @Override
        public void run() {
            // Any other type value calls no listener method.
            switch (type) {
                case SUCCESS:
                    listener.onSuccess(bitmap);
                    break;
                case FAILURE:
                    listener.onFailure(error);
                    break;
                case IN_PROGRESS:
                    listener.onProgress(progress);
            }
        }
    }
}
