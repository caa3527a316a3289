/*
 * Passes each overridden WebViewClient callback straight to a delegate with the same arguments and
 * returns the delegate's result. Page loading, URL overrides, errors and request interception
 * therefore behave as the app's client decides. The delegate starts as a plain WebViewClient, and
 * setDelegate replaces it. Callbacks not overridden here keep the base class behaviour.
 */
package com.youzan.systemweb;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youzan.spiderman.cache.CacheHandler;

/**
 * The client YZBaseWebView installs; the client set by the app becomes its delegate.
 */
public class WebViewClientWrapper extends WebViewClient {
    private final JsInjecter jsInjecter;
    /**
     * Kept non-null so forwarding needs no check, and setDelegate(null) restores the plain client.
     */
    private WebViewClient delegate = new WebViewClient();
    private CacheHandler cacheHandler;

    public WebViewClientWrapper(JsInjecter jsInjecter) {
        this.jsInjecter = jsInjecter;
    }

    public void setDelegate(WebViewClient delegate) {
        this.delegate = delegate == null ? new WebViewClient() : delegate;
    }

    public void setCacheHandler(CacheHandler cacheHandler) {
        this.cacheHandler = cacheHandler;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        delegate.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        delegate.onPageFinished(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Both overloads are forwarded, so an app client that overrides either one still makes the
        // decision.
        return delegate.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return delegate.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        delegate.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        delegate.onReceivedError(view, request, error);
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        delegate.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The delegate must call proceed or cancel on the handler, and the base WebViewClient
        // cancels.
        delegate.onReceivedSslError(view, handler, error);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // A null result from the delegate lets the WebView load the resource itself.
        return delegate.shouldInterceptRequest(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return delegate.shouldInterceptRequest(view, request);
    }
}
