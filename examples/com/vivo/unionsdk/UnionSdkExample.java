/*
 * Runs the union SDK's client calls under Robolectric in two tests that share play. One test keeps
 * the default build values with no service app; the other changes Build.MANUFACTURER and installs
 * and binds the service package. Each test starts UnionServers and fills its maps. play then
 * queues calls before init, sets the config server's values, inits and waits for the config, and
 * makes the login, pay, real-name, shortcut, face-verify and exit calls. Callbacks posted to the
 * main looper run when the test idles it, so every wait idles the looper between checks.
 */
package com.vivo.unionsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.vivo.sdkplugin.service.UnionService;
import com.vivo.unionsdk.config.RemoteConfig;
import com.vivo.unionsdk.invoker.ResumeInvoker;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.sdkadapter.SdkCallAdapter;
import com.vivo.unionsdk.sdkadapter.SdkInitManager;
import com.vivo.unionsdk.standin.UnionServers;
import com.vivo.unionsdk.ui.UnionActivity;
import com.vivo.unionsdk.utils.Helpers;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The game's part: calls through SdkInitManager's client before and after init, once on another
 * maker's phone (the degraded client) and once on the vendor's phone with its service app.
 */
@RunWith(RobolectricTestRunner.class)
public class UnionSdkExample {

    /**
     * Set by each test before play runs; play and its helpers read them.
     */
    private Application app;
    private Activity activity;
    private UnionServers servers;

    @Test
    public void degradedPath() throws Exception {
        System.out.println("== other maker's phone: degraded client");
        app = RuntimeEnvironment.getApplication();
        servers = UnionServers.start();
        // The account the sign-in page leaves behind, known to the real-name server.
        servers.realNameAges.put("open-42", 20);
        // The cookie value is the account key, an equals sign and a URL-encoded JSON object
        // holding the openid open-42 and a token.
        CookieManager.getInstance().setCookie("https://account.vivo.com.cn/", ResourceStrings.accountKey
                + "=" + Uri.encode(new JSONObject().put("openid", "open-42").put("vivotoken", "tok-42").toString()));
        play();
        servers.stop();
    }

    @Test
    @Config(instrumentedPackages = "example.own.sandbox") // a sandbox of its own, so init runs again
    public void vendorPath() throws Exception {
        System.out.println("== vendor phone with its service app");
        app = RuntimeEnvironment.getApplication();
        // MANUFACTURER is a static final field, so it is changed through reflection.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "acme");
        PackageInfo vendorApp = new PackageInfo();
        vendorApp.packageName = "com.vivo.sdkplugin";
        // The service package is installed with versionCode 2000.
        vendorApp.versionCode = 2000;
        shadowOf(app.getPackageManager()).installPackage(vendorApp);
        // Binding to ResumeInvoker.SERVICE hands back UnionService's own binder, so the bind is
        // answered within the same process.
        shadowOf(app).setComponentNameAndServiceForBindService(ResumeInvoker.SERVICE,
                new UnionService().onBind(null));
        servers = UnionServers.start();
        // A shortcut the shortcuts server offers this game.
        servers.shortcuts.put(app.getPackageName(), new JSONArray().put(new JSONObject().put("id", "7")
                .put("title", "Gifts").put("linkAddr", "vivounion://union.vivo.com/gift")
                .put("effectiveBefore", Long.MAX_VALUE)));
        play();
        servers.stop();
    }

    private void play() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The client is fetched before init, and the same object is used afterwards.
        ISdkClient client = SdkInitManager.getInstance().getClient();

        System.out.println("-- before init (queued)");
        // These three calls come before init; the header line above marks them as queued.
        client.registerAccountCallback(activity, new VivoAccountCallback() {
            @Override
            public void onVivoAccountLogin(String name, String openId, String authToken) {
                System.out.println("account login: " + name + " " + openId);
            }

            @Override
            public void onVivoAccountLogout(int reason) {
                System.out.println("account logout: " + reason);
            }

            @Override
            public void onVivoAccountLoginCancel() {
                System.out.println("account login cancelled");
            }
        });
        client.queryVibrateStatus(status -> System.out.println("vibrate status: " + status));
        SdkCallAdapter.queryFaceVerifyResult(activity, (retCode, time) ->
                System.out.println("face verify: retCode " + retCode + ", time " + time));

        // The config server's switches for this game: shortcut requests are not held after a
        // config fetch, and a login starts the frozen-account check.
        servers.configs.put(app.getPackageName(), Map.of("contextMenuInterval", "0", "frozenFlag", "true"));
        VivoConfigInfo config = new VivoConfigInfo();
        config.setPassPrivacy(true);
        SdkInitManager.getInstance().init(app, "example-app", config);
        // Polls up to 100 times, 50 ms apart (about 5 seconds), until RemoteConfig holds
        // frozenFlag as true.
        for (int i = 0; i < 100 && !RemoteConfig.getInstance().getConfig("frozenFlag", "").equals("true"); i++) {
            Thread.sleep(50);
        }
        idle();
        System.out.println("config fetched at init: frozenFlag " + RemoteConfig.getInstance().getConfig("frozenFlag", ""));

