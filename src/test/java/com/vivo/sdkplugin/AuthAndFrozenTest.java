package com.vivo.sdkplugin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.vivo.sdkplugin.account.AccountInfo;
import com.vivo.sdkplugin.account.AccountManager;
import com.vivo.sdkplugin.callback.QueryAuthenticStatusCallback;
import com.vivo.sdkplugin.interceptor.GamePayInterceptor;
import com.vivo.sdkplugin.interceptor.Interceptor;
import com.vivo.sdkplugin.interceptor.ParamsInterceptor;
import com.vivo.sdkplugin.interceptor.VersionInterceptor;
import com.vivo.sdkplugin.request.RequestParams;
import com.vivo.sdkplugin.state.AccountStateManager;
import com.vivo.unionsdk.TestSupport;
import com.vivo.unionsdk.cmd.Callback;
import com.vivo.unionsdk.config.ConfigStore;
import com.vivo.unionsdk.config.RemoteConfig;
import com.vivo.unionsdk.manager.UnionManager;
import com.vivo.unionsdk.manager.activity.ActivityTracker;
import com.vivo.unionsdk.standin.UnionServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AuthAndFrozenTest {

    private final List<String> events = new ArrayList<>();
    private final Interceptor last = chain -> events.add("passed");
    private Application app;
    private ActivityController<Activity> controller;
    private Activity activity;
    private UnionServers servers;

    @Before
    public void setUp() throws Exception {
        // Other tests may have left the manager connected to a service app.
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // ActivityTracker has to see the lifecycle for the freeze page to know if the activity is
        // in front.
        app.registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
        // setup() takes the activity to resumed, so it starts out in front.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        servers = UnionServers.start();
    }

    @After
    public void tearDown() {
        app.unregisterActivityLifecycleCallbacks(ActivityTracker.getInstance());
        AccountStateManager.getInstance().reset();
        servers.stop();
    }

    private AuthContext auth(String appId, String token, Interceptor first) {
        return new AuthContext(activity, "key", appId, "open-1", token,
                code -> events.add("failed " + code), first, last);
    }

    /**
     * Each call takes the next started activity out of the queue, so a second call can return
     * null.
     */
    private String startedJump() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getStringExtra("j_type") + "/" + intent.getStringExtra("type");
    }

    @Test
    public void paramsInterceptorNamesOnlyTheFirstMissingValue() {
        // With appId and token both empty, the chain stops without calling the failure callback,
        // and only the appId message is logged.
        auth("", "", new ParamsInterceptor()).proceed();
        assertTrue(events.isEmpty());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Authentic.ParamsInterceptor");
        assertTrue(logs.get(logs.size() - 1).msg.endsWith("!appId is null"));
        auth("app", "token", new ParamsInterceptor()).proceed();
        assertEquals(asList("passed"), events);
    }

    @Test
    public void versionInterceptorWithoutTheAbilityOpensTheUpgradePage() {
        auth("app", "token", new VersionInterceptor()).proceed();
        assertEquals("1002/1", startedJump());
        assertTrue(events.isEmpty());
    }

    @Test
    public void gamePayInterceptorGoesOnOnlyOnZero() {
        // Each code gets its own chain. Only 7 reports a failure, only 0 reaches last, -500
        // records nothing, and the three runs start a single jump page between them.
        for (int code : new int[] {-500, 7, 0}) {
            auth("app", "token", new GamePayInterceptor()).proceed();
            UnionManager.getInstance().onSdkCommandResult(code);
        }
        assertEquals("1002/2", startedJump());
        assertNull(startedJump());
        assertEquals(asList("failed 7", "passed"), events);
    }

    @Test
    public void aParamErrorDoesNotReachAnEarlierChainsCallback() {
        auth("app", "token", new GamePayInterceptor()).proceed();
        UnionManager.getInstance().onSdkCommandResult(7);
        // The params failure in the second chain adds no event, not even through the first chain's
        // callback.
        auth("", "", new ParamsInterceptor()).proceed();
        assertEquals(asList("failed 7"), events);
    }

    @Test
    public void authenticStatusWithABadCodeReports104() {
        // "abc" cannot be read as a number and is reported as 104, while "-500" is passed on
        // unchanged.
        for (String code : new String[] {"abc", "-500"}) {
            UnionManager.getInstance().setCommandCallback(new RequestParams(), result -> events.add("result " + result),
                    app.getPackageName());
            Bundle data = new Bundle();
            data.putString("authenticResultCode", code);
            // exec is reached through reflection on Callback, with the app context and the bundle
            // as its arguments.
            ReflectionHelpers.callInstanceMethod(Callback.class, new QueryAuthenticStatusCallback(), "exec",
                    ClassParameter.from(Context.class, app), ClassParameter.from(Bundle.class, data));
        }
        assertEquals(asList("result 104", "result -500"), events);
    }

    private void signIn(String openId) {
        AccountInfo account = new AccountInfo();
        account.setOpenId(openId);
        account.setSubOpenId(openId);
        account.setVivoToken("token");
        AccountManager.getInstance().init(app);
        // The login is made for this app's own package, so the frozen check finds an account.
        AccountManager.getInstance().onRemoteLogin(app.getPackageName(), account, null);
    }

    private int frozenRequests() {
        return (int) servers.paths.stream().filter(p -> p.equals("/account/frozenState")).count();
    }

    private void requestAndWait(int requests) throws Exception {
        AccountStateManager.getInstance().requestState(app, app.getPackageName());
        settle(requests);
    }

    /**
     * The first loop waits up to about 2 s for the server to see the requests. The second then
     * idles the main looper 50 times, 10 ms apart, so that answers posted to it are handled.
     */
    private void settle(int requests) throws Exception {
        for (int i = 0; i < 200 && frozenRequests() < requests; i++) {
            Thread.sleep(10);
        }
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void frozenStateIsAskedOnlyOnceAtATime() throws Exception {
        signIn("open-1");
        // The pause keeps the first request open, so the second call comes while the first is
        // still running and sends nothing.
        servers.pause();
        AccountStateManager.getInstance().requestState(app, app.getPackageName());
        AccountStateManager.getInstance().requestState(app, app.getPackageName());
        servers.resume();
        settle(1);
        assertEquals(1, frozenRequests());
        // Once the first request has ended, a new call sends again.
        requestAndWait(2);
        assertEquals(2, frozenRequests());
    }

    @Test
    public void freezePageOpensOnlyWhenFrozenAndInFront() throws Exception {
        signIn("open-2");
        requestAndWait(1);
        assertNull(startedJump());
        servers.frozenOpenIds.add("open-2");
        controller.pause().stop();
        // The account is now frozen, but the activity is stopped, so no page opens.
        requestAndWait(2);
        assertNull(startedJump());
        controller.start().resume();
        requestAndWait(3);
        // In front again, the freeze page opens with j_type 1005 and no type extra.
        assertEquals("1005/null", startedJump());
    }

    @Test
    public void loginStartsAFrozenCheckEveryInterval() throws Exception {
        signIn("open-3");
        // Values put in the store before init are what RemoteConfig reads; an interval of 60
        // matches the 60 s the looper is moved ahead below.
        new ConfigStore(app).put("frozenFlag", "true");
        new ConfigStore(app).put("frozenInterval", "60");
        RemoteConfig.getInstance().init(app);
        AccountStateManager.getInstance().onLogin(app.getPackageName());
        settle(1);
        // Moving the main-looper clock 60 s ahead triggers the second check without a new login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        settle(2);
        assertEquals(2, frozenRequests());
    }
}
