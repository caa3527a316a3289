package com.youzan.yzimg.cdn;

import android.net.Uri;

/**
 * Asks the image CDN for the size, format and quality the view needs. Only URLs on the CDN host
 * change; every other URI passes unchanged.
 */
public class CdnUrl {

    public static final String CDN_HOST = "img.cdn.example";

    /**
     * @param scaleType a consts.ScaleType code: centerCrop (6) and focusCrop (7) ask for a crop
     * @param format 1 normal (webp), 3 gif
     */
    public static Uri transform(Uri uri, int scaleType, int width, int height, int format,
                                boolean progressive, int quality) {
        if (uri == null || !CDN_HOST.equalsIgnoreCase(uri.getHost())) {
            return uri;
        }
        Uri.Builder builder = uri.buildUpon();
        if (width > 0 && height > 0) {
            builder.appendQueryParameter("w", String.valueOf(width))
                    .appendQueryParameter("h", String.valueOf(height))
                    .appendQueryParameter("crop", scaleType == 6 || scaleType == 7 ? "1" : "0");
        }
        builder.appendQueryParameter("format", format == 3 ? "gif" : "webp")
                .appendQueryParameter("q", String.valueOf(quality));
        if (progressive) {
            builder.appendQueryParameter("interlace", "1");
        }
        return builder.build();
    }
}
