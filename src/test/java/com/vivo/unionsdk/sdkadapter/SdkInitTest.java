/*
 * Robolectric tests for the SDK init manager and the call adapter: calls queued before init and
 * replayed on the chosen client, guest mode on a vendor phone, once-call throttling and the
 * degraded client's own handlers. setUp swaps the process-wide queue's client for a dynamic proxy
 * that logs each doCall as "name params" in calls and answers its callback with the answer map a
 * test sets, so the adapter tests check both what was sent and how answers are read. Tests that
 * need a fresh manager build one through its private constructor. The once-call times are cleared
 * before each test, and pastOnceCallWindow moves the main looper clock past the one-second window.
 */
package com.vivo.unionsdk.sdkadapter;

import static com.vivo.unionsdk.TestSupport.map;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.webkit.CookieManager;

import com.vivo.sdkplugin.order.MissOrderQuery;
import com.vivo.unionsdk.ResourceStrings;
import com.vivo.unionsdk.TestSupport;
import com.vivo.unionsdk.m.a.SdkClient;
import com.vivo.unionsdk.m.a.UnionSdkClient;
import com.vivo.unionsdk.m.a.d.CallHandlerFactory;
import com.vivo.unionsdk.open.GameTaskInfo;
import com.vivo.unionsdk.open.MiitIds;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.open.VivoConstants;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.open.template.SdkCall;
import com.vivo.unionsdk.standin.UnionServers;
import com.vivo.unionsdk.stat.AscribeParamsProvider;
import com.vivo.unionsdk.utils.DoubleCallInterceptor;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {

    private final List<String> events = new ArrayList<>();
    private final List<String> calls = new ArrayList<>();
    /**
     * Null until a test sets it; the proxy hands it to every callback unchanged.
     */
    private Map<String, String> answer;
    private Application app;
    private Activity activity;
    private UnionServers servers;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // "other" makes the device a non-vendor phone unless a test sets "acme".
        ShadowBuild.setManufacturer("other");
        servers = UnionServers.start();
        // The clock starts over in each test; the once-call times of earlier tests are dropped.
        ReflectionHelpers.<Map<?, ?>>getStaticField(DoubleCallInterceptor.class, "lastCallTimes").clear();
        // SdkCall.call goes through the process-wide manager: its queue runs calls on a client
        // that records them and answers with the map a test sets.
        ISdkClient recorder = (ISdkClient) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ISdkClient.class}, (proxy, method, args) -> {
                    // Only doCall is logged and answered; the proxy's other methods do nothing and
                    // return null.
                    if (method.getName().equals("doCall")) {
                        SdkCall call = (SdkCall) args[0];
                        calls.add(call.getCall() + " " + call.getCallParams());
                        if (call.getCallback() != null) {
                            call.getCallback().onSdkResult(answer);
                        }
                    }
                    return null;
                });
        SdkInitManager.getInstance().callQueue.init(recorder, app, "app", new HashMap<>(), null, null);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /**
     * Advances the looper clock by 1100 ms, just past the one-second window in which a repeated
     * once-call is dropped.
     */
    private static void pastOnceCallWindow() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    @Test
    public void callsMadeBeforeInitRunInOrderOnTheDegradedClient() {
        // Built through the private constructor so the shared instance that setUp prepared is left
        // alone.
        SdkInitManager manager = ReflectionHelpers.callConstructor(SdkInitManager.class);
        ISdkClient client = manager.getClient();
        // None of the three calls made before init answers; init replays them in order on the
        // degraded client: vibrate 3, recharge -11, community false.
        client.queryVibrateStatus(status -> events.add("vibrate " + status));
        client.recharge(activity, null, (code, info) -> events.add("recharge " + code));
        client.requestCommunityInfo((taskCenter, code, msg) -> events.add("community " + taskCenter));
        assertTrue(events.isEmpty());

        manager.init(app, "app", new VivoConfigInfo());
        assertTrue(manager.getQueueClient() instanceof UnionSdkClient);
        client.queryVibrateStatus(status -> events.add("after init " + status));
        assertEquals(asList("vibrate 3", "recharge -11", "community false", "after init 3"), events);
    }

    @Test
    public void vendorPhoneWithoutTheServiceAppRunsInGuestMode() throws Exception {
        // An "acme" phone with no service app installed gets the local SdkClient, running in guest
        // mode.
        ShadowBuild.setManufacturer("acme");
        SdkInitManager manager = ReflectionHelpers.callConstructor(SdkInitManager.class);
        // A login queued before init opens the login page: the client is local before the replay.
        manager.getClient().login(activity);
        manager.init(app, "app", new VivoConfigInfo());
        assertTrue(manager.getQueueClient() instanceof SdkClient);
        // The login page is started asynchronously, so this waits for it; its webUrl is the guest
        // sub-account login page.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("https://game-service.example/game-subaccount-login",
                shadowOf(activity).getNextStartedActivity().getStringExtra("webUrl"));
        manager.getClient().jumpTo(VivoConstants.JumpType.FORUM);
        // A forum jump in guest mode only shows this toast.
        assertEquals("游客模式暂不支持此功能", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onceCallApiMadeTwiceWithinASecondIsDropped() {
        SdkInitManager manager = ReflectionHelpers.callConstructor(SdkInitManager.class);
        manager.init(app, "app", new VivoConfigInfo());
        // The same call is made twice within a second and once after the window; the middle one is
        // dropped, leaving two answers with retCode "2".
        SdkCall call = SdkCall.newCall("queryFaceVerifyResult").withContext(app)
                .setCallback(result -> events.add(result.get("retCode")));
        manager.getClient().doCall(call);
        manager.getClient().doCall(call);
        pastOnceCallWindow();
        manager.getClient().doCall(call);
        assertEquals(asList("2", "2"), events);
    }

    @Test
    public void degradedClientAsksTheServerForTheCookieAccountsRealName() throws Exception {
        // The server knows open-1 as a 30-year-old; the cookie on the account host holds the
        // URL-encoded JSON with that open id and a token, under the key from ResourceStrings.
        servers.realNameAges.put("open-1", 30);
        CookieManager.getInstance().setCookie("https://account.vivo.com.cn/", ResourceStrings.accountKey + "="
                + Uri.encode(new JSONObject().put("openid", "open-1").put("vivotoken", "t").toString()));
        UnionSdkClient client = new UnionSdkClient();
        CountDownLatch done = new CountDownLatch(1);
        client.getRealNameInfo(activity, new VivoRealNameInfoCallback() {
            @Override
            public void onGetRealNameInfoSucc(boolean isRealName, int age) {
                events.add(isRealName + " " + age);
                done.countDown();
            }

            @Override
            public void onGetRealNameInfoFailed() {
                events.add("failed");
                done.countDown();
            }
        });
        // The answer comes from the server on another thread, so this waits for up to ten seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(asList("true 30"), events);
    }

    @Test
    public void queryOrderResultBeforeItsHandlerIsRegisteredThrows() {
        try {
            new UnionSdkClient().queryOrderResult("order-1");
            throw new AssertionError("no exception");
        } catch (RuntimeException e) {
            // The exact message is compared, not just the exception type.
            assertEquals("Must call registerOrderResultEventHandler first", e.getMessage());
        }
    }

    @Test
    public void degradedClientHandsEachReportedOrderToTheGameOnce() {
        UnionSdkClient client = new UnionSdkClient();
        client.initSdk(app, "app", new HashMap<>(), () -> { }, null);
        client.registerOrderResultEventHandler(app, list -> list.forEach(info -> events.add(info.getCpOrderNumber())));
        // Only d-ord-2 has a saved result, so reporting both orders hands just d-ord-2 to the
        // game, once.
        MissOrderQuery.saveResult(app, new OrderResultInfo.Builder().cpOrderNumber("d-ord-2").build());
        client.reportOrderComplete(asList("d-ord-2", "d-ord-9"), true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("d-ord-2"), events);
    }

    @Test
    public void adapterReadsMissingAndBadValuesAsDefaults() {
        // An empty map and a retCode of "abc" both read as code 2 and time 0; the window is passed
        // between them because the second call would otherwise be dropped.
        answer = map();
        SdkCallAdapter.queryFaceVerifyResult(app, (code, time) -> events.add("face " + code + " " + time));
        pastOnceCallWindow();
        answer = map("retCode", "abc");
        SdkCallAdapter.queryFaceVerifyResult(app, (code, time) -> events.add("face " + code + " " + time));
        assertEquals(asList("face 2 0", "face 2 0"), events);
    }

    @Test
    public void setOaidEnableFalseKeepsTheOaidOutOfTheFetchedIds() {
        // Singletons are reset so the ids provider is rebuilt after the oaid switch; this handler
        // runs with a null client.
        TestSupport.resetSingletons();
        SdkCall call = SdkCall.newCall("setOaidEnable").addParam("oaid_enable", "false");
        CallHandlerFactory.createHandler(call).handleCall(null, call);
        MiitIds.getDeviceAvalidIds(app);
        assertEquals("", AscribeParamsProvider.getInstance(app).getOaid());
        assertFalse(AscribeParamsProvider.getInstance(app).getVaid().isEmpty());
    }

    @Test
    public void notifyGameTaskSendsOnlyCompleteInfo() {
        // 21 remind times, sent with a type 3 task and rejected with the others.
        long[] tooMany = new long[21];
        // A null task and tasks missing an id, type or status are not sent, nor is a type 3 task
        // without remind times or with 21 of them.
        SdkCallAdapter.notifyGameTask(app, null);
        for (GameTaskInfo.Builder info : asList(
                new GameTaskInfo.Builder().setType("1").setStatus("start"),
                new GameTaskInfo.Builder().setId("t1").setStatus("start"),
                new GameTaskInfo.Builder().setId("t1").setType("1"),
                new GameTaskInfo.Builder().setId("t1").setType("3").setStatus("start"),
                new GameTaskInfo.Builder().setId("t1").setType("3").setStatus("start").setRemindTimes(tooMany))) {
            SdkCallAdapter.notifyGameTask(app, info.build());
        }
        assertTrue(calls.isEmpty());

        // The window is passed first, since the rejected attempts share the once-call name with
        // the complete task.
        pastOnceCallWindow();
        SdkCallAdapter.notifyGameTask(app, new GameTaskInfo.Builder().setId("t1").setType("3")
                .setStatus("start").setRemindTimes(new long[] {5, 9}).build());
        assertEquals(1, calls.size());
        assertTrue(calls.get(0), calls.get(0).startsWith("onGameTaskNotify "));
        // The remind times go out as the JSON array [5,9].
        assertTrue(calls.get(0), calls.get(0).contains("remindTimes=[5,9]"));
    }
}
