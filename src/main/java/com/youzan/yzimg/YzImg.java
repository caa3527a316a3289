/*
 * Static factory that returns Fresco-backed objects. It builds a new downloader or loader manager
 * on every call and caches neither one.
 */
package com.youzan.yzimg;

import android.content.Context;

import com.youzan.yzimg.impls.FrescoDownloader;
import com.youzan.yzimg.impls.FrescoLoaderManager;
import com.youzan.yzimg.interfaces.ImageDownloader;
import com.youzan.yzimg.interfaces.ImageLoaderManager;

/**
 * 入口类，采用简单工厂模式创建实例，提供 ImageDownloader ，ImageLoaderManager 两个对象
 */
public class YzImg {
    /**
     * 圖片下載管理對象實例
     *
     * @return ImageDownloader
     */
    public static ImageDownloader getDownloader(Context context) {
        // The context is passed straight to the downloader's constructor.
        return new FrescoDownloader(context);
    }
    /**
     * 圖片加載管理對象實例
     *
     * @return ImageLoaderManager
     */
    public static ImageLoaderManager getManager() {
        return new FrescoLoaderManager();
    }

}
