package com.youzan.systemweb.event;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.youzan.jsbridge.method.JsMethod;
import com.youzan.systemweb.JsSubscriber;
import com.youzan.systemweb.JsTrigger;

/**
 * The page's "previewImage" call ({"url": image}): shows the image in the system viewer.
 */
public class PreviewImageSubscriber extends JsSubscriber {

    @Override
    public String subscribe() {
        return "previewImage";
    }

    @Override
    public void onCall(WebView webView, JsMethod method, JsTrigger trigger) {
        JsMethod.Value url = method.getParams().get("url");
        if (webView == null || url == null || url.getStringValue() == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url.getStringValue()), "image/*");
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(webView.getContext() instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // Uri.parse does no validation, so a string that no app can view ends in the catch
            // below.
            webView.getContext().startActivity(intent);
        } catch (ActivityNotFoundException ignore) {
            // no viewer installed: the call is dropped
        }
    }
}
