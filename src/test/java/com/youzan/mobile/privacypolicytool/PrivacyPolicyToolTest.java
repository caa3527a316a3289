/*
 * Robolectric tests for the privacy-policy module: the consent screen, the second-confirm and
 * update sheets, the permission list, the policy web page, and the calls a host app makes on the
 * module singleton. setUp initialises the singleton with an app name and two permission groups,
 * and installs a host callback that logs each choice into events, so tests can assert the order of
 * choices. The update and remote-config tests first run startHost, which sets up a Wi-Fi network,
 * gateway URLs served by MockWebServer through a Dispatcher that answers by path, and an IM
 * connection to a fake server. tearDown shuts these down only when a test started them. Screens
 * are driven by clicking views and spans, then idling the main looper so posted work and fragment
 * transactions run.
 */
package com.youzan.mobile.privacypolicytool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.youzan.mobile.ebizcore.support.CoreSupport;
import com.youzan.mobile.ebizcore.support.web.web.IWebSupport;
import com.youzan.mobile.privacypolicytool.constant.PrivacyUrlConstant;
import com.youzan.mobile.privacypolicytool.data.PrivacyPolicyInfoModel;
import com.youzan.mobile.privacypolicytool.ui.PrivacyListActivity;
import com.youzan.mobile.privacypolicytool.ui.PrivacyWebViewActivity;
import com.youzan.mobile.privacypolicytool.ui.PrivacyWelcomeActivity;
import com.youzan.mobile.privacypolicytool.ui.PrivacyWelcomeFragment;
import com.youzan.mobile.privacypolicytool.ui.widget.PirvacyActionSheet;
import com.youzan.mobile.privacypolicytool.utils.PrefUtils;
import com.youzan.mobile.config.ConfigCenter;
import com.youzan.mobile.push.TestGateway;
import com.youzan.mobile.push.TestGatewayKt;
import com.youzan.mobile.remote.CarmenServiceFactory;
import com.youzan.mobile.remote.ZanRemote;
import com.youzan.mobile.zanim.CoreIMManager;
import com.youzan.mobile.zanim.FakeImServer;
import com.youzan.mobile.zanim.ImTestSupportKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyToolTest {

    /**
     * Robolectric gives each test a new application; every screen and shadow in the test uses this
     * one.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Ordered log written by the host callback and by the second-confirm callbacks.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Set only by startHost; tearDown checks it to decide whether the network fakes need closing.
     */
    private FakeImServer im;

    /** The host's answer to the consent screen. */
    private final YzPrivacyPolicyModule.PrivacyPolicyInterface host = new YzPrivacyPolicyModule.PrivacyPolicyInterface() {
        // Each answer appends a fixed word, so a test can assert both which callbacks fired and in
        // what order.
        public void agreePrivacyPolicy(Activity activity) { events.add("agree"); }
        public void disagreePrivacyPolicy(Activity activity) { events.add("disagree"); }
        public void onActivityBackPressed(Activity activity) { events.add("back"); }
        public void refuseAndroidRequestPerm(Activity activity) { events.add("refuse"); }
    };

    @Before
    public void setUp() {
        // The same two permission groups are passed for both lists; the first test expects them to
        // expand to camera plus coarse and fine location.
        YzPrivacyPolicyModule.INSTANCE.init(app, "AllValue",
                List.of("PERM_CAMERA", "PERM_LOCATION"), List.of("PERM_CAMERA", "PERM_LOCATION"));
        YzPrivacyPolicyModule.INSTANCE.setYzPrivacyPolicyInterface(host);
        // The module is a singleton and keeps custom info and the two optional hooks between
        // tests, so all three are reset here. The custom-info test sets them again.
        YzPrivacyPolicyModule.INSTANCE.setYzCustomInfo(null);
        YzPrivacyPolicyModule.INSTANCE.setYzPrivacyPolicyExtraInterface(null);
        YzPrivacyPolicyModule.INSTANCE.setYzPrivacyPolicyMultiLanguageInterface(null);
    }

    private static void idle() {
        // Runs every task already posted to the main looper, such as fragment transactions and
        // dialog shows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickLink(TextView view, String title) {
        Spanned text = (Spanned) view.getText();
        // Clicks the ClickableSpan that covers the first character of the first occurrence of
        // title. If no span covers that character, the [0] access throws.
        int start = text.toString().indexOf(title);
        text.getSpans(start, start + 1, ClickableSpan.class)[0].onClick(view);
    }

    @Test
    public void initKeepsTheHostConfigAndProvidesTheWebSupports() {
        assertEquals("AllValue", YzPrivacyPolicyModule.INSTANCE.getYzAppName());
        assertNotNull(CoreSupport.getSupport(IWebSupport.class));
        // Each group expands to its Android permissions in this order; location gives both coarse
        // and fine.
        assertEquals(List.of(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION), com.youzan.mobile.privacypolicytool.utils.PermUtils.Companion.getPermissionList());
    }

    @Test
    public void consentScreenLinksThePolicyAndReportsTheChoice() {
        // Removes any agreement stored by an earlier test, so the screen starts without consent.
        PrefUtils.defaultPrefs(app).edit().clear().commit();
        PrivacyWelcomeActivity screen = Robolectric.buildActivity(PrivacyWelcomeActivity.class).setup().get();
        idle();
        // The title is built from the app name given to init.
        assertEquals("欢迎使用AllValue", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());

        clickLink(screen.findViewById(R.id.tv_main_content), "《隐私政策》");
        // By default a link click starts the web page activity with the URL in its extra; the
        // custom-info test shows that a link hook replaces this.
        Intent link = shadowOf(screen).getNextStartedActivity();
        assertEquals(PrivacyUrlConstant.PRIVACY_URL, link.getStringExtra(PrivacyWebViewActivity.INTENT_EXTRA_URL));

        // Disagree and back only notify the host; they leave the agreement flag unset, as the next
        // assertion checks.
        screen.findViewById(R.id.btn_not_allow).performClick();
        screen.onBackPressed();
        assertFalse(YzPrivacyPolicyModule.INSTANCE.hasAgreePrivacyPolicy());
        screen.findViewById(R.id.btn_allow).performClick();
        // Allow stores the agreement, which hasAgreePrivacyPolicy then reads back.
        assertTrue(YzPrivacyPolicyModule.INSTANCE.hasAgreePrivacyPolicy());
        assertEquals(List.of("disagree", "back", "agree"), events);
    }

    @Test
    public void secondConfirmAgreeBeforeAnyRequestDoesNotOpenTheSettingsPage() {
        PrivacyWelcomeActivity screen = Robolectric.buildActivity(PrivacyWelcomeActivity.class).setup().get();
        idle();
        PrivacyWelcomeFragment welcome = (PrivacyWelcomeFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // No permission request has been made yet, so the check returns false and no settings page
        // is started.
        assertFalse(welcome.showRefuseAndNoInquire());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void settingsListShowsEachPermissionWithItsStatusAndExplains() {
        // Only the camera is granted and location stays denied, so the two rows show different
        // statuses.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        PrivacyListActivity screen = Robolectric.buildActivity(PrivacyListActivity.class).setup().get();
        idle();
        RecyclerView list = screen.findViewById(R.id.privacy_list_view);
        // Measures and lays out the list at a fixed 480×2000 so the adapter binds rows into child
        // views that can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> rows = new ArrayList<>();
        TextView camera = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_item_title);
            // Skips children that have no title view.
            if (title == null) continue;
            TextView status = list.getChildAt(i).findViewById(R.id.tv_item_status);
            rows.add(title.getText() + " " + status.getText());
            if (title.getText().toString().contains("相机")) camera = title;
        }
        // The granted camera shows the allowed label; the denied location shows the go-to-settings
        // label.
        assertEquals(List.of("允许AllValue访问相机 已允许", "允许AllValue获取位置信息 去设置"), rows);
        assertEquals("隐私政策", ((TextView) screen.findViewById(R.id.text_privacy)).getText().toString());

        ((View) camera.getParent().getParent()).performClick();
        idle();
        // The sheet is added under an empty tag, so that tag is used to find it.
        DialogFragment sheet = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("");
        TextView sheetTitle = sheet.getDialog().findViewById(R.id.title);
        assertEquals("访问相机权限", sheetTitle.getText().toString());
    }

    @Test
    public void policyPageOpensFromTheAppLinkWithItsFixedTitle() {
        YzPrivacyPolicyModule.INSTANCE.jumpToPrivacyPolicyPage();
        // The started intent is resolved through the package manager, as the system would do, and
        // must land on the web activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(PrivacyWebViewActivity.class.getName(), target.activityInfo.name);

        // An explicit class is set so Robolectric can build that activity from the intent.
        intent.setClassName(app, target.activityInfo.name);
        PrivacyWebViewActivity page = Robolectric.buildActivity(PrivacyWebViewActivity.class, intent).setup().get();
        idle();
        // A helper from the web support tests finds the WebView inside the fragment container.
        WebView webView = com.youzan.mobile.support.impl.web.web.SupportWebTest.webViewIn(
                page.findViewById(R.id.fragment_container));
        assertEquals(PrivacyUrlConstant.PRIVACY_URL, shadowOf(webView).getLastLoadedUrl());
        // A page title reported by the WebView must not replace the bar title, which stays fixed.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "rules");
        assertEquals("隐私政策", ((TextView) page.getNavigationBar().findViewById(R.id.bar_title)).getText().toString());
    }

    @Test
    public void settingsListAndPolicyPageGoBackFromTheirBar() {
        Intent policy = new Intent(app, PrivacyWebViewActivity.class)
                .putExtra(PrivacyWebViewActivity.INTENT_EXTRA_URL, PrivacyUrlConstant.PRIVACY_URL);
        // The same check runs on both screens: the back button is visible, and one click finishes
        // the screen.
        for (Activity screen : List.of(Robolectric.buildActivity(PrivacyListActivity.class).setup().get(),
                Robolectric.buildActivity(PrivacyWebViewActivity.class, policy).setup().get())) {
            View back = screen.findViewById(R.id.bar_back);
            assertTrue(back.isShown());
            back.performClick();
            assertTrue(screen.isFinishing());
        }
    }

    /**
     * What the host has running before ConfigCenter starts: the IM connection its event push
     * rides on (a fake IM server), a Wi-Fi network, and the gateways on a MockWebServer.
     */
    private MockWebServer startHost(Dispatcher gateway) throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The type name is set by reflection so code that reads it sees WIFI.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        // A shared client other tests left pointing elsewhere is dropped: the gateway's rewrite goes on a fresh one.
        ReflectionHelpers.setStaticField(ZanRemote.class, "httpClient", null);
        // Both base URLs use a host that the test gateway sends to its MockWebServer.
        CarmenServiceFactory.setBaseUrls("https://api.gateway.example/gw/entry/", "https://api.gateway.example/gw/oauthentry/");
        MockWebServer server = TestGateway.INSTANCE.start();
        server.setDispatcher(gateway);
        im = new FakeImServer();
        // IM state left by earlier tests is reset before connecting to the fake server's port on
        // loopback.
        ImTestSupportKt.resetIm(app);
        CoreIMManager.INSTANCE.startUp(app, "eventPush", true, "127.0.0.1", im.getPort());
        return server;
    }

    @After
    public void tearDown() {
        // Only tests that called startHost have an IM server; the others skip this shutdown.
        if (im != null) {
            im.close();
            TestGateway.INSTANCE.stop();
        }
    }

    /**
     * Arguments alternate a path fragment and a response body. For example, ("x/get", "{a}",
     * "y/auth", "{b}") gives the pairs at 0–1 and 2–3.
     */
    private static Dispatcher answering(String... pathsAndBodies) {
        return new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The first pair whose fragment appears in the request path wins, so order matters
                // when one fragment contains another. Unmatched requests get 404.
                for (int i = 0; i < pathsAndBodies.length; i += 2) {
                    if (request.getPath().contains(pathsAndBodies[i])) return new MockResponse().setBody(pathsAndBodies[i + 1]);
                }
                return new MockResponse().setResponseCode(404);
            }
        };
    }

    @Test
    public void updateCheckShowsTheSheetAndSignsTheNewPolicy() throws Exception {
        // Account info says a new agreement needs signing, and the auth call accepts the
        // signature.
        MockWebServer server = startHost(answering(
                "wsc.app.privacy.accountifo/1.0.0/get", "{\"response\":{\"isNeedSignPrivacyAgreement\":true}}",
                "wsc.app.privacy/1.0.0/auth", "{\"response\":true}"));
        // Client id and secret; the remote-config test shows them being sent to oauth/token.
        YzPrivacyPolicyModule.INSTANCE.setPrivacyPolicyConfig("client", "secret");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Fragment fragment = new Fragment();
        // commitNow attaches the fragment synchronously, so it is in place before the update
        // check.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "host").commitNow();

        // The last argument is the refusal callback, which logs "refused".
        YzPrivacyPolicyModule.INSTANCE.getUpdatePrivacyPolicy(activity, fragment, () -> events.add("refused"));
        // First waits for the account-info request at the gateway, then idles the looper until the
        // sheet fragment has been added.
        TestGatewayKt.awaitPath(server, "/gw/oauthentry/wsc.app.privacy.accountifo/1.0.0/get");
        DialogFragment[] sheet = new DialogFragment[1];
        ImTestSupportKt.idleUntil(() ->
                (sheet[0] = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("")) != null);
        TextView content = sheet[0].getDialog().findViewById(R.id.content);
        // The text configured under PrivacyPolicyTool/UpdateInfo, else the built-in one.
        assertEquals(ConfigCenter.Companion.getInstance().getStringByKey("PrivacyPolicyTool", "UpdateInfo", "我们更新了隐私协议内容："),
                content.getText().toString());

        // The red button signs the new policy, which must send the auth request below.
        sheet[0].getDialog().findViewById(R.id.red_btn).performClick();
        RecordedRequest sign = TestGatewayKt.awaitPath(server, "/gw/oauthentry/wsc.app.privacy/1.0.0/auth");
        // The sign request is a form body with the URL-encoded policy link and source=3.
        assertEquals("signTriggerLink=" + java.net.URLEncoder.encode(PrivacyUrlConstant.PRIVACY_URL, "UTF-8") + "&source=3",
                sign.getBody().readUtf8());
    }

    @Test
    public void remoteConfigGivesTheUpdateText() throws Exception {
        MockWebServer server = startHost(answering(
                "oauth/token", "{\"data\":{\"access_token\":\"cfg-token\"}}",
                "youzan.mobile.config/1.0.0/get", "{\"response\":{\"hasNewVersion\":true,\"versionId\":2,"
                        + "\"configs\":{\"UpdateInfo\":\"隐私政策已更新：\"}}}"));
        YzPrivacyPolicyModule.INSTANCE.setPrivacyPolicyConfig("client", "secret");
        // One fetch is expected to request a token first and then the config itself.
        ConfigCenter.Companion.getInstance().fetchRemoteConfig("PrivacyPolicyTool");
        RecordedRequest token = TestGatewayKt.awaitPath(server, "oauth/token");
        // The token request carries the credentials given to setPrivacyPolicyConfig.
        assertTrue(token.getBody().readUtf8().contains("client_id=client&client_secret=secret"));
        RecordedRequest fetch = TestGatewayKt.awaitPath(server, "youzan.mobile.config/1.0.0/get");
        // The config_key query parameter names the config group being fetched.
        assertEquals("PrivacyPolicyTool", fetch.getRequestUrl().queryParameter("config_key"));
        // Idles until the fetched value has been stored and can be read back under its key.
        ImTestSupportKt.idleUntil(() -> "隐私政策已更新：".equals(
                ConfigCenter.Companion.getInstance().getStringByKey("PrivacyPolicyTool", "UpdateInfo", "")));
    }

    @Test
    public void secondConfirmSheetAsksForPermissionsAndReportsTheAnswer() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        YzPrivacyPolicyModule.INSTANCE.showSecondConfirmDialog(activity, activity.getSupportFragmentManager(),
                new YzPrivacyPolicyModule.PrivacyPolicySecConfirmInterface() {
                    public void agreeClick() { events.add("agree"); }
                    public void refuseClick() { events.add("refuse"); }
                });
        idle();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        // The sheet title is built from the app name given to init.
        assertEquals("AllValue需要获取以下权限", ((TextView) sheet.getDialog().findViewById(R.id.title)).getText().toString());
        // The user-agreement link opens the web page with the agreement URL.
        clickLink(sheet.getDialog().findViewById(R.id.common_content), "《用户协议》");
        assertEquals(PrivacyUrlConstant.AGREEMENT_URL,
                shadowOf(activity).getNextStartedActivity().getStringExtra(PrivacyWebViewActivity.INTENT_EXTRA_URL));
        // The white button is refuse, so only refuseClick must have fired.
        sheet.getDialog().findViewById(R.id.white_btn).performClick();
        assertEquals(List.of("refuse"), events);
    }

    @Test
    public void consentQueriesAndTheFirstPermissionRequest() {
        PrefUtils.defaultPrefs(app).edit().clear().commit();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The flag is read from the default prefs, which were just cleared.
        assertFalse(YzPrivacyPolicyModule.INSTANCE.hasAgreePrivacyPolicy(activity));
        PrefUtils.defaultPrefs(app).edit().putBoolean(PrivacyUrlConstant.AGREE_PRIVACY_POLICY_MARK, true).commit();
        assertTrue(YzPrivacyPolicyModule.INSTANCE.hasAgreePrivacyPolicy(activity));
        assertTrue(YzPrivacyPolicyModule.INSTANCE.hasAgreePrivacyPolicy());

        // No permissions are granted yet, so the first-request check fails.
        assertFalse(YzPrivacyPolicyModule.INSTANCE.hasAllowFirstRequestPerms(activity));
        // Request code 9 is passed through; the permissions come from the first-request group.
        YzPrivacyPolicyModule.INSTANCE.requestFirstRequestPerms(activity, 9);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(9, request.requestCode);
        assertEquals(List.of(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION), List.of(request.requestedPermissions));
        // Once all three are granted, the check passes.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        assertTrue(YzPrivacyPolicyModule.INSTANCE.hasAllowFirstRequestPerms(activity));
    }

    @Test
    public void customInfoLanguageAndLinkHookChangeTheConsentScreen() {
        // Custom info replaces the description and policy text on the consent screen.
        PrivacyPolicyInfoModel info = new PrivacyPolicyInfoModel();
        info.setAppDescription("Open your shop in minutes");
        info.setAppPrivacyContent("Read 《隐私政策》 first.");
        YzPrivacyPolicyModule.INSTANCE.setCustomInfo(info);
        List<String> links = new ArrayList<>();
        // The hook receives the clicked link's URL. With the hook set, no web page is started, as
        // the null next activity shows.
        YzPrivacyPolicyModule.INSTANCE.setYzPrivacyPolicyExtraInterface(links::add);

        PrivacyWelcomeActivity screen = Robolectric.buildActivity(PrivacyWelcomeActivity.class).setup().get();
        idle();
        assertEquals("Open your shop in minutes", ((TextView) screen.findViewById(R.id.tv_sec_title)).getText().toString());
        assertEquals("Read 《隐私政策》 first.", ((TextView) screen.findViewById(R.id.tv_main_content)).getText().toString());
        clickLink(screen.findViewById(R.id.tv_main_content), "《隐私政策》");
        assertEquals(List.of(PrivacyUrlConstant.PRIVACY_URL), links);
        assertEquals(null, shadowOf(screen).getNextStartedActivity());

        // The language hook returns JSON whose keys override the button labels. A new screen is
        // built so the labels are read again.
        YzPrivacyPolicyModule.INSTANCE.setYzPrivacyPolicyMultiLanguageInterface(
                () -> "{\"agree_button\":\"Agree\",\"disagree_exit\":\"Exit\"}");
        screen = Robolectric.buildActivity(PrivacyWelcomeActivity.class).setup().get();
        idle();
        assertEquals("Agree", ((TextView) screen.findViewById(R.id.btn_allow)).getText().toString());
        assertEquals("Exit", ((TextView) screen.findViewById(R.id.btn_not_allow)).getText().toString());
    }

    @Test
    public void bottomSheetShowsItsLayoutAtTheBottomOfATransparentWindow() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PirvacyActionSheet sheet = PirvacyActionSheet.Companion.newInstance().setLayoutId(R.layout.privacy_sdk_perm_action_sheet);
        sheet.show(activity.getSupportFragmentManager(), "sheet");
        idle();
        View content = sheet.getDialog().findViewById(R.id.ll_container);
        assertNotNull(((android.view.ViewGroup) content).findViewById(R.id.red_btn));
        // Global layout is dispatched by hand; after it, the window must sit at the bottom and
        // fill the width.
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(Gravity.BOTTOM, sheet.getDialog().getWindow().getAttributes().gravity);
        assertEquals(android.view.WindowManager.LayoutParams.MATCH_PARENT, sheet.getDialog().getWindow().getAttributes().width);
    }
}
