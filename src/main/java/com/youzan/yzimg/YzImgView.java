/*
 * A Fresco drawee view with chainable image options. Each option method and load hands its
 * arguments to one FrescoController, and every method except load returns this so that calls can
 * be chained.
 */
package com.youzan.yzimg;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.view.GenericDraweeView;
import com.youzan.yzimg.impls.FrescoController;

/**
 * The image view of the library: a Fresco drawee view that loads through its FrescoController.
 */
public class YzImgView extends GenericDraweeView {

    private FrescoController controller;

    public YzImgView(Context context) {
        super(context);
    }

    public YzImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Created on first use: Fresco must be initialised by then. */
    private FrescoController controller() {
        // Both constructors leave controller null, so the controller and its YzImgConfig are built
        // by the first option or load call, not at inflation.
        if (controller == null) {
            controller = new FrescoController(this, new YzImgConfig());
        }
        return controller;
    }

    public YzImgView resize(int width, int height) {
        controller().resize(width, height);
        return this;
    }

    public YzImgView failureDrawable(Drawable drawable, int scaleType) {
        controller().failureDrawable(drawable, scaleType);
        return this;
    }

    public YzImgView placeholderDrawable(Drawable drawable, int scaleType) {
        controller().placeholderDrawable(drawable, scaleType);
        return this;
    }

    public YzImgView autoResize() {
        controller().autoResize();
        return this;
    }

    public YzImgView autoRotate() {
        controller().autoRotate();
        return this;
    }

    public void load(Uri uri) {
        controller().load(uri);
    }
}
