/*
 * A hook that lets the app rewrite or reject the source URI of each Fresco request before it is
 * built. Subclasses supply filterSource. A null URI or any exception yields a null request, which
 * FrescoDownloader drops.
 */
package com.youzan.yzimg.impls;

import android.net.Uri;

import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.youzan.yzimg.interfaces.ImageRequestFilter;

public abstract class RequestSupplier implements ImageRequestFilter {

    /**
     * A single filter for the whole process, set by FrescoLoaderManager.setRequestFilter.
     */
    static RequestSupplier requestFilter;

    @Override
    public final ImageRequest get(ImageRequestBuilder builder) {
        try {
            Uri uri = filterSource(builder.getSourceUri());
            if (uri == null) {
                return null;
            }
            builder.setSource(uri);
            return builder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    static ImageRequest buildRequest(ImageRequestBuilder builder) {
        // With no filter installed, the builder is built unchanged.
        if (requestFilter == null) {
            return builder.build();
        }

        return requestFilter.get(builder);
    }
}
