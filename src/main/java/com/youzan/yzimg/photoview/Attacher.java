package com.youzan.yzimg.photoview;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.DraweeView;

import java.lang.ref.WeakReference;

/**
 * Ties a photo's size to its drawee view: each update gives the view the image's aspect ratio, so
 * the whole photo shows at the view's width.
 */
public class Attacher {

    private final WeakReference<DraweeView<GenericDraweeHierarchy>> viewRef;
    private int imageWidth;
    private int imageHeight;

    public Attacher(DraweeView<GenericDraweeHierarchy> view) {
        viewRef = new WeakReference<>(view);
    }

    public void update(int width, int height) {
        DraweeView<GenericDraweeHierarchy> view = viewRef.get();
        if (view == null || width <= 0 || height <= 0) {
            return;
        }
        imageWidth = width;
        imageHeight = height;
        view.setAspectRatio((float) imageWidth / imageHeight);
    }
}
