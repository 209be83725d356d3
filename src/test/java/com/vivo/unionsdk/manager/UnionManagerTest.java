package com.vivo.unionsdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ServiceConnection;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import com.vivo.sdkplugin.account.AccountInfo;
import com.vivo.sdkplugin.account.AccountManager;
import com.vivo.sdkplugin.request.RequestParams;
import com.vivo.sdkplugin.service.UnionService;
import com.vivo.unionsdk.ConfigManager;
import com.vivo.unionsdk.SessionManager;
import com.vivo.unionsdk.TestSupport;
import com.vivo.unionsdk.UserInfoStore;
import com.vivo.unionsdk.cmd.CommandClient;
import com.vivo.unionsdk.config.RemoteConfig;
import com.vivo.unionsdk.invoker.ResumeInvoker;
import com.vivo.unionsdk.m.a.SdkClient;
import com.vivo.unionsdk.m.a.UnionSdkClient;
import com.vivo.unionsdk.m.a.d.CallHandlerFactory;
import com.vivo.unionsdk.manager.activity.cache.ActivityInfoCache;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.SecretaryHandler;
import com.vivo.unionsdk.open.SignPayInfo;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.open.VivoConstants;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRechargeInfo;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.open.template.SdkCall;
import com.vivo.unionsdk.sdkadapter.SdkInitManager;
import com.vivo.unionsdk.standin.UnionServers;
import com.vivo.unionsdk.utils.UIUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UnionManagerTest {

    /**
     * Each game-facing callback appends one line here in firing order; several tests clear it
     * after login so only later events are compared.
     */
    private final List<String> events = new ArrayList<>();
    private Application app;
    /**
     * Acts as the service app: its received bundles show what the manager sent, and setPayResult,
     * setExitConfirm, abilities and push shape what it answers.
     */
    private UnionService service;
    private UnionServers servers;
    private UnionManager um;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The managers are process-wide singletons; without this reset a manager initialised by an
        // earlier test would ignore init here, as secondInitIsIgnored expects of a second init.
        TestSupport.resetSingletons();
        // The init manager keeps its context and activity cache in fields, which are replaced
        // directly so no earlier test's activity is still tracked.
        ReflectionHelpers.setField(SdkInitManager.getInstance(), "appContext", null);
        ReflectionHelpers.setField(SdkInitManager.getInstance(), "activityInfoCache", new ActivityInfoCache());
        app = RuntimeEnvironment.getApplication();
        // Manufacturer "acme" makes this a vendor phone; the shortcut test switches to "other" to
        // get -3, and the last test expects "non acme phone not support" from the other client.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "acme");
        // Installs the service app at version 2000; tests that later call this with 600 expect the
        // old-version answers (-1) from recharge and sendCommand.
        vendorVersion(2000);
        service = new UnionService();
        // A bind request for the ResumeInvoker component gets this service's binder, so the
        // invoker talks to the in-process service.
        shadowOf(app).setComponentNameAndServiceForBindService(ResumeInvoker.SERVICE, service.onBind(null));
        servers = UnionServers.start();
        RemoteConfig.getInstance().init(app);
        um = UnionManager.getInstance();
    }

    @After
    public void tearDown() {
        servers.stop();
        // A game task notify leaves its time as the last "click" for later tests.
        ReflectionHelpers.setStaticField(UIUtils.class, "lastClickTime", 0L);
    }

    /**
     * Installing under the same package name again replaces the record, so a mid-test call changes
     * the version that later calls see.
     */
    private void vendorVersion(int code) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.vivo.sdkplugin";
        info.versionCode = code;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Privacy is set on PrivacyManager as well as in the config; with privacy false, calls wait
     * until a later setPrivacy(true, appType). Idling after init and again after building the
     * activity lets posted init and lifecycle work finish first.
     */
    private void init(int appType, boolean privacy) {
        VivoConfigInfo config = new VivoConfigInfo();
        config.setAppType(appType);
        config.setPassPrivacy(privacy);
        PrivacyManager.getInstance().setPrivacy(privacy, appType);
        um.init(app, "app-key", false, config);
        idle();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Matches the int under "what" in each received bundle; returns an empty list, not null, when
     * none match.
     */
    private List<Bundle> sent(int what) {
        List<Bundle> list = new ArrayList<>();
        for (Bundle b : service.received) {
            if (b.getInt("what") == what) {
                list.add(b);
            }
        }
        return list;
    }

    /**
     * Returns null when nothing was sent with that code, so reading a field of the result then
     * throws.
     */
    private Bundle last(int what) {
        List<Bundle> list = sent(what);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /**
     * Registers a callback that logs login, logout and cancel, then logs in and idles; the
     * returned account is the one stored for this package, null if login did not finish.
     */
    private AccountInfo login() {
        um.registerAccountCallback(activity, new VivoAccountCallback() {
            @Override
            public void onVivoAccountLogin(String name, String openId, String authToken) {
                events.add("login " + name + " " + openId);
            }

            @Override
            public void onVivoAccountLogout(int reason) {
                events.add("logout " + reason);
            }

            @Override
            public void onVivoAccountLoginCancel() {
                events.add("cancel");
            }
        });
        um.login(activity);
        idle();
        return AccountManager.getInstance().getAccountForPkg(app.getPackageName());
    }

    /**
     * Each pay event reads "tag code cpOrderNumber transNo"; a missing order or trans number
     * prints as null.
     */
    private VivoPayCallback payCallback(final String tag) {
        return (code, info) -> events.add(tag + " " + code + " " + info.getCpOrderNumber() + " " + info.getTransNo());
    }

    /**
     * Only the order number varies; app id, product, amount "600" and signature are fixed.
     */
    private static VivoPayInfo order(String no) {
        return new VivoPayInfo.Builder().setAppId("app").setCpOrderNo(no).setProductName("gem")
                .setOrderAmount("600").setVivoSignature("sig").build();
    }

    @Test
    public void initReachesServiceAndLoginAnswersWithMaskedAccount() {
        init(1, true);
        assertTrue(um.getInvokerState() instanceof ResumeInvoker);
        assertEquals(1, sent(10001).size());
        assertEquals(1, sent(10002).size());
        AccountInfo account = login();
        assertEquals("2", last(10027).getString("jumpType"));
        // The game receives the name run through the same masker, while the open id passes
        // unchanged.
        assertEquals(Arrays.asList("login " + com.vivo.sdkplugin.account.AccountMasker.maskAccount(account.getName())
                + " " + account.getOpenId()), events);
        assertEquals(account.getOpenId(), UserInfoStore.getInstance(app).getLastOpenId());
        assertTrue(SessionManager.getInstance().hasPage(app.getPackageName(), 2));
    }

    @Test
    public void callBeforeInitWaitsAsPendingActionUntilPrivacyAgreed() {
        // Listing the package under "privacyListen" makes calls before privacy agreement wait as
        // pending actions: the login adds no event and no init bundle goes out until
        // setPrivacy(true, 1).
        ConfigManager.getInstance(app).saveValue("privacyListen", app.getPackageName());
        init(1, false);
        login();
        assertTrue(events.isEmpty());
        assertTrue(sent(10001).isEmpty());
        PrivacyManager.getInstance().setPrivacy(true, 1);
        idle();
        assertEquals(1, sent(10001).size());
        assertEquals(1, events.size());
        assertTrue(events.get(0).startsWith("login "));
    }

    @Test
    public void rechargeBeforeInitIsReplayedUnderOneInitDialog() {
        ConfigManager.getInstance(app).saveValue("privacyListen", app.getPackageName());
        init(1, false);
        // Two recharges made while waiting share one init dialog; after agreement the replay sends
        // the recharge page and the dialog is no longer showing.
        um.startRecharge(activity, new VivoRechargeInfo("app", "u1"), payCallback("coin"));
        um.startRecharge(activity, new VivoRechargeInfo("app", "u2"), payCallback("coin"));
        idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(sent(10027).isEmpty());
        PrivacyManager.getInstance().setPrivacy(true, 1);
        idle();
        assertEquals("13", last(10027).getString("jumpType"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void callbacksAfterTheContextIsReleasedAreIgnored() {
        init(1, true);
        // The first configuration change is forwarded once; after releaseContext, neither a second
        // change nor onSdkInitFinished sends anything more.
        app.onConfigurationChanged(new Configuration());
        idle();
        assertEquals(1, sent(10008).size());
        um.releaseContext();
        app.onConfigurationChanged(new Configuration());
        um.onSdkInitFinished(0);
        idle();
        assertEquals(1, sent(10008).size());
    }

    @Test
    public void secondInitIsIgnored() {
        init(1, true);
        VivoConfigInfo other = new VivoConfigInfo();
        other.setAppType(2);
        // A second init with another key and app type 2 leaves the app type at 1 and sends no
        // second init bundle.
        um.init(app, "other-key", false, other);
        idle();
        assertEquals(1, UnionManager.resolveAppType(app, app.getPackageName()));
        assertEquals(1, sent(10001).size());
    }

    @Test
    public void payCallbacksAreKeptPerOrderAndFireOnce() {
        init(1, true);
        login();
        events.clear();
        um.pay(activity, order("A1"), payCallback("a"));
        idle();
        // The first order is answered before the result is switched to 0, so A1 reports -1 and B2
        // reports 0, each with a trans number starting with T.
        service.setPayResult(0);
        um.pay(activity, order("B2"), payCallback("b"));
        idle();
        assertEquals("39", last(10027).getString("jumpType"));
        assertEquals(2, events.size());
        assertTrue(events.get(0).startsWith("a -1 A1 T"));
        assertTrue(events.get(1).startsWith("b 0 B2 T"));
        // A repeated result for A1 pushed from the service adds no event: each order's callback
        // fires only for its first answer.
        Bundle again = new Bundle();
        again.putString("result", "0");
        again.putString("cpOrderNumber", "A1");
        service.push(50003, again);
        idle();
        assertEquals(2, events.size());
    }

    @Test
    public void payNowWithholdAndRecharge() {
        init(1, true);
        service.setPayResult(0);
        um.payNow(activity, order("N1"), payCallback("now"), 2);
        idle();
        assertEquals("2", last(10027).getString("frontPayType"));
        um.payWithHold(activity, order("W1"), payCallback("hold"));
        // A withhold order without an agreement number (W1) reports -1 and no trans number; W2
        // carries one and succeeds.
        VivoPayInfo withhold = new VivoPayInfo.Builder().setCpOrderNo("W2").setOrderAmount("100")
                .setCpAgreementNo("AG").build();
        um.payWithHold(activity, withhold, payCallback("hold"));
        idle();
        assertEquals("45", last(10027).getString("jumpType"));
        um.startRecharge(activity, new VivoRechargeInfo("app", "u1"), payCallback("coin"));
        idle();
        assertEquals("13", last(10027).getString("jumpType"));
        // With the service app at version 600, the recharge reports -1, as the last expected event
        // shows.
        vendorVersion(600);
        um.startRecharge(activity, new VivoRechargeInfo("app", "u1"), payCallback("old"));
        idle();
        assertEquals(Arrays.asList("now 0 N1 T", "hold -1 W1 null", "hold 0 W2 T", "coin 0 null 0", "old -1 null 1"),
                trimTransNos(events));
    }

    /**
     * Cuts the varying hex after " T" at the end of an event, e.g. "now 0 N1 T3fa" becomes "now 0
     * N1 T"; "coin 0 null 0" is left as it is because its last field has no T.
     */
    private static List<String> trimTransNos(List<String> list) {
        List<String> out = new ArrayList<>();
        for (String s : list) {
            out.add(s.replaceAll(" T[0-9a-f]+$", " T"));
        }
        return out;
    }

    @Test
    public void signPayResultTextAndOnce() {
        init(1, true);
        // A sign-pay without an agreement number answers -3 through its callback.
        um.startSignPay(activity, new SignPayInfo("app", null, "sig"), (code, no) -> events.add("bad " + code));
        idle();
        um.startSignPay(activity, new SignPayInfo("app", "AG1", "sig"), (code, no) -> events.add("sign " + code + " " + no));
        // Runs only one main-looper task so the second sign-pay is in flight when its result
        // arrives.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // A result code that is not a number reaches the callback as -100, together with the order
        // number C1.
        um.onSignPayResult("not-a-number", "C1", "AG1");
        idle();
        assertEquals("49", last(10027).getString("jumpType"));
        assertEquals(Arrays.asList("bad -3", "sign -100 C1"), events);
    }

    @Test
    public void exitDialogConfirmsOrDismisses() {
        init(1, true);
        VivoExitCallback callback = new VivoExitCallback() {
            @Override
            public void onExitCancel() {
                events.add("cancel");
            }

            @Override
            public void onExitConfirm() {
                events.add("confirm");
            }
        };
        // The first dialog is confirmed under the service's default; confirm is then switched off
        // so the second is cancelled, and both requests reach the service.
        um.showExitDialog(activity, callback);
        idle();
        service.setExitConfirm(false);
        um.showExitDialog(activity, callback);
        idle();
        assertEquals(Arrays.asList("confirm", "cancel"), events);
        assertEquals(2, sent(10027).size());
    }

    @Test
    public void vibrateFollowsServiceAbility() {
        init(1, true);
        um.queryVibrateStatus(status -> events.add("status " + status));
        um.gameVibrate(3);
        um.cancelVibrate();
        idle();
        assertEquals("3", last(10015).getString("effectId"));
        assertEquals(1, sent(10016).size());
        // After the vibrate ability is removed, a client launch command refreshes the abilities:
        // the status now reads 2 and gameVibrate(4) is not sent.
        service.abilities.remove("vibrate");
        CommandClient.getInstance().sendCommandToServer(app.getPackageName(), new com.vivo.unionsdk.cmd.ClientLaunchCommand());
        idle();
        um.queryVibrateStatus(status -> events.add("status " + status));
        um.gameVibrate(4);
        idle();
        assertEquals(Arrays.asList("status 0", "status 2"), events);
        assertEquals(1, sent(10015).size());
    }

    @Test
    public void callsMadeRightAfterInitWaitForTheServiceAppsAbilities() {
        // No init helper and no idle before the calls: the vibrate query and the order handler
        // made right after init wait for the abilities, then run once each.
        VivoConfigInfo config = new VivoConfigInfo();
        config.setPassPrivacy(true);
        um.init(app, "app-key", false, config);
        um.queryVibrateStatus(status -> events.add("status " + status));
        um.registerOrderResultHandler(app, list -> events.add("orders " + list.size()));
        idle();
        assertEquals(Arrays.asList("status 0"), events);
        assertEquals(1, sent(10011).size());
    }

    @Test
    public void jumpCommunityRoleCoolLightAndCommands() {
        init(1, true);
        // The login the game registers itself counts as the logged-in account.
        um.registerLogin(activity, "open-9", "token", "ext", "sign");
        idle();
        um.jump(VivoConstants.JumpType.FORUM);
        um.jump(VivoConstants.JumpType.SECRETARY);
        um.requestCommunity((task, code, msg) -> events.add("community " + task + " " + code));
        um.reportRoleInfo(new VivoRoleInfo("r1", "9", "hero", "s1", "east"));
        // The cool-light level reaches the service as the string "2".
        um.showCoolLight(2);
        um.sendCommand(app, "share", "hello", (type, code, msg) -> events.add(type + " " + code + " " + msg));
        idle();
        assertEquals("FORUM", last(10026).getString("jumpType"));
        assertEquals(1, sent(10013).size());
        assertEquals("hero", last(10019).getString("roleName"));
        assertEquals("2", last(10014).getString("level"));
        // Against version 600, sendCommand answers -1 with an empty message.
        vendorVersion(600);
        um.sendCommand(app, "share", "again", (type, code, msg) -> events.add(type + " " + code + " " + msg));
        idle();
        assertEquals(Arrays.asList("community true 0", "share 0 hello", "share -1 "), events);
    }

    @Test
    public void missOrderHandlerAndQueries() {
        init(1, true);
        List<String> orders = new ArrayList<>();
        // Every order the handler receives is logged as "cpOrderNumber/transNo".
        um.registerOrderResultHandler(app, list -> {
            for (OrderResultInfo info : list) {
                orders.add(info.getCpOrderNumber() + "/" + info.getTransNo());
            }
        });
        idle();
        assertEquals(1, sent(10011).size());
        // The pushed key holds one order as JSON; the push, the list query and the single query
        // each deliver M1/T9, three in all, and M2 adds nothing.
        Bundle key = new Bundle();
        key.putString("key", "{\"cpOrderNumber\":\"M1\",\"transNo\":\"T9\"}");
        service.push(50015, key);
        idle();
        um.queryOrderResults(Arrays.asList("M1", "M2"));
        um.queryOrderResult("M1");
        idle();
        assertEquals(Arrays.asList("M1/T9", "M1/T9", "M1/T9"), orders);
    }

    @Test
    public void secretaryEnableAndUnread() {
        // Registering reports enable true with push status 0; the unread count pushed as the
        // string "5" arrives as the int 5.
        SecretaryHandler handler = new SecretaryHandler() {
            @Override
            public void onMessageCountChanged(int count) {
                events.add("unread " + count);
            }

            @Override
            public void onSecretaryEnable(boolean enable, int pushStatus) {
                events.add("enable " + enable + " " + pushStatus);
            }
        };
        init(1, true);
        um.registerSecretaryHandler(app, handler);
        idle();
        Bundle unread = new Bundle();
        unread.putString("unread", "5");
        service.push(50010, unread);
        idle();
        assertEquals(Arrays.asList("enable true 0", "unread 5"), events);
    }

    @Test
    public void assistViewFollowsActivityState() {
        init(1, true);
        login();
        Bundle show = last(10009);
        assertEquals("[Account Login]", show.getString("why"));
        // Stopping a second activity hides the assist view with the reason "[Activity Stop]".
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        idle();
        assertEquals("[Activity Stop]", last(10010).getString("why"));
        // Coordinates are pushed as strings; x=30 is stored as the first element of the assist
        // position.
        Bundle moved = new Bundle();
        moved.putString("x", "30");
        moved.putString("y", "40");
        service.push(50017, moved);
        idle();
        assertEquals(30, UserInfoStore.getInstance(app).getAssistPosition()[0]);
    }

    @Test
    public void dynamicShortcutsStatusCodes() throws Exception {
        // Shortcut requests are not held after the config that init fetches.
        servers.configs.put(app.getPackageName(), Map.of("contextMenuInterval", "0"));
        List<Integer> codes = new ArrayList<>();
        // The first three calls expect -1 for a null context, -9 before privacy is agreed and -3
        // on a non-"acme" device; the manufacturer is restored before idling.
        um.setDynamicShortcuts(null, true, codes::add);
        init(1, false);
        um.setDynamicShortcuts(app, true, codes::add);
        PrivacyManager.getInstance().setPrivacy(true, 1);
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "other");
        um.setDynamicShortcuts(app, true, codes::add);
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "acme");
        idle();
        assertEquals(Arrays.asList(-1, -9, -3), codes);
        // Blocks until the config fetch has stored its time, which is later compared to prove the
        // shortcut fetch leaves it unchanged.
        TestSupport.waitFor(() -> ConfigManager.getInstance(app).getLastUpdateTime() > 0);
        long configFetched = ConfigManager.getInstance(app).getLastUpdateTime();

        // effectiveBefore of Long.MAX_VALUE keeps the item from ever expiring; the id "7" shows up
        // as vivo_union_shortcut_7.
        JSONObject item = new JSONObject().put("id", "7").put("title", "Gifts")
                .put("linkAddr", "vivounion://union.vivo.com/gift").put("effectiveBefore", Long.MAX_VALUE);
        servers.shortcuts.put(app.getPackageName(), new JSONArray().put(item));
        // The answer comes from another thread: each round idles the looper and waits up to 50 ms,
        // for at most 100 rounds (about five seconds).
        CountDownLatch added = new CountDownLatch(1);
        um.setDynamicShortcuts(app, true, status -> {
            codes.add(status);
            added.countDown();
        });
        for (int i = 0; i < 100 && added.getCount() > 0; i++) {
            idle();
            added.await(50, TimeUnit.MILLISECONDS);
        }
        ShortcutManager manager = app.getSystemService(ShortcutManager.class);
        assertEquals("vivo_union_shortcut_7", manager.getDynamicShortcuts().get(0).getId());
        // Only the config fetch times the config's own interval.
        assertEquals(configFetched, ConfigManager.getInstance(app).getLastUpdateTime());
        // Turning the switch off clears the union shortcuts and reports -4.
        new com.vivo.unionsdk.config.ConfigStore(app).put("contextMenuSwitch", "0");
        um.setDynamicShortcuts(app, true, codes::add);
        idle();
        assertTrue(manager.getDynamicShortcuts().isEmpty());
        new com.vivo.unionsdk.config.ConfigStore(app).put("contextMenuSwitch", "1");
        // Four of the game's own dynamic shortcuts are added first, and the request then reports
        // -5.
        List<ShortcutInfo> own = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            own.add(new ShortcutInfo.Builder(app, "game_" + i).setShortLabel("g")
                    .setIntent(new Intent(Intent.ACTION_VIEW)).build());
        }
        manager.addDynamicShortcuts(own);
        um.setDynamicShortcuts(app, true, codes::add);
        assertEquals(Arrays.asList(-1, -9, -3, 1, -4, -5), codes);
    }

    @Test
    public void commandCallbackGetsAuthenticationResult() {
        init(1, true);
        AccountInfo account = login();
        for (String openId : Arrays.asList(account.getOpenId(), "someone-else")) {
            // The same authentication runs for the logged-in open id and for another one.
            RequestParams request = new RequestParams();
            HashMap<String, String> params = new HashMap<>();
            params.put("openId", openId);
            request.setParams(params);
            um.setCommandCallback(request, code -> events.add("auth " + code), app.getPackageName());
            idle();
        }
        // The first event is the login itself, so the two answers sit at indexes 1 and 2: 0 for
        // the logged-in account and -100... no: -500 for the other open id.
        assertEquals(Arrays.asList("auth 0", "auth -500"), events.subList(1, 3));
    }

    @Test
    public void logoutAndReconnect() {
        init(1, true);
        login();
        events.clear();
        // Result "2" with logoutType "1" reaches the game as logout reason 1.
        Bundle logout = new Bundle();
        logout.putString("result", "2");
        logout.putString("logoutType", "1");
        service.push(50002, logout);
        idle();
        assertEquals(Arrays.asList("logout 1"), events);

        // Only the pay's first task runs before the service disconnects; the pending pay then
        // answers -100, init is sent again and the account is cleared.
        um.pay(activity, order("R1"), payCallback("lost"));
        shadowOf(Looper.getMainLooper()).runOneTask();
        ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
        connection.onServiceDisconnected(ResumeInvoker.SERVICE);
        idle();
        assertEquals("lost -100 null R1", events.get(1));
        assertEquals(2, sent(10001).size());
        assertNull(AccountManager.getInstance().getAccountForPkg(app.getPackageName()));
    }

    /** The answers of the named call on this client, each a sorted map. */
    private List<String> answers(ISdkClient client, String name, String... params) {
        List<String> answers = new ArrayList<>();
        SdkCall call = SdkCall.newCall(name).withContext(activity)
                .setCallback(result -> answers.add(new TreeMap<>(result).toString()));
        for (int i = 0; i < params.length; i += 2) {
            call.addParam(params[i], params[i + 1]);
        }
        // Runs the handler straight on the given client rather than through the manager's queue.
        CallHandlerFactory.createHandler(call).handleCall(client, call);
        idle();
        return answers;
    }

    /** Every answer each call got, in call order. */
    private String play(ISdkClient client) {
        // The answers of each call fill one slot, in call order.
        List<List<String>> all = new ArrayList<>();
        all.add(answers(client, "queryFaceVerifyResult"));
        all.add(answers(client, "queryMsChannelResult"));
        all.add(answers(client, "queryPhoneNumResult", "openid", "open-x"));
        all.add(answers(client, "setDynamicShortcuts", "visibility", "false"));
        all.add(answers(client, "getRealNameInfo"));
        // The list the game-task registration fills is added after the notify, so it shows the
        // status the notify reported through that callback; the notify itself answers nothing.
        List<String> tasks = answers(client, "registerGameTaskCallback");
        all.add(answers(client, "onGameTaskNotify", "id", "t1", "type", "1", "status", "start"));
        all.add(tasks);
        all.add(answers(client, "noSuchCall"));
        // Phone fields and age are replaced by fixed words so the comparison does not depend on
        // their values.
        return all.toString().replaceAll("phone_auth=\\w+, phone_num=\\d+", "phone").replaceAll("age=\\d+", "age");
    }

    @Test
    public void eachHandlerAnswersOnTheVendorClientAndOnAnother() {
        init(1, true);
        // Before login, the vendor client answers "is not login" for the phone number and
        // success=false for real-name info.
        assertEquals("[{errCode=5, errInfo=is not login}][{success=false}]",
                answers(new SdkClient(), "queryPhoneNumResult", "openid", "open-x").toString()
                + answers(new SdkClient(), "getRealNameInfo"));
        um.login(activity);
        idle();
        assertEquals("[[{retCode=0, time=0}], [{errCode=0, ms_channel=ms_" + app.getPackageName() + "}], "
                + "[{errCode=0, phone}], [{status=1}], [{age, isRealName=true, success=true}], [], "
                + "[{gameTaskStatus=onGameTaskStart, taskId=t1}], [{}]]", play(new SdkClient()));
        // The other client answers every vendor-only query with this error, and the game-task
        // callback reports a failure with reason -3.
        String other = "[{errCode=1, errInfo=non acme phone not support}]";
        assertEquals("[[{retCode=2, time=0}], " + other + ", " + other + ", [{status=-3}], [{success=false}], [], "
                + "[{gameTaskStatus=onGameTaskFail, reason=-3}], [{}]]", play(new UnionSdkClient()));
    }
}
