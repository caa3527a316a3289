/*
 * A chainable image loader: setters record placeholder, failure, resize and rotate settings in one
 * YzImgConfig, and each load reads whatever those settings hold at that moment, so setters must
 * come first. A YzImgView target receives the settings through tryApplyConfig and loads the image
 * itself. Every other target goes through load(Uri, BaseListener). That method checks the memory
 * cache, builds a Fresco ImageRequest, passes it through RequestSupplier and subscribes a
 * FrescoDownloadSubscriber. ImageViewTarget adapts a plain ImageView to those listener callbacks.
 */
package com.youzan.yzimg.impls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.youzan.yzimg.BaseListener;
import com.youzan.yzimg.YzImgConfig;
import com.youzan.yzimg.YzImgView;
import com.youzan.yzimg.consts.ScaleType;
import com.youzan.yzimg.interfaces.ImageDownloader;
import com.youzan.yzimg.tools.SourceFixer;
import com.youzan.yzimg.tools.Tools;

import java.lang.ref.WeakReference;
import java.util.List;

public class FrescoDownloader implements ImageDownloader {

    /**
     * Held weakly, so a collected context gives null, and that null is passed on to SourceFixer
     * and to fetchDecodedImage.
     */
    private final WeakReference<Context> contextRef;
    /**
     * One config per downloader, changed by every setter and also by ImageViewTarget, so values
     * carry over to every later load on the same instance.
     */
    private final YzImgConfig config = new YzImgConfig();

    public FrescoDownloader(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    public ImageDownloader defaultDrawable(@DrawableRes int drawableRes, int scaleType) {
        // Sets the failure and placeholder images to the same resource with the same scale type.
        return failureDrawable(drawableRes, scaleType).placeholderDrawable(drawableRes, scaleType);
    }

    /**
     * Returns true only for a YzImgView. The view then performs the load with the copied settings,
     * and no Fresco request is made here. Resize is copied only when both sides are positive, so
     * 200x0 is skipped.
     */
    private boolean tryApplyConfig(Uri uri, ImageView into) {
        if (!(into instanceof YzImgView)) {
            return false;
        }

        YzImgView realImageView = (YzImgView) into;
        if (config.resizeWidth > 0 && config.resizeHeight > 0) {
            realImageView.resize(config.resizeWidth, config.resizeHeight);
        }

        if (config.failureDrawable != null) {
            realImageView.failureDrawable(config.failureDrawable, config.failureImageScaleType);
        }

        if (config.placeholderDrawable != null) {
            realImageView.placeholderDrawable(config.placeholderDrawable, config.placeholderImageScaleType);
        }

        if (config.autoResize) {
            realImageView.autoResize();
        }

        if (config.autoRotate) {
            realImageView.autoRotate();
        }

        realImageView.load(uri);
        return true;
    }

    @Override
    public ImageDownloader failureDrawable(@DrawableRes int drawableRes) {
        config.failureDrawable = SourceFixer.findDrawable(contextRef.get(), drawableRes);
        // The one-argument overloads fix the scale type at 2, a value later mapped by
        // ScaleType.toImageViewScaleType. The two-argument overloads take it from the caller.
        config.failureImageScaleType = 2;
        return this;
    }

    @Override
    public ImageDownloader placeholderDrawable(@DrawableRes int drawableRes) {
        config.placeholderDrawable = SourceFixer.findDrawable(contextRef.get(), drawableRes);
        config.placeholderImageScaleType = 2;
        return this;
    }

    @Override
    public ImageDownloader failureDrawable(@DrawableRes int drawableRes, int scaleType) {
        config.failureDrawable = SourceFixer.findDrawable(contextRef.get(), drawableRes);
        config.failureImageScaleType = scaleType;
        return this;
    }

    @Override
    public ImageDownloader placeholderDrawable(@DrawableRes int drawableRes, int scaleType) {
        config.placeholderDrawable = SourceFixer.findDrawable(contextRef.get(), drawableRes);
        config.placeholderImageScaleType = scaleType;
        return this;
    }

    @Override
    public ImageDownloader defaultDrawable(@DrawableRes int drawableRes) {
        return failureDrawable(drawableRes).placeholderDrawable(drawableRes);
    }

    @Override
    public void load(Uri uri, BaseListener listener) {

        // With no listener there is nowhere to deliver a result, so nothing is fetched.
        if (listener == null) {
            return;
        }

        // 先尝试从内存缓存中取图
        Bitmap cachedBitmap = Tools.getCachedBitmap(uri.toString());
        // A cache hit is delivered at once on the calling thread and skips the scheme check,
        // resize and request filter.
        if (cachedBitmap != null) {
            listener.onSuccess(cachedBitmap);
            return;
        }

        final String scheme = uri.getScheme();

        // A URI without a scheme fails here and never reaches Fresco.
        if (TextUtils.isEmpty(scheme)) {
            listener.onFailure(new IllegalArgumentException("Illegal scheme"));
            return;
        }

        ImageRequestBuilder builder;

        if ("res".equalsIgnoreCase(scheme)) {
            // resId stays 0 when there is no path segment or it is not a number, so 0 doubles as
            // the failure marker. For URIs built by load(int, ...), the first segment is the
            // decimal id.
            int resId = 0;
            try {
                List<String> paths = uri.getPathSegments();
                resId = Integer.valueOf(paths.get(0));
            } catch (Exception ignore) {
                // ignore it
            }

            if (resId == 0) {
                listener.onFailure(new IllegalArgumentException("Illegal resource id"));
                return;
            }

            builder = ImageRequestBuilder.newBuilderWithResourceId(resId);
        } else {
            builder = ImageRequestBuilder.newBuilderWithSource(uri);
        }

        // autoRotate and resize from the shared config shape the Fresco request, since this path
        // does not go through YzImgView.
        builder.setAutoRotateEnabled(config.autoRotate);

        if (config.resizeWidth > 0 && config.resizeHeight > 0) {
            builder.setResizeOptions(new ResizeOptions(config.resizeWidth, config.resizeHeight));
        }

        // FULL_FETCH lets the pipeline go past its caches to disk or network, rather than failing
        // on a cache miss.
        builder.setRequestPriority(Priority.HIGH)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH);


        ImagePipeline imagePipeline = Fresco.getImagePipeline();

        // A null result means the installed filter rejected or failed on the URI. The request is
        // then only logged, and the listener gets no callback.
        final ImageRequest request = RequestSupplier.buildRequest(builder);

        if (request != null) {
            final DataSource<CloseableReference<CloseableImage>>
                    dataSource = imagePipeline.fetchDecodedImage(request, contextRef.get());
            // CallerThreadExecutor runs the subscriber on whichever thread completes the data
            // source, not necessarily the main thread.
            dataSource.subscribe(new FrescoDownloadSubscriber(listener, uri), CallerThreadExecutor.getInstance());
        } else {
            Log.e("YzImg", "filter build url is null, request canceled");
        }
    }

