/*
 * Forwards every overridden WebChromeClient callback to a delegate. The delegate starts as a plain
 * WebChromeClient, and setDelegate replaces it. Only onJsPrompt is intercepted: the JsInjecter
 * sees each prompt first, and the delegate gets it only when the message is not a bridge call.
 * Callbacks not overridden here fall back to the base WebChromeClient behaviour and never reach
 * the delegate.
 */
package com.youzan.systemweb;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.youzan.spiderman.cache.CacheHandler;

/**
 * The chrome client YZBaseWebView installs: it takes the bridge's compat prompts and hands
 * everything else to the client set by the app.
 */
public class WebChromeClientWrapper extends WebChromeClient {
    private final JsInjecter jsInjecter;
    /**
     * Never null: a plain WebChromeClient stands in until setDelegate supplies another, so no
     * forwarding call needs a null check.
     */
    private WebChromeClient delegate = new WebChromeClient();
    private CacheHandler cacheHandler;

    public WebChromeClientWrapper(JsInjecter jsInjecter) {
        this.jsInjecter = jsInjecter;
    }

    public void setDelegate(WebChromeClient delegate) {
        // Passing null restores the plain default instead of clearing the field.
        this.delegate = delegate == null ? new WebChromeClient() : delegate;
    }

    public void setCacheHandler(CacheHandler cacheHandler) {
        this.cacheHandler = cacheHandler;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        delegate.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        delegate.onReceivedTitle(view, title);
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        delegate.onReceivedIcon(view, icon);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // The delegate's return value says whether the chooser is handled, and a delegate that
        // returns true must later call filePathCallback.
        return delegate.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return delegate.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return delegate.onJsConfirm(view, url, message, result);
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // The delegate must grant or deny the request, and the base WebChromeClient denies it.
        delegate.onPermissionRequest(request);
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        delegate.onPermissionRequestCanceled(request);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        delegate.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        delegate.onGeolocationPermissionsHidePrompt();
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        delegate.onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        delegate.onHideCustomView();
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // A bridge prompt is confirmed by the injecter and stops here because of the short
        // circuit. The app's client therefore sees only ordinary page prompts.
        return jsInjecter.onJsPrompt(message, result)
                || delegate.onJsPrompt(view, url, message, defaultValue, result);
    }
}
