/*
 * Shared request settings; ImageController and ImageDownloader redeclare them with their own
 * return types.
 */
package com.youzan.yzimg.interfaces;

public interface ImageRequest {

  ImageRequest autoResize();

  ImageRequest resize(int width, int height);

  ImageRequest autoRotate();
}