        System.out.println("-- after init");
        client.login(activity);
        idle();
        // loginScreen returns at once when no page was started.
        loginScreen(printStartedPage());
        client.payV2(activity, new VivoPayInfo.Builder().setAppId("example-app").setCpOrderNo("order-1")
                .setProductName("gems").setOrderAmount("600").setVivoSignature("sig").build(),
                (code, info) -> System.out.println("pay: " + code + " order " + info.getCpOrderNumber()));
        idle();
        printStartedPage();
        realNameInfo(client);
        // SdkCalls share one once-call API: the next one waits out its second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        CountDownLatch shortcuts = new CountDownLatch(1);
        SdkCallAdapter.setDynamicShortcuts(activity, true, status -> {
            System.out.println("dynamic shortcuts: " + status);
            shortcuts.countDown();
        });
        await(shortcuts);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        SdkCallAdapter.queryFaceVerifyResult(activity, (retCode, time) ->
                System.out.println("face verify: retCode " + retCode + ", time " + time));
        idle();
        client.exit(activity, new VivoExitCallback() {
            @Override
            public void onExitCancel() {
                System.out.println("exit: cancel");
            }

            @Override
            public void onExitConfirm() {
                System.out.println("exit: confirm");
            }
        });
        idle();
        // The player's confirm is clicked only when the latest dialog is an AlertDialog.
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog) {
            System.out.println("exit dialog shown, the player confirms");
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        // Counts the requests by path, to show how many config fetches and frozen-state checks the
        // run made.
        System.out.println("config requests: " + servers.paths.stream().filter("/base/config/query"::equals).count()
                + ", frozen-state requests: " + servers.paths.stream().filter("/account/frozenState"::equals).count());
    }

    private void realNameInfo(ISdkClient client) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        client.getRealNameInfo(activity, new VivoRealNameInfoCallback() {
            @Override
            public void onGetRealNameInfoSucc(boolean isRealName, int age) {
                System.out.println("real name: " + isRealName + ", age " + age);
                done.countDown();
            }

            @Override
            public void onGetRealNameInfoFailed() {
                System.out.println("real name: failed");
                done.countDown();
            }
        });
        await(done);
    }

    /**
     * Runs up to 100 rounds of idling the main looper and waiting 50 ms, about 5 seconds in all;
     * idling each round lets callbacks posted to the main looper run while the test thread waits.
     * It returns quietly on a timeout.
     */
    private static void await(CountDownLatch latch) throws Exception {
        for (int i = 0; i < 100 && latch.getCount() > 0; i++) {
            idle();
            latch.await(50, TimeUnit.MILLISECONDS);
        }
    }

    /** The page the last call opened, if it opens one (the vendor client answers by itself). */
    private Intent printStartedPage() throws Exception {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Waits up to 20 times 50 ms for a started page, idling between checks, but skips the wait
        // on a phone that isVivoMobile reports as the vendor's.
        for (int i = 0; i < 20 && intent == null && !Helpers.isVivoMobile(); i++) {
            Thread.sleep(50);
            idle();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        if (intent != null) {
            // The opened page's address is read from its webUrl extra.
            System.out.println("page opened: " + intent.getStringExtra("webUrl"));
        }
        return intent;
    }

    /**
     * The web screen that login opens; the sign-in page, on a trusted address, then reports the
     * account through the screen's JS bridge as the page's script would.
     */
    private void loginScreen(Intent intent) throws Exception {
        if (intent == null) {
            return;
        }
        // The first screen is built from the intent exactly as the login call left it.
        UnionActivity screen = Robolectric.buildActivity(UnionActivity.class, intent).setup().get();
        System.out.println("login screen bridge: " + (bridge(screen) != null) + " (address not trusted)");
        // The same intent gets a new webUrl, and a second screen is built from it.
        intent.putExtra("webUrl", "https://passport.vivo.com.cn/login");
        screen = Robolectric.buildActivity(UnionActivity.class, intent).setup().get();
        Object bridge = bridge(screen);
        System.out.println("login screen on " + intent.getStringExtra("webUrl") + ", bridge: " + (bridge != null));
        // The bridge object's class is not known here, so its method is looked up and called by
        // reflection; setAccessible lets the call through even when that class is not public.
        Method login = bridge.getClass().getMethod("onVivoAccountLogin", String.class);
        login.setAccessible(true);
        // The JSON passes openid, authtoken and name as a single string.
        login.invoke(bridge, new JSONObject().put("openid", "open-7").put("authtoken", "auth-7")
                .put("name", "player7").toString());
        idle();
        System.out.println("login screen closed: " + screen.isFinishing());
    }

    private static Object bridge(Activity screen) {
        ViewGroup content = screen.findViewById(android.R.id.content);
        // Expects the content view's first child to be a ViewGroup whose own first child is the
        // WebView; any other layout makes these casts throw.
        WebView webView = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        // Returns the object registered under the name AppWebClient, or null when none was added.
        return shadowOf(webView).getJavascriptInterface("AppWebClient");
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
