/*
 * Two dispatchers feed one JsBridgeManager: bridgeInterface takes calls arriving through the
 * CommonInterface object, and bridgeCallback takes prompts that JsInjecter.parseCompat recognises.
 * Each dispatcher posts every call to its Handler instead of running it inline. The constructor
 * installs ChromeClientWrapper as the web view's real chrome client. Any client set later only
 * becomes its delegate, so bridge prompts are caught before the caller's client sees them.
 */
package com.youzan.x5web;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.youzan.jsbridge.JsBridgeManager;
import com.youzan.jsbridge.dispatcher.MethodDispatcher;
import com.youzan.jsbridge.entrance.CommonInterface;
import com.youzan.jsbridge.method.JsMethod;
import com.youzan.jsbridge.method.JsMethodCompat;
import com.youzan.jsbridge.method.Method;
import com.youzan.jsbridge.subscriber.Subscriber;
import com.youzan.systemweb.JsInjecter;

/**
 * The bridge-enabled X5 web view: the X5 twin of com.youzan.systemweb.YZBaseWebView. Calls through
 * YZAndroidJS.doCall(json) and compat prompts ("yzbridge:" + json) reach the JsBridgeManager's
 * subscribers on the thread that built the view.
 */
public class YZBaseWebView extends WebView {
    /**
     * This is built as a field initialiser, so its Handler captures the constructing thread's
     * looper before the constructor body runs.
     */
    private final MethodDispatcher<JsMethod> bridgeInterface = new MainThreadDispatcher<>();
    /**
     * Fed only by ChromeClientWrapper.onJsPrompt, with the parsed compat calls.
     */
    private final MethodDispatcher<JsMethodCompat> bridgeCallback = new MainThreadDispatcher<>();
    private final JsBridgeManager jsBridgeManager = new JsBridgeManager(bridgeInterface, bridgeCallback);
    private final ChromeClientWrapper chromeClientWrapper = new ChromeClientWrapper();

    public YZBaseWebView(Context context) {
        super(context);
        // Page calls to the interface registered under CommonInterface.NAME are given to
        // bridgeInterface.
        addJavascriptInterface(new CommonInterface(bridgeInterface), CommonInterface.NAME);
        // super is required here: this class's own setWebChromeClient only swaps the wrapper's
        // delegate, so without this call the wrapper would never be installed and bridge prompts
        // would go unseen.
        super.setWebChromeClient(chromeClientWrapper);
    }

    public JsBridgeManager getJsBridgeManager() {
        return jsBridgeManager;
    }

    /** The given client becomes the delegate of the bridge's own chrome client. */
    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // null becomes a plain WebChromeClient, so the forwarding methods never call through a
        // null delegate.
        chromeClientWrapper.delegate = client == null ? new WebChromeClient() : client;
    }

    private static class MainThreadDispatcher<T extends Method> extends MethodDispatcher<T> {
        /**
         * A constructing thread without a looper falls back to the main looper, because the
         * Handler needs one.
         */
        private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());

        @Override
        public void doCall(@NonNull final T method, @NonNull final Subscriber<T> subscriber) {
            // post always queues, even on the handler's own thread, so onCall runs after doCall
            // and its caller have returned.
            handler.post(() -> subscriber.onCall(method));
        }
    }

    private class ChromeClientWrapper extends WebChromeClient {
        /**
         * A plain client until setWebChromeClient is called, so forwarding works from the start.
         */
        WebChromeClient delegate = new WebChromeClient();

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // A non-null result marks a bridge message; anything else is an ordinary prompt and
            // goes to the delegate.
            JsMethodCompat method = JsInjecter.parseCompat(message);
            if (method != null) {
                bridgeCallback.dispatch(method);
                // Answering at once releases the page's blocked prompt() call; the dispatched call
                // itself runs later on the handler's thread.
                result.confirm("");
                // true tells the web view the prompt is handled, so no prompt dialog appears.
                return true;
            }
            return delegate.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // This and the following overrides forward unchanged. Callbacks not overridden in this
            // class get the base WebChromeClient behaviour, not the delegate's.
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
            delegate.onPermissionRequest(request);
        }

        @Override
        public void onPermissionRequestCanceled(PermissionRequest request) {
            delegate.onPermissionRequestCanceled(request);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
            delegate.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            delegate.onGeolocationPermissionsHidePrompt();
        }

        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
            delegate.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            delegate.onHideCustomView();
        }
    }
}
