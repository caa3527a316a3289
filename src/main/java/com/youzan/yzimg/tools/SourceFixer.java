package com.youzan.yzimg.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

/**
 * Cleans image sources before they reach Fresco.
 */
public class SourceFixer {

    /** True when the resource is an XML drawable (shape, selector...), which Fresco cannot fetch. */
    public static boolean isXmlFile(Resources resources, int res) {
        try {
            TypedValue value = new TypedValue();
            resources.getValue(res, value, true);
            return value.string != null && value.string.toString().endsWith(".xml");
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }

    /** Null becomes "", blanks are trimmed and a scheme-relative "//host/..." gets https. */
    public static String checkUrl(String url) {
        if (url == null) {
            return "";
        }
        url = url.trim();
        return url.startsWith("//") ? "https:" + url : url;
    }

    /** The drawable, or null without a context, for id 0 or a missing resource. */
    public static Drawable findDrawable(Context context, int res) {
        if (context == null || res == 0) {
            return null;
        }
        try {
            return ContextCompat.getDrawable(context, res);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
