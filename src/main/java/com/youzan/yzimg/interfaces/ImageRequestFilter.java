/*
 * get turns a Fresco builder into a request, written fully qualified because this package has its
 * own ImageRequest; filterSource rewrites a Uri and may throw.
 */
package com.youzan.yzimg.interfaces;

import android.net.Uri;

import com.facebook.imagepipeline.request.ImageRequestBuilder;

public interface ImageRequestFilter {

  com.facebook.imagepipeline.request.ImageRequest get(ImageRequestBuilder builder);

  Uri filterSource(Uri originalUri) throws Exception;
}