    @Override
    public void load(String url, BaseListener listener) {
        // The string is normalised by SourceFixer.checkUrl before parsing.
        load(Uri.parse(SourceFixer.checkUrl(url)), listener);
    }

    @Override
    public void load(@DrawableRes int drawableResId, BaseListener listener) {
        Uri.Builder builder = new Uri.Builder();
        // Encodes the resource id as a "res" URI so it takes the resource branch of load(Uri,
        // BaseListener).
        Uri uri = builder.scheme("res")
                .path(String.valueOf(drawableResId))
                .build();
        load(uri, listener);
    }

    @Override
    public void load(Uri uri, ImageView into) {
        if (into == null) {
            return;
        }
        // A plain ImageView is wrapped in an ImageViewTarget sharing this config. Its constructor
        // runs before the request is built, so any size it reads from layout params is already in
        // the config.
        if (!tryApplyConfig(uri, into)) {
            load(uri, new ImageViewTarget(into, config));
        }
    }

    @Override
    public void load(String url, ImageView imageView) {
        load(Uri.parse(SourceFixer.checkUrl(url)), imageView);
    }

    @Override
    public void load(@DrawableRes int id, ImageView into) {
        Uri.Builder builder = new Uri.Builder();
        Uri uri = builder.scheme("res")
                .path(String.valueOf(id))
                .build();
        load(uri, into);
    }

    @Override
    public ImageDownloader autoResize() {
        config.autoResize = true;
        return this;
    }

    @Override
    public ImageDownloader autoRotate() {
        config.autoRotate = true;
        return this;
    }

    @Override
    public ImageDownloader resize(int resizeWidth, int resizeHeight) {
        // Zero or negative sides turn resizing off in both paths, because each checks for values
        // above 0. With autoResize, zeros may later be filled from layout params.
        config.resizeWidth = resizeWidth;
        config.resizeHeight = resizeHeight;
        return this;
    }

    /**
     * Keeps the view only weakly, so a pending fetch does not hold it. It shares the downloader's
     * config object rather than a copy.
     */
    private static class ImageViewTarget extends BaseListener {

        private final WeakReference<ImageView> viewRef;
        private final YzImgConfig config;

        public ImageViewTarget(ImageView view, YzImgConfig config) {
            this.viewRef = new WeakReference<>(view);
            this.config = config;

            // try to set placeholder.
            if (view != null) {
                // The placeholder is shown at once, before the fetch starts, for views that are
                // not YzImgView.
                if (config.placeholderDrawable != null && !(view instanceof YzImgView)) {
                    view.setImageDrawable(config.placeholderDrawable);
                    view.setScaleType(ScaleType.toImageViewScaleType(config.placeholderImageScaleType));
                }

                // try to update size from the layout params
                if (config.autoResize && (config.resizeWidth == 0 || config.resizeHeight == 0)) {
                    final ViewGroup.LayoutParams params = view.getLayoutParams();
                    if (params != null) {
                        int width = params.width, height = params.height;
                        config.resizeWidth = width;
                        config.resizeHeight = height;
                    }
                }
            }
        }

        @Override
        public void onFailure(Throwable throwable) {
            ImageView view = viewRef.get();
            // If the view has been collected, the failure is ignored.
            if (view != null) {
                // try to set failure drawable
                if (config.failureDrawable != null) {
                    view.setImageDrawable(config.failureDrawable);
                    view.setScaleType(ScaleType.toImageViewScaleType(config.failureImageScaleType));
                }
            }
        }

        @Override
        public void onSuccess(Bitmap bitmap) {
            ImageView view = viewRef.get();
            // The same warning is logged both when the view is gone and when the bitmap is already
            // recycled.
            if (view != null && !bitmap.isRecycled()) {
                view.setImageBitmap(bitmap);
            } else {
                Log.w("YzImg", "Image size too large to load up");
            }
        }
    }
}
