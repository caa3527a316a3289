/*
 * Adapts BaseListener for callers that only need a success signal: the bitmap callback is final
 * and forwards to the no-argument onSuccess, and progress updates are ignored. Image width and
 * height are stored through setters and read through getters, and both stay 0 until they are set.
 */
package com.youzan.yzimg;

import android.graphics.Bitmap;

public abstract class Listener extends BaseListener {

    private int imageWidth;
    private int imageHeight;

    /**
     * 获取高
     * @return int
     */
    public int getImageHeight() {
        return imageHeight;
    }

    /**
     * 获取宽
     * @return int
     */
    public int getImageWidth() {
        return imageWidth;
    }

    /**
     * It is final and empty, so subclasses can never receive progress.
     */
    @Override
    @Deprecated
    public final void onProgress(int progress) {

    }

    /**
     * 加载完成回调.
     */
    public abstract void onSuccess();

    /**
     * The bitmap is dropped here; subclasses get only the no-argument call.
     */
    @Override
    @Deprecated
    public final void onSuccess(Bitmap bitmap) {
        onSuccess();
    }

    /**
     * 设置高
     *
     * @param imageHeight int
     */
    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    /**
     * 设置宽
     *
     * @param imageWidth int
     */
    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }
}
