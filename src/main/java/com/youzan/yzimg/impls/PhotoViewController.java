/*
 * Keeps an optional zoom attacher in step with the shown image's size. On success it passes the
 * decoded width and height; on failure it passes the configured resize size. setAttacher must be
 * called before results arrive, or they are not forwarded.
 */
package com.youzan.yzimg.impls;

import com.youzan.yzimg.YzImgConfig;
import com.youzan.yzimg.photoview.Attacher;

public class PhotoViewController extends FrescoController {

    private Attacher attacher;

    @Override
    protected void onImageFailure(Throwable throwable) {
        super.onImageFailure(throwable);
        YzImgConfig config = getImageConfig();
        // On failure, the configured resize is used only when both sides are positive.
        if (config.resizeWidth > 0 && config.resizeHeight > 0 && attacher != null) {
            attacher.update(config.resizeWidth, config.resizeHeight);
        }
    }

    @Override
    protected void onImageSuccess(int width, int height) {
        super.onImageSuccess(width, height);
        if (attacher != null) {
            attacher.update(width, height);
        }
    }

    public void setAttacher(Attacher attacher) {
        this.attacher = attacher;
    }
}
