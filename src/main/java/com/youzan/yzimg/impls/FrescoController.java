/*
 * Wraps Fresco behind the ImageController interface for one YzImgView. Setter methods record each
 * option in a shared YzImgConfig and, where Fresco has a matching setting, also apply it to a
 * GenericDraweeHierarchyBuilder or a PipelineDraweeControllerBuilder. Size, rotation, progressive,
 * rounding and processor options are only stored, and take effect when load builds the request.
 * Each load rewrites the URI through CdnUrl, builds an ImageRequest with resize options and an
 * optional postprocessor, rebuilds the hierarchy with the current rounding, and installs a fresh
 * controller whose listener reports size, success or failure. initialize, or the two-argument
 * constructor, must run before any setter or load.
 */
package com.youzan.yzimg.impls;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.youzan.yzimg.Listener;
import com.youzan.yzimg.YzImgConfig;
import com.youzan.yzimg.YzImgView;
import com.youzan.yzimg.cdn.CdnUrl;
import com.youzan.yzimg.consts.ScaleType;
import com.youzan.yzimg.interfaces.ImageController;
import com.youzan.yzimg.interfaces.ImageProcessor;
import com.youzan.yzimg.interfaces.RoundImageController;
import com.youzan.yzimg.tools.SourceFixer;
import com.youzan.yzimg.tools.Tools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FrescoController implements RoundImageController {

    /**
     * Held weakly so the controller does not keep the view alive; pressedDrawable and load check
     * for a cleared reference and then skip the view work.
     */
    private WeakReference<YzImgView> viewRef;
    private Resources resources;
    private PipelineDraweeControllerBuilder controllerBuilder;
    private GenericDraweeHierarchyBuilder hierarchyBuilder;
    /**
     * Applied in insertion order by the postprocessor built in load; entries are never removed
     * here, so every later load uses all of them.
     */
    private List<ImageProcessor> processors = new LinkedList<>();

    /**
     * The same object passed to initialize; every setter writes into it and load reads it, so
     * setter calls made before a load shape that load's request.
     */
    private YzImgConfig config;
    /**
     * Created lazily by ensureRoundingParams; while it is null, load leaves rounding off the
     * hierarchy entirely.
     */
    private RoundingParams roundingParams;

    @Nullable
    private Drawable loadDrawable(int res) {
        try {
            return resources.getDrawable(res);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * Reuses existing params but resets the rounding method to BITMAP_ONLY on every call, so a
     * later call undoes the OVERLAY_COLOR that load sets for XML drawables.
     */
    private RoundingParams ensureRoundingParams() {
        if (roundingParams == null) {
            roundingParams = new RoundingParams();
        }
        roundingParams.setRoundingMethod(RoundingParams.RoundingMethod.BITMAP_ONLY);
        return roundingParams;
    }

    /**
     * Hook run from the controller listener before the caller's Listener hears about the failure.
     */
    @CallSuper
    protected void onImageFailure(Throwable error) { }

    /**
     * Hook run before the Listener gets the size; it receives the decoded size, or the configured
     * resize size when Fresco supplies no ImageInfo.
     */
    @CallSuper
    protected void onImageSuccess(int imageWidth, int imageHeigh) { }

    /**
     * Leaves every field unset; initialize must be called before any other method.
     */
    public FrescoController() {
    }

    public FrescoController(YzImgView view, YzImgConfig config) {
        initialize(view, config);
    }

    /**
     * Order matters: resources, both builders, viewRef and config must exist before init, because
     * its setters write to them and autoResize reads the view. The hierarchy is built only after
     * init so that it carries every replayed option.
     */
    public void initialize(YzImgView view, YzImgConfig config) {
        resources = view.getResources();
        hierarchyBuilder = new GenericDraweeHierarchyBuilder(resources);
        controllerBuilder = Fresco.newDraweeControllerBuilder();
        viewRef = new WeakReference<>(view);
        this.config = config;
        init(config);
        view.setHierarchy(hierarchyBuilder.build());
    }

    @Override
    public ImageController init(YzImgConfig config) {
        // Replays each config option through the public setters, so the config and both builders
        // end up in step.
        imageScaleType(config.imageScaleType);
        fadeDuration(config.fadeDuration);

        placeholderDrawable(
                config.placeholderDrawable,
                config.placeholderImageScaleType
        );

        tapToRetry(config.tapToRetry);
        retryDrawable(
                config.retryDrawable,
                config.retryImageScaleType
        );

        failureDrawable(
                config.failureDrawable,
                config.failureImageScaleType
        );

        backgroundDrawable(config.backgroundDrawable);
        overlayDrawable(config.overlayDrawableIds);
        pressedDrawable(config.pressedDrawable);
        focusPoint(config.focusPointX, config.focusPointY);

        resize(config.resizeWidth, config.resizeHeight);

        isGif(config.isGif);
        progressiveLoad(config.progressiveLoad);

        asCircle(config.asCircle);
        // Radii are applied only when top-left is positive. All four corners are first set to the
        // top-left value, then those whose configured radius was 0 are zeroed again; for example
        // 8,4,0,2 becomes 8,8,0,8.
        if (config.roundedCornerTopLeftRadius > 0) {
            boolean topRight = config.roundedCornerTopRightRadius > 0;
            boolean bottomRight = config.roundedCornerBottomRightRadius > 0;
            boolean bottomLeft = config.roundedCornerBottomLeftRadius > 0;
            roundedCornerRadius(config.roundedCornerTopLeftRadius);
            roundedCornerRange(
                    true,
                    topRight,
                    bottomRight,
                    bottomLeft
            );
        }
        roundedBorderColor(config.roundedBorderColor);

        if (config.autoResize) {
            autoResize();
        }
        if (config.autoRotate) {
            autoRotate();
        }
        // Loaded last so that the request sees every option replayed above.
        if (config.imageDrawableId != 0) {
            load(config.imageDrawableId);
        }
        return this;
    }

    @Override
    public ImageController addProcessor(ImageProcessor processor) {
        processors.add(processor);
        return this;
    }

    @Override
    public ImageController asCircle(boolean asCircle) {
        // Params are created only when turning circle mode on; turning it off merely updates
        // params that already exist.
        if (asCircle) ensureRoundingParams();
        if (roundingParams != null) {
            roundingParams.setRoundAsCircle(asCircle);
        }
        config.asCircle = asCircle;
        return this;
    }

    @Override
    public ImageController aspectRatio(float ratio) {
        return this;
    }

    @Override
    public ImageController autoResize() {
        config.autoResize = true;
        YzImgView view = viewRef.get();
        // The size is taken from layout params only when a dimension is missing. MATCH_PARENT and
        // WRAP_CONTENT are negative, so such sizes later fail the positive check in load and no
        // resize is requested.
        if (config.resizeWidth == 0 || config.resizeHeight == 0) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp != null) {
                config.resizeWidth = lp.width;
                config.resizeHeight = lp.height;
            }
        }
        return this;
    }

    @Override
    public ImageController autoRotate() {
        config.autoRotate = true;
        return this;
    }

    @Override
    public ImageController backgroundDrawable(@DrawableRes int res) {
        // An unknown id is swallowed and the background stays as it was.
        try {
            backgroundDrawable(resources.getDrawable(res));
        } catch(Resources.NotFoundException e) {
            // ignore
        }
        return this;
    }

    @Override
    public ImageController backgroundDrawable(Drawable drawable) {
        if (drawable != null) {
            hierarchyBuilder.setBackground(drawable);
        }
        return this;
    }

    @Override
    public ImageController defaultDrawable(Drawable drawable) {
        // Scale type 6 is the value every one-argument drawable overload here passes on.
        return defaultDrawable(drawable, 6);
    }

    @Override
    public ImageController defaultDrawable(Drawable drawable, int scaleType) {
        failureDrawable(drawable, scaleType);
        placeholderDrawable(drawable, scaleType);
        return this;
    }

    @Override
    public ImageController defaultDrawable(@DrawableRes int res) {
        return defaultDrawable(res, 6);
    }

    @Override
    public ImageController defaultDrawable(@DrawableRes int res, int scaleType) {
        if (res != 0) {
            return defaultDrawable(loadDrawable(res), scaleType);
        }
        return this;
    }

    @Override
    public ImageController failureDrawable(Drawable drawable) {
        return failureDrawable(drawable, 6);
    }

    @Override
    public ImageController failureDrawable(Drawable drawable, int scaleType) {
        config.failureDrawable = drawable;
        config.failureImageScaleType = scaleType;
        if (drawable != null) {
            hierarchyBuilder.setFailureImage(drawable, ScaleType.toFrescoScaleType(scaleType));
        }
        return this;
    }

    @Override
    public ImageController failureDrawable(@DrawableRes int res) {
        return failureDrawable(res, 6);
    }

    @Override
    public ImageController failureDrawable(@DrawableRes int res, int scaleType) {
        if (res != 0) {
            return failureDrawable(loadDrawable(res), scaleType);
        }
        return this;
    }

    @Override
    public ImageController fadeDuration(int duration) {
        config.fadeDuration = duration;
        hierarchyBuilder.setFadeDuration(duration);
        return this;
    }

    @Override
    public ImageController focusPoint(int x, int y) {
        config.focusPointX = x;
        config.focusPointY = y;
        hierarchyBuilder.setActualImageFocusPoint(new PointF(x, y));
        return this;
    }

    @Override
    public YzImgConfig getImageConfig() {
        config.imageDrawableId = 0;
        config.imageUri = null;
        return config;
    }

    @Override
    public ImageController imageScaleType(int scaleType) {
        config.imageScaleType = scaleType;
        hierarchyBuilder.setActualImageScaleType(ScaleType.toFrescoScaleType(scaleType));
        return this;
    }

    @Override
    public ImageController isGif(boolean isGif) {
        config.isGif = isGif;
        controllerBuilder.setAutoPlayAnimations(isGif);
        return this;
    }

    @Override
    public void load() {
        load(Uri.parse(""), null);
    }

    @Override
    public void load(@DrawableRes int res) {
        load(res, null);
    }

    @Override
    public void load(@DrawableRes int res, Listener listener) {
        Uri uri;
        if (res == 0) {
            uri = Uri.parse("");
            Log.w("YzIMG", "Drawable res id is 0");
        } else {
            // if xml file
            if (SourceFixer.isXmlFile(resources, res)) {
                defaultDrawable(res, 0);
                ensureRoundingParams();
                // Set after ensureRoundingParams because that call resets the method to
                // BITMAP_ONLY.
                roundingParams.setRoundingMethod(RoundingParams.RoundingMethod.OVERLAY_COLOR);
                uri = Uri.parse("");
            } else {
                // drawable resource
                Uri.Builder builder = new Uri.Builder();
                builder.scheme("res").path(String.valueOf(res));
                uri = builder.build();
            }
        }
        load(uri, listener);
    }

    @Override
    public void load(@Nullable String url) {
        load(url, null);
    }

    @Override
    public void load(@Nullable String url, Listener listener) {
        // The string passes through SourceFixer.checkUrl before Uri.parse.
        load(Uri.parse(SourceFixer.checkUrl(url)), listener);
    }

    @Override
    public void load(Uri uri) {
        load(uri, null);
    }

    @Override
    public void load(Uri uri, final Listener listener) {
        // A null URI returns before any work, leaving the previous image and listener in place.
        if (uri == null) return;
        // The URI is rewritten from the current scale type, resize size, gif flag and progressive
        // flag plus a constant, so setters must run before load to affect it.
        uri = CdnUrl.transform(
                uri,
                config.imageScaleType,
                config.resizeWidth,
                config.resizeHeight,
                config.isGif ? 3 : 1,
                config.progressiveLoad,
                85
        );
        ImageRequestBuilder requestBuilder = ImageRequestBuilder
                .newBuilderWithSource(uri);

        requestBuilder.setAutoRotateEnabled(config.autoRotate);
        // Both sides must be positive. For example, 101x80 with ratio 1.5 requests 151x120 (int
        // truncation); config keeps 101x80. roundedPadding is then subtracted from each side.
        if (config.resizeWidth > 0 && config.resizeHeight > 0) {
            int width = config.resizeWidth, height = config.resizeHeight;
            if (config.resizeRatio > 0) {
                width *= config.resizeRatio;
                height *= config.resizeRatio;
            }
            requestBuilder.setResizeOptions(new ResizeOptions(
                    width - config.roundedPadding,
                    height - config.roundedPadding));
        }
        // A postprocessor is attached only when processors exist; it hands the bitmap to each
        // processor in turn through processNotOnUI.
        if (this.processors.size() > 0) {
            requestBuilder.setPostprocessor(new BasePostprocessor() {

                @Override
                public void process(Bitmap bitmap) {
                    for (ImageProcessor processor : processors) {
                        processor.processNotOnUI(bitmap);
                    }
                }

                @Override
                public String getName() {
                    // Name this postprocessor reports to the pipeline; it is the same constant for
                    // every controller.
                    return "YZIMG";
                }
            });
        }
        requestBuilder.setProgressiveRenderingEnabled(this.config.progressiveLoad);

        // Radii and border are copied from config here, so setters that touch only config still
        // take effect on the next load.
        if (roundingParams != null) {
            roundingParams.setCornersRadii(
                    config.roundedCornerTopLeftRadius,
                    config.roundedCornerTopRightRadius,
                    config.roundedCornerBottomRightRadius,
                    config.roundedCornerBottomLeftRadius
            );
            roundingParams.setBorder(config.roundedBorderColor, config.roundedBorderWidth);
            hierarchyBuilder.setRoundingParams(roundingParams);
        }
        // Replaces any earlier listener on the shared controller builder, so only the latest
        // load's Listener is called.
        controllerBuilder.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, Animatable anim) {
                super.onFinalImageSet(id, imageInfo, anim);
                // Without ImageInfo the configured resize size is reported, which may be 0 or
                // negative.
                int width = imageInfo == null ? config.resizeWidth : imageInfo.getWidth();
                int heigh = imageInfo == null ? config.resizeHeight : imageInfo.getHeight();
                onImageSuccess(width, heigh);
                if (listener != null) {
                    listener.setImageWidth(width);
                    listener.setImageHeight(heigh);
                    listener.onSuccess();
                }
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                onImageFailure(throwable);
                if (listener != null) {
                    listener.onFailure(throwable);
                }
            }
        });

        // Nothing is shown if the view has been collected. The hierarchy is rebuilt on every load
        // so that options set since the last load appear.
        YzImgView view = viewRef.get();
        if (view != null) {
            view.setHierarchy(hierarchyBuilder.build());
            // A null request is logged and no controller is set, leaving the view's previous
            // controller in place.
            ImageRequest request = RequestSupplier.buildRequest(requestBuilder);
            if (request != null) {
                controllerBuilder.setImageRequest(request);
                view.setController(controllerBuilder.build());
            } else {
                Log.e("YzImg", "filter build url is null, request canceled");
            }
        }
    }

    @Override
    public ImageController overlayDrawable(@DrawableRes int... overlayDrawables) {
        // The array is stored even when null or empty. Zero ids are skipped, and the other ids go
        // straight to resources.getDrawable, so a missing resource throws here rather than being
        // dropped.
        config.overlayDrawableIds = overlayDrawables;
        if (overlayDrawables == null || Tools.arrayIsEmpty(overlayDrawables)) {
            return this;
        }
        ArrayList<Drawable> drawables = new ArrayList<>(overlayDrawables.length);
        for (int res : overlayDrawables)
            if (res != 0) drawables.add(resources.getDrawable(res));
        // Overlays are replaced only when at least one id was non-zero.
        if (drawables.size() > 0) {
            hierarchyBuilder.setOverlays(drawables);
        }
        return this;
    }

    @Override
    public ImageController placeholderDrawable(Drawable drawable) {
        return placeholderDrawable(drawable, 6);
    }

    @Override
    public ImageController placeholderDrawable(Drawable drawable, int scaleType) {
        config.placeholderDrawable = drawable;
        config.placeholderImageScaleType = scaleType;
        hierarchyBuilder.setPlaceholderImage(drawable, ScaleType.toFrescoScaleType(scaleType));
        return this;
    }

    @Override
    public ImageController placeholderDrawable(@DrawableRes int res) {
        return placeholderDrawable(res, 6);
    }

    @Override
    public ImageController placeholderDrawable(@DrawableRes int res, int scaleType) {
        if (res != 0) {
            return placeholderDrawable(loadDrawable(res), scaleType);
        }
        return this;
    }

    @Override
    public ImageController pressedDrawable(@DrawableRes int res) {
        if (res != 0) {
            return pressedDrawable(loadDrawable(res));
        }
        return this;
    }

    @Override
    public ImageController pressedDrawable(Drawable pressDrawable) {
        YzImgView view = viewRef.get();
        if (view != null && pressDrawable != null) {
            view.setClickable(true);
            config.pressedDrawable = pressDrawable;
            hierarchyBuilder.setPressedStateOverlay(pressDrawable);
        }
        return this;
    }

    @Override
    public ImageController progressDrawable(Drawable drawable) {
        progressDrawable(drawable, 6);
        return this;
    }

    @Override
    public ImageController progressDrawable(Drawable drawable, int scaleType) {
        if (drawable != null) {
            hierarchyBuilder.setProgressBarImage(drawable, ScaleType.toFrescoScaleType(scaleType));
        }
        return this;
    }

    @Override
    public ImageController progressiveLoad(boolean enable) {
        config.progressiveLoad = enable;
        return this;
    }

    @Override
    public ImageController resize(int width, int height) {
        config.resizeWidth = width;
        config.resizeHeight = height;
        return this;
    }

    @Override
    public ImageController resizeRatio(float ratio) {
        config.resizeRatio = ratio;
        return this;
    }

    @Override
    public ImageController retryDrawable(Drawable drawable) {
        return retryDrawable(drawable, 6);
    }

    @Override
    public ImageController retryDrawable(Drawable drawable, int scaleType) {
        config.retryDrawable = drawable;
        config.retryImageScaleType = scaleType;
        if (drawable != null) {
            hierarchyBuilder.setRetryImage(drawable, ScaleType.toFrescoScaleType(scaleType));
        }
        return this;
    }

    @Override
    public ImageController retryDrawable(@DrawableRes int res) {
        return retryDrawable(res, 6);
    }

    @Override
    public ImageController retryDrawable(@DrawableRes int res, int scaleType) {
        if (res != 0) {
            retryDrawable(loadDrawable(res), scaleType);
        }
        return this;
    }

    @Override
    public ImageController tapToRetry(boolean enable) {
        config.tapToRetry = enable;
        controllerBuilder.setTapToRetryEnabled(enable);
        return this;
    }

    @Override
    public ImageController roundedBorderColor(@ColorInt int color) {
        if (color != 0) ensureRoundingParams();
        config.roundedBorderColor = color;
        return this;
    }

    @Override
    public ImageController roundedBorderWidth(int width) {
        config.roundedBorderWidth = width;
        return this;
    }

    @Override
    public RoundImageController roundedCornerRadius(int radius) {
        if (radius > 0) ensureRoundingParams();
        config.roundedCornerTopLeftRadius =
                config.roundedCornerTopRightRadius =
                        config.roundedCornerBottomRightRadius =
                                config.roundedCornerBottomLeftRadius = radius;
        return this;
    }

    @Override
    @Deprecated
    public ImageController roundedPadding(int padding) {
        return this;
    }

    @Override
    public ImageController roundedCornerRange(
            boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft
    ) {
        boolean isCircle = false;
        if (!topLeft) {
            isCircle = true;
            config.roundedCornerTopLeftRadius = 0;
        }
        if (!topRight) {
            isCircle = true;
            config.roundedCornerTopRightRadius = 0;
        }
        if (!bottomRight) {
            isCircle = true;
            config.roundedCornerBottomRightRadius = 0;
        }
        if (!bottomLeft) {
            isCircle = true;
            config.roundedCornerBottomLeftRadius = 0;
        }
        if (isCircle) ensureRoundingParams();
        return this;
    }


}
