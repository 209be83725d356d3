/*
 * Opens UnionActivity on a web page and drives its WebActivity through the JavaScript bridge
 * registered as "AppWebClient", checking what reaches the game. Account events go to RECORDER,
 * which setUp registers and which appends to the shared events list. Pay results go to a callback
 * the test creates. Callbacks posted to the main thread run only after
 * ShadowLooper.idleMainLooper. Several tests call controller.destroy so that what the page
 * delivers on close is seen. The last tests check that a page or link outside the trusted domain
 * gets neither a bridge nor a load.
 */
package com.vivo.unionsdk.webview;

import static com.vivo.unionsdk.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Process;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.vivo.sdkplugin.account.AccountInfo;
import com.vivo.sdkplugin.account.AccountManager;
import com.vivo.unionsdk.ConfigManager;
import com.vivo.unionsdk.ResourceStrings;
import com.vivo.unionsdk.TestSupport;
import com.vivo.unionsdk.m.a.UnionSdkClient;
import com.vivo.unionsdk.manager.CallbackDispatcher;
import com.vivo.unionsdk.manager.LoginInfoSaver;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.standin.UnionServers;
import com.vivo.unionsdk.tracking.AccountTracker;
import com.vivo.unionsdk.ui.UnionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    static final String PAGE = "https://passport.vivo.com.cn/login";
    static final String LOGIN = "{\"openid\":\"op2\",\"authtoken\":\"tk2\",\"name\":\"player\"}";
    /**
     * This is static so RECORDER can reach it, and setUp clears it before each test.
     */
    static final List<String> events = new ArrayList<>();
    static final VivoAccountCallback RECORDER = new VivoAccountCallback() {
        public void onVivoAccountLogin(String name, String openId, String authToken) {
            events.add("login " + openId + " " + authToken);
        }

        public void onVivoAccountLogout(int reason) {
            events.add("logout");
        }

        public void onVivoAccountLoginCancel() {
            events.add("cancel");
        }
    };

    UnionServers servers;
    ActivityController<UnionActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        servers = UnionServers.start();
        events.clear();
        CallbackDispatcher.getInstance().registerAccountCallback(null, RECORDER);
        AccountManager.getInstance().init(RuntimeEnvironment.getApplication());
        // Unbinds any account from this app's package so each test starts logged out.
        AccountManager.getInstance().removePkgMapping(RuntimeEnvironment.getApplication().getPackageName(), 0);
        CookieManager.getInstance().removeAllCookies(null);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /**
     * pageType is sent as a string extra. setup() runs the activity through create, start and
     * resume, and the controller is kept so tests can call destroy().
     */
    UnionActivity open(String url, int pageType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnionActivity.class)
                .putExtra("webUrl", url).putExtra("pageType", String.valueOf(pageType));
        controller = Robolectric.buildActivity(UnionActivity.class, intent).setup();
        return controller.get();
    }

    static WebView webView(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Assumes the content view's first child is a group whose first child is the WebView. Any
        // change to that layout breaks this cast.
        return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    static WebActivity.JsBridge bridge(Activity activity) {
        // Returns null when the page was given no bridge.
        return (WebActivity.JsBridge) shadowOf(webView(activity)).getJavascriptInterface("AppWebClient");
    }

    @Test
    public void loginPageHandsTheAccountToTheGame() throws Exception {
        UnionActivity activity = open(PAGE, 0);
        // Login pages load with "?from=native" appended, and pageType 0 requests portrait.
        assertEquals(PAGE + "?from=native", shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        bridge(activity).onVivoAccountLogin(LOGIN);
        // The login result is posted to the main thread, and idling the looper runs it.
        ShadowLooper.idleMainLooper();
        assertEquals("[login op2 tk2]", events.toString());
        assertTrue(activity.isFinishing());
        assertEquals("op2", AccountManager.getInstance().getAccountForPkg(activity.getPackageName()).getOpenId());
        waitFor(() -> "op2".equals(bridge(activity).getFingerCode()));
        // Login also sends stats report 2014 with the new openid and judgeSwitch "true". It
        // arrives asynchronously, hence the wait.
        waitFor(() -> servers.stats.stream().anyMatch(s -> "2014".equals(s.get("key"))
                && "op2".equals(s.get("current_openid")) && "true".equals(s.get("judgeSwitch"))));
        controller.destroy();
        // Destroying the page after a login adds no cancel.
        assertEquals(1, events.size());
    }

    @Test
    public void secondAccountIsRefusedWhileOneIsLoggedIn() {
        AccountInfo current = new AccountInfo();
        current.setOpenId("op1");
        current.setSubOpenId("op1");
        // Binds op1 to this app so that a second login has to be refused.
        AccountManager.getInstance().onRemoteLogin(RuntimeEnvironment.getApplication().getPackageName(), current, null);
        UnionActivity activity = open(PAGE, 0);
        bridge(activity).onVivoAccountLogin(LOGIN);
        ShadowLooper.idleMainLooper();
        // The refusal shows a toast, closes the page and keeps op1 bound. The game hears a cancel
        // when the page is destroyed.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("当前已有账号在登"));
        assertTrue(activity.isFinishing());
        assertEquals("op1", AccountManager.getInstance().getAccountForPkg(activity.getPackageName()).getOpenId());
        controller.destroy();
        assertEquals("[cancel]", events.toString());
    }

    @Test
    public void afterARestartAnotherAccountCanSignIn() throws Exception {
        AccountInfo last = new AccountInfo();
        last.setOpenId("op1");
        // Saving op1 as the last login does not bind it. So after login() opens the login page,
        // op2 is accepted.
        LoginInfoSaver.getInstance(RuntimeEnvironment.getApplication()).save(last, "op1");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        new UnionSdkClient().login(game);
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        bridge(open(PAGE, 0)).onVivoAccountLogin(LOGIN);
        ShadowLooper.idleMainLooper();
        assertEquals("[login op2 tk2]", events.toString());
    }

    @Test
    public void leavingAnUnfinishedLoginPageCancels() {
        UnionActivity activity = open(PAGE, 0);
        // Closing without a login reports exactly one cancel.
        activity.finish();
        controller.destroy();
        assertEquals("[cancel]", events.toString());
    }

    @Test
    public void backOnLoginPageNeedsTheSwitchOnVendorPhones() {
        // With manufacturer "acme", back first steps through web history. Once there is none, it
        // does nothing until enable_back_h5_login is "1".
        ShadowBuild.setManufacturer("acme");
        UnionActivity activity = open(PAGE, 0);
        shadowOf(webView(activity)).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
        shadowOf(webView(activity)).setCanGoBack(false);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        ConfigManager.getInstance(activity).saveValue("enable_back_h5_login", "1");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void payPageFlushesItsPendingResultOnClose() {
        List<String> results = new ArrayList<>();
        VivoPayInfo info = new VivoPayInfo.Builder().setCpOrderNo("cp1").setOrderAmount("100").build();
        // Registers the pay callback for order cp1. The test expects a single result, in place
        // once the pay page is destroyed.
        AccountTracker.getInstance().pay(open(PAGE, 1), info, new VivoPayCallback() {
            public void onVivoPayResult(int code, OrderResultInfo result) {
                results.add(code + " " + result.getCpOrderNumber() + " " + result.getTransNo());
            }
        });
        UnionActivity payPage = open(PAGE, 1);
        bridge(payPage).restartPay("cp1", "t1");
        // restartPay opens a fresh UnionActivity with pageType 1.
        Intent reopened = shadowOf(payPage).getNextStartedActivity();
        assertEquals(UnionActivity.class.getName(), reopened.getComponent().getClassName());
        assertEquals("1", reopened.getStringExtra("pageType"));
        bridge(payPage).onPayResult(0, "T9", "ok");
        payPage.finish();
        controller.destroy();
        // The order number comes from the pay info and the trans number from onPayResult.
        assertEquals("[0 cp1 T9]", results.toString());
    }

    @Test
    public void cookieCalls() {
        CookieManager cookies = CookieManager.getInstance();
        // The account cookie holds the login JSON, URL-encoded, under accountKey.
        cookies.setCookie(CookieHelper.ACCOUNT_URL, ResourceStrings.accountKey + "=" + Uri.encode(LOGIN));
        UnionActivity activity = open(PAGE, 0);
        // After the page opens, the cookie is also visible on the login page URL.
        assertTrue(cookies.getCookie(PAGE).startsWith(ResourceStrings.accountKey + "="));
        assertEquals("tk2", CookieHelper.getAccountInfo(ResourceStrings.accountKey).getAuthToken());
        WebActivity.JsBridge bridge = bridge(activity);
        bridge.addAccountSecretParam("secret=s1");
        // Logout reason 0 keeps the cookie, with the secret appended last. Reason 1 clears the
        // cookie and the saved account info.
        bridge.onVivoAccountLogout(0);
        assertTrue(cookies.getCookie(CookieHelper.ACCOUNT_URL).endsWith("secret=s1"));
        bridge.onVivoAccountLogout(1);
        assertNull(cookies.getCookie(CookieHelper.ACCOUNT_URL));
        assertNull(CookieHelper.getAccountInfo(ResourceStrings.accountKey).getOpenId());
        bridge.addAccountSecretParam("secret=s2");
        // Also clears the secret that was added after logout.
        bridge.clearAllCookie();
        assertNull(cookies.getCookie(CookieHelper.ACCOUNT_URL));
    }

    @Test
    public void pageCalls() {
        UnionActivity activity = open(PAGE, 2);
        WebActivity.JsBridge bridge = bridge(activity);
        WebView webView = webView(activity);
        // clearHistory is deferred and runs at the next doUpdateVisitedHistory.
        bridge.clearHistory(1);
        assertFalse(shadowOf(webView).wasClearHistoryCalled());
        shadowOf(webView).getWebViewClient().doUpdateVisitedHistory(webView, PAGE, false);
        assertTrue(shadowOf(webView).wasClearHistoryCalled());
        assertTrue(bridge.getAscribeParams().contains(activity.getPackageName()));
        // A msg shows a toast. The false flag leaves the process alive, while true kills it even
        // with empty JSON.
        bridge.doAntiAddiction("{\"msg\":\"time is up\"}", false);
        ShadowLooper.idleMainLooper();
        assertEquals("time is up", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        bridge.doAntiAddiction("{}", true);
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Resets the kill record so forceKillGame's kill is checked on its own.
        ShadowProcess.clearKilledProcesses();
        bridge.forceKillGame();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        bridge.close();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linkToAnUntrustedDomainIsRefused() {
        UnionActivity activity = open(PAGE, 0);
        WebView webView = webView(activity);
        // Returning true stops the load, so the last loaded URL stays the login page and the
        // bridge keeps working.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://evil.example/login"));
        assertEquals(PAGE + "?from=native", shadowOf(webView).getLastLoadedUrl());
        bridge(activity).onVivoAccountLogin(LOGIN);
        ShadowLooper.idleMainLooper();
        assertEquals("[login op2 tk2]", events.toString());
    }

    @Test
    public void untrustedPageGetsNoBridgeAndItsCallsReturnEarly() {
        // A host that only begins with the trusted one is refused: no bridge is added and nothing
        // loads.
        UnionActivity activity = open("https://passport.vivo.com.cn.evil.example/login", 0);
        assertNull(bridge(activity));
        assertNull(shadowOf(webView(activity)).getLastLoadedUrl());
        WebActivity screen = ReflectionHelpers.getField(activity, "screen");
        // Builds a bridge by hand on the activity's screen field to call methods the page never
        // received. Each call returns early.
        WebActivity.JsBridge bridge = screen.new JsBridge();
        bridge.addAccountSecretParam("secret=s1");
        assertNull(CookieManager.getInstance().getCookie(CookieHelper.ACCOUNT_URL));
        bridge.onVivoAccountLogin(LOGIN);
        bridge.forceKillGame();
        bridge.doAntiAddiction("{\"msg\":\"time is up\"}", true);
        ShadowLooper.idleMainLooper();
        // The concatenation equals "" only if both getters return empty strings rather than null.
        assertEquals("", bridge.getAscribeParams() + bridge.getFingerCode());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(activity.isFinishing());
    }
}
