/*
 * Exercises the web support under Robolectric. A host AppCompatActivity holds a FrameLayout with
 * the default web container id, and a web fragment is added into it. The tests then drive the
 * shadowed WebView's clients directly instead of loading real pages. The local MockWebServer only
 * supplies reachable URLs, and no test waits on its responses. Lifecycle callbacks are collected
 * in events. Page-side calls are simulated by prompt(), which hands "yzbridge:" messages to the
 * chrome client's onJsPrompt. The static helpers webViewIn and prompt are also used by the other
 * test classes.
 */
package com.youzan.mobile.support.impl.web.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.youzan.mobile.ebizcore.support.CoreSupport;
import com.youzan.mobile.ebizcore.support.web.web.IWebFragmentHolder;
import com.youzan.mobile.ebizcore.support.web.web.IWebSupport;
import com.youzan.mobile.ebizcore.support.web.web.IWebViewCallback;
import com.youzan.mobile.ebizcore.support.web.web.IWebViewHolder;
import com.youzan.mobile.ebizcore.support.web.web.external.WebFragmentConfig;
import com.youzan.mobile.support.impl.web.R;
import com.youzan.mobile.support.impl.web.YzWebContainer;
import com.youzan.mobile.support.impl.web.web.system.SystemWebViewHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class SupportWebTest {

    /**
     * Bound to the loopback address on a free port (port 0) in setUp, and shut down after each
     * test.
     */
    private final MockWebServer server = new MockWebServer();
    private AppCompatActivity host;
    /**
     * Filled by the callback set in embed. Tests compare it with the expected order of lifecycle
     * names.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        YzWebContainer.init();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        // The container gets this id because embed passes the same id to addWebFragment, and the
        // web screen test searches under it.
        container.setId(R.id.ebiz_support_default_web_container);
        host.setContentView(container);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static void idle() {
        // Runs the tasks queued on the paused main looper, so work posted by fragment transactions
        // or bridge calls has finished before the next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The android.webkit.WebView under a view (the X5 view wraps the system one here). */
    public static WebView webViewIn(View view) {
        // Depth-first search: it tests the view itself, then each child in order, and returns the
        // first WebView found. It returns null when the tree holds none.
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webViewIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Simulates a page calling window.prompt. The message goes to the web view's chrome client
     * with the current URL and an empty default value, and the JsPromptResult listener ignores the
     * answer. The main looper is then drained so that bridge work posted there is done on return.
     */
    public static void prompt(WebView webView, String message) {
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(), message, "",
                new JsPromptResult(result -> { }));
        idle();
    }

    private IWebFragmentHolder embed(String url, boolean useSystemWeb) {
        // Embeds a holder taken from the web support. The overload below does the work.
        return embed(CoreSupport.getSupport(IWebSupport.class).getWebFragmentHolder(), url, useSystemWeb);
    }

    /**
     * Sets the lifecycle callback before initWebFragment, so events raised while the fragment is
     * created are recorded. It then configures the fragment, adds it to the host's container and
     * drains the looper, so the fragment's view and WebView exist on return. The progress bar is
     * turned on and location requests are turned off.
     */
    private IWebFragmentHolder embed(IWebFragmentHolder holder, String url, boolean useSystemWeb) {
        holder.setWebCallback(new IWebViewCallback() {
            @Override
            public void onWebCreate(IWebViewHolder webView) {
                events.add("create");
            }

            @Override
            public void onWebReady(IWebViewHolder webView) {
                events.add("ready");
            }

            @Override
            public void onWebJsReady(IWebViewHolder webView) {
                events.add("jsReady");
            }
        });
        WebFragmentConfig config = new WebFragmentConfig();
        config.setUseSystemWeb(useSystemWeb);
        config.setShowProgress(true);
        config.setNeedRequestLocation(false);
        holder.initWebFragment(url, null, config);
        holder.addWebFragment(host.getSupportFragmentManager(), R.id.ebiz_support_default_web_container);
        idle();
        return holder;
    }

    @Test
    public void webPageScreenShowsThePageTitleAndWalksHistoryBack() {
        String url = server.url("/shop").toString();
        // openWeb only records a started intent. The test builds SupportWebActivity from that
        // intent itself, because Robolectric does not launch started activities.
        SupportWebActivity.openWeb(host, url, null);
        Intent started = shadowOf(host).getNextStartedActivity();
        SupportWebActivity screen = Robolectric.buildActivity(SupportWebActivity.class, started).setup().get();
        idle();
        WebView webView = webViewIn(screen.findViewById(R.id.ebiz_support_default_web_container));
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        // Calls the chrome client's onReceivedTitle as a page would when its title arrives. The
        // screen copies the title into the action bar.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Shop home");
        assertEquals("Shop home", screen.getSupportActionBar().getTitle().toString());

        // With history available, one back press goes back one page and the screen stays open.
        shadowOf(webView).setCanGoBack(true);
        screen.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void embeddedFragmentLoadsTheUrlWithHeaderAndReportsReady() {
        String url = server.url("/embedded").toString();
        IWebFragmentHolder holder = CoreSupport.getSupport(IWebSupport.class).getWebFragmentHolder();
        TextView header = new TextView(host);
        // The header is added before the fragment is embedded, and the assert expects it to end up
        // inside the header layout.
        holder.addWebViewHeaderView(header);
        embed(holder, url, true);
        // The WebView is nested inside the fragment's swipe refresh layout, so the search starts
        // there.
        WebView webView = webViewIn(host.findViewById(R.id.ebiz_support_default_web_swipe_refresh_layout));
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertEquals(R.id.ebiz_support_default_web_header_layout, ((View) header.getParent()).getId());
        // The progress bar is visible while loading because embed enables it. onPageFinished then
        // hides it.
        assertEquals(View.VISIBLE, host.findViewById(R.id.ebiz_support_default_web_progress_bar).getVisibility());

        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertEquals(View.GONE, host.findViewById(R.id.ebiz_support_default_web_progress_bar).getVisibility());
        // jsReady is absent because the page never sent webReady.
        assertEquals(List.of("create", "ready"), events);
    }

    @Test
    public void headerComesBackWhenTheFragmentViewIsRebuilt() {
        IWebFragmentHolder holder = CoreSupport.getSupport(IWebSupport.class).getWebFragmentHolder();
        TextView header = new TextView(host);
        holder.addWebViewHeaderView(header);
        embed(holder, server.url("/rebuilt").toString(), true);
        // Detaching and reattaching the fragment rebuilds its view. The assert expects the same
        // header to be placed in the new header layout.
        host.getSupportFragmentManager().beginTransaction().detach(holder.getFragment()).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(holder.getFragment()).commitNow();
        assertEquals(R.id.ebiz_support_default_web_header_layout, ((View) header.getParent()).getId());
    }

    @Test
    public void builtInCallsAnswerReadyCopyOpenAndBack() {
        String url = server.url("/page").toString();
        // useSystemWeb false selects the non-system view; webViewIn still finds the
        // android.webkit.WebView inside it.
        embed(url, false);
        WebView webView = webViewIn(host.findViewById(R.id.ebiz_support_default_web_swipe_refresh_layout));

        // A webReady call from the page triggers onWebJsReady, which adds "jsReady".
        prompt(webView, "yzbridge:{\"name\":\"webReady\",\"params\":{}}");
        assertTrue(events.contains("jsReady"));

        // The copy action puts content on the clipboard as the first clip item and shows the
        // success toast string.
        prompt(webView, "yzbridge:{\"name\":\"doAction\",\"params\":{\"action\":\"copy\",\"content\":\"SKU-1\"}}");
        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SKU-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(host.getString(R.string.ebiz_support_default_web_copy_to_clipboard_success),
                ShadowToast.getTextOfLatestToast());

        String next = server.url("/next").toString();
        // gotoWebview with page "web" starts SupportWebActivity and passes the URL in EXTRA_URL.
        prompt(webView, "yzbridge:{\"name\":\"gotoWebview\",\"params\":{\"page\":\"web\",\"url\":\"" + next + "\"}}");
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(SupportWebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(next, opened.getStringExtra(SupportWebActivity.EXTRA_URL));

        // The back action finishes the host activity.
        prompt(webView, "yzbridge:{\"name\":\"doAction\",\"params\":{\"action\":\"back\"}}");
        assertTrue(host.isFinishing());
    }

    @Test
    public void fileChooserOpensTheSystemPickerAndHandsThePickBack() {
        // Granted before the chooser opens; the test does not handle a permission dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        IWebFragmentHolder holder = embed(server.url("/upload").toString(), true);
        WebView webView = webViewIn(host.findViewById(R.id.ebiz_support_default_web_swipe_refresh_layout));
        // A one-element array holds the callback's result, because a lambda can only assign to
        // effectively final locals.
        final Uri[][] picked = new Uri[1][];
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, value -> picked[0] = value,
                new WebChromeClient.FileChooserParams() {
                    public int getMode() { return MODE_OPEN; }
                    public String[] getAcceptTypes() { return new String[]{"image/*"}; }
                    public boolean isCaptureEnabled() { return false; }
                    public CharSequence getTitle() { return null; }
                    public String getFilenameHint() { return null; }
                    public Intent createIntent() { return null; }
                });
        idle();
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent content = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertArrayEquals(new String[]{"image/*", "video/*"}, content.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));

        Uri photo = Uri.parse("content://media/external/images/1");
        // A result with request code 1236, RESULT_OK and the picked Uri as data is expected to
        // reach the chooser callback as a one-element Uri array.
        holder.webOnActivityResult(1236, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, picked[0]);
    }

    @Test
    public void activityResultGoesToTheRegisteredHandlerAndPairsAreUnique() {
        IWebSupport support = CoreSupport.getSupport(IWebSupport.class);
        IWebFragmentHolder holder = support.getWebFragmentHolder();
        // The handler is keyed by the (4001, RESULT_OK) pair. It records the request code and
        // extra, and returns whether it was handed the same holder that received the result.
        support.registerWebOnActivityResult(4001, Activity.RESULT_OK, (requestCode, resultCode, data, fragmentHolder) -> {
            events.add(requestCode + ":" + data.getStringExtra("code"));
            return fragmentHolder == holder;
        });
        holder.webOnActivityResult(4001, Activity.RESULT_OK, new Intent().putExtra("code", "paid"));
        assertEquals(List.of("4001:paid"), events);
        // The lookup is by request code and result code together, so the same request with
        // RESULT_CANCELED finds nothing.
        assertNull(support.getWebOnActivityResult(4001, Activity.RESULT_CANCELED));
        try {
            support.registerWebOnActivityResult(4001, Activity.RESULT_OK, (r, c, d, h) -> true);
            fail("a pair registers once");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void urlRulesRewriteAndBlockAndTheOpenHookTakesOpenWeb() {
        IWebSupport support = CoreSupport.getSupport(IWebSupport.class);
        String local = server.url("/").toString();
        com.youzan.mobile.ebizcore.support.web.web.IWebUrlReplaceRule toLocal =
                url -> url != null && url.startsWith("https://shop.example/") ? url.replace("https://shop.example/", local) : null;
        List<String> opened = new ArrayList<>();
        support.registerWebUrlReplaceRule(toLocal);
        // Returning true for URLs ending in /blocked stops that load. The last loaded URL
        // therefore stays the rewritten /items.
        support.setWebUrlOpenRule((url, webView) -> url.endsWith("/blocked"));
        try {
            IWebViewHolder holder = support.getWebViewHolder();
            holder.initWebView(host);
            WebView webView = webViewIn(holder.getWebView());
            holder.loadUrl("https://shop.example/items");
            assertEquals(local + "items", shadowOf(webView).getLastLoadedUrl());
            holder.loadUrl("https://shop.example/blocked");
            assertEquals(local + "items", shadowOf(webView).getLastLoadedUrl());

            // With an open hook set, openWeb hands the URL to the hook and starts no activity.
            support.setOpenWebPageCall(new RecordingOpenCall(opened));
            support.openWeb(host, "https://shop.example/cart");
            assertEquals(List.of("https://shop.example/cart"), opened);
            assertNull(shadowOf(host).getNextStartedActivity());
        } finally {
            support.unregisterWebUrlReplaceRule(toLocal);
            support.setWebUrlOpenRule(null);
            support.setOpenWebPageCall(null);
        }
    }

    @Test
    public void sessionCookiesAreSavedAndCleared() {
        IWebSupport support = CoreSupport.getSupport(IWebSupport.class);
        // This local shadows the activity field, so the activity is reached as this.host.
        String host = "https://shop.example";
        support.saveSessionCookie(this.host, host, "sid=abc");
        // Saving through the support puts the cookie into the shared CookieManager. Clearing
        // removes all of it, and getCookie then returns null.
        assertTrue(CookieManager.getInstance().getCookie(host).contains("sid=abc"));
        support.clearSessionCookie(this.host);
        assertNull(CookieManager.getInstance().getCookie(host));

        // The system holder is expected to behave the same against the same CookieManager.
        IWebViewHolder system = SystemWebViewHolder.getInstance();
        system.saveSessionCookie(this.host, host, "token=t1");
        assertTrue(CookieManager.getInstance().getCookie(host).contains("token=t1"));
        system.clearSessionCookie(this.host);
        assertNull(CookieManager.getInstance().getCookie(host));
    }

    /**
     * Records the URL from every openWeb and openWebForResult overload. It ignores context, intent
     * and request code, and starts nothing.
     */
    private static class RecordingOpenCall implements IWebSupport.IOpenWebPageCall {
        private final List<String> opened;

        RecordingOpenCall(List<String> opened) {
            this.opened = opened;
        }

        public void openWeb(Context context, String url) { opened.add(url); }
        public void openWeb(Context context, String url, Intent intent) { opened.add(url); }
        public void openWebForResult(Activity activity, String url, int requestCode) { opened.add(url); }
        public void openWebForResult(Activity activity, String url, Intent intent, int requestCode) { opened.add(url); }
        public void openWebForResult(androidx.fragment.app.Fragment fragment, String url, int requestCode) { opened.add(url); }
        public void openWebForResult(androidx.fragment.app.Fragment fragment, String url, Intent intent, int requestCode) { opened.add(url); }
    }
}
