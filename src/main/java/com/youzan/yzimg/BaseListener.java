package com.youzan.yzimg;

import android.graphics.Bitmap;

/**
 * Callback listener for image load.
 */
public abstract class BaseListener {
    /**
     * 加载进度回调
     */
    public void onProgress(int progress){}

    /**
     * 加载失败回调
     */
    public abstract void onFailure(Throwable throwable);

    /**
     * 加载完成回调,可获取图片的宽高
     */
    public abstract void onSuccess(Bitmap bitmap);
}
