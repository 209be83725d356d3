/*
 * Single entry point through which a game logs in, pays, signs agreements, recharges, queries
 * status and drives a floating assist view. Each call becomes a command sent through CommandClient
 * to a separate service app, and that app's answers return through the public on... methods to
 * callbacks kept in fields or keyed maps. init stores the application context and builds the
 * helpers and listeners. onSdkInitFinished, given privacy consent and init code 0, prepares the
 * command path and replays the one action queued meanwhile. Many calls run on the main thread
 * through postToMain. Once released is set, many entry points forward to an ISdkClient or do
 * nothing.
 */
package com.vivo.unionsdk.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.vivo.sdkplugin.account.AccountInfo;
import com.vivo.sdkplugin.account.AccountManager;
import com.vivo.sdkplugin.account.AccountMasker;
import com.vivo.sdkplugin.callback.CommandCallback;
import com.vivo.sdkplugin.callback.PayCommandCallback;
import com.vivo.sdkplugin.order.MissOrderQuery;
import com.vivo.unionsdk.LifecycleHelper;
import com.vivo.unionsdk.ConfigManager;
import com.vivo.unionsdk.ResourceStrings;
import com.vivo.unionsdk.SessionManager;
import com.vivo.unionsdk.UserInfoStore;
import com.vivo.unionsdk.cmd.BaseCommand;
import com.vivo.unionsdk.cmd.CancelVibrateCommand;
import com.vivo.unionsdk.cmd.ClientLaunchCommand;
import com.vivo.unionsdk.cmd.ClientLoginCommand;
import com.vivo.unionsdk.cmd.ClientReconnectRemoteCommand;
import com.vivo.unionsdk.cmd.ClientRequestLogoutCommand;
import com.vivo.unionsdk.cmd.CommandClient;
import com.vivo.unionsdk.cmd.CommandServer;
import com.vivo.unionsdk.cmd.ConfigurationChangedCommand;
import com.vivo.unionsdk.cmd.GameTaskNotifyCommand;
import com.vivo.unionsdk.cmd.GameVibrateCommand;
import com.vivo.unionsdk.cmd.GetRealNameInfoCommand;
import com.vivo.unionsdk.cmd.HideAssitViewCommand;
import com.vivo.unionsdk.cmd.JumpCommand;
import com.vivo.unionsdk.cmd.JumpIndirectCommand;
import com.vivo.unionsdk.cmd.JumpUtils;
import com.vivo.unionsdk.cmd.MissOrderHandlerCommand;
import com.vivo.unionsdk.cmd.QueryFaceVerifyCommand;
import com.vivo.unionsdk.cmd.QueryMsChannelCommand;
import com.vivo.unionsdk.cmd.QueryPhoneNumCommand;
import com.vivo.unionsdk.cmd.QueryVibrateEnableStatusCommand;
import com.vivo.unionsdk.cmd.RegisterLoginCommand;
import com.vivo.unionsdk.cmd.RegisterSecretaryCommand;
import com.vivo.unionsdk.cmd.RequestCommunityCommand;
import com.vivo.unionsdk.cmd.RestoreLoginStateCommand;
import com.vivo.unionsdk.cmd.RoleInfoReportCommand;
import com.vivo.unionsdk.cmd.ShowAssitViewCommand;
import com.vivo.unionsdk.cmd.ShowCoolLightCommand;
import com.vivo.unionsdk.cmd.ShowSecretaryCommand;
import com.vivo.unionsdk.cmd.VivoUnionCommand;
import com.vivo.unionsdk.config.ConfigStore;
import com.vivo.unionsdk.config.RemoteConfig;
import com.vivo.unionsdk.device.ChannelInfoManager;
import com.vivo.unionsdk.net.HttpClient;
import com.vivo.unionsdk.invoker.InvokerManager;
import com.vivo.unionsdk.invoker.InvokerState;
import com.vivo.unionsdk.invoker.ResumeInvoker;
import com.vivo.unionsdk.manager.activity.ActivityStateListener;
import com.vivo.unionsdk.manager.activity.ActivityTracker;
import com.vivo.unionsdk.open.DynamicShortcutsCallback;
import com.vivo.unionsdk.open.FaceVerifyCallback;
import com.vivo.unionsdk.open.FillRealNameCallback;
import com.vivo.unionsdk.open.GameTaskCallback;
import com.vivo.unionsdk.open.GameTaskInfo;
import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.ResourceUtils;
import com.vivo.unionsdk.open.SecretaryHandler;
import com.vivo.unionsdk.open.SignPayInfo;
import com.vivo.unionsdk.open.SignPayResultCallback;
import com.vivo.unionsdk.open.VibrateStatusCallback;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoCallback;
import com.vivo.unionsdk.open.VivoCommunityCallback;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.open.VivoConstants;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.VivoRechargeInfo;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.shared.ISdkClient;
import com.vivo.unionsdk.open.template.SdkCallback;
import com.vivo.unionsdk.sdkadapter.SdkInitManager;
import com.vivo.unionsdk.shortcut.DynamicShortcutsUtils;
import com.vivo.unionsdk.shortcut.ShortcutItem;
import com.vivo.unionsdk.shortcut.ShortcutParser;
import com.vivo.unionsdk.shortcuts.ui.ShortcutsRouterActivity;
import com.vivo.unionsdk.stat.StatReporter;
import com.vivo.unionsdk.tracking.AccountTracker;
import com.vivo.unionsdk.utils.Device;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;
import com.vivo.unionsdk.utils.ThreadUtils;
import com.vivo.unionsdk.utils.UIUtils;
import com.vivo.unionsdk.utils.UrlHelpers;
import com.vivo.unionsdk.warning.InitWarning;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Singleton reached through getInstance; its state lives in instance fields, apart from the
 * instance itself and the recharge counter. Many public entry points first return when released is
 * set, then hand their work to postToMain, so the fields they touch change on the main looper.
 * Answers from the service app arrive through the public on... methods, which look up the waiting
 * callback and in most cases clear it.
 */
public class UnionManager {

    /**
     * Created lazily under the class lock by getInstance and never replaced, so every caller in
     * the process shares one set of callbacks and one pending state.
     */
    private static UnionManager instance;
    /**
     * Source of recharge transaction numbers. startRecharge post-increments it, so the first
     * recharge in a process gets "0" and the next "1". init does not reset it, and the number also
     * keys that recharge's entry in payCallbacks.
     */
    private static int transNoCounter = 0;
    /**
     * Activity for each registered account callback, held softly so the map does not keep a
     * finished activity alive. registerAccountCallback fills it; setSdkClient hands every pair
     * whose activity still exists to the client and then empties the map.
     */
    private final Map<VivoAccountCallback, SoftReference<Activity>> accountActivities = new HashMap<>();
    /**
     * Application context stored by init. A null value marks the class as not set up: ensureInit
     * throws, several entry points return early, and after releaseContext nulls it, init runs its
     * full setup again.
     */
    Context context;
    /**
     * Built in init. Its init code drives the gating: 0 lets calls through, 0 or 1 lets
     * waitForAbilities defer them, and ensureInit treats 1, 2 and other codes differently.
     */
    private InvokerManager invokerManager;
    /**
     * Main-looper handler made in init. postToMain drops work while this is still null, so a call
     * made through that path before init is lost rather than queued.
     */
    private Handler mainHandler;
    /**
     * Package of the context given to init; isMainProcess compares a caller's package against it.
     */
    private String packageName;
    /**
     * Started at init finish for app types 0 and 1, suspended when the tracker still reports
     * destroyed 200 ms after a destroy, and restored on the next resume.
     */
    private LifecycleHelper lifecycleHelper;
    /**
     * Assist view x at index 0 and y at index 1. Loaded from UserInfoStore the first time
     * autoShowAssistView needs it, or written by setAssitViewPosition, which also saves it.
     */
    private int[] assitViewPosition;
    /**
     * The one progress dialog shown while a call waits for init; showInitDialog keeps a visible
     * one, and dismissInitDialog closes it.
     */
    private ProgressDialog initDialog;
    /**
     * Reset to true by init. When it is false and no account is stored, autoShowAssistView refuses
     * to show.
     */
    private boolean assitViewAllowed = true;
    /**
     * Runs hideAssistViewCmd on JVM exit. Built once, the first time onSdkInitFinished gets past
     * its checks, and reused by later calls.
     */
    private Thread shutdownHookThread = null;
    /**
     * Counts re-shows of the assist view after a service disconnect; it is capped at 5 and nothing
     * in this class resets it.
     */
    private int assitShowCount;
    /**
     * Pay callbacks awaiting a result. startPay and startPayNow key them by the pay info's
     * callback key, and startRecharge keys them by its transaction number. The onPay... methods
     * read them by cp order number or by transaction number and remove each entry after notifying.
     */
    private HashMap<String, VivoPayCallback> payCallbacks = new HashMap<String, VivoPayCallback>();
    /**
     * Sign-pay callbacks keyed by cp agreement number. onSignPayResult removes each one as it
     * answers it, and a second request with the same number replaces the first callback.
     */
    private HashMap<String, SignPayResultCallback> signPayCallbacks = new HashMap<String, SignPayResultCallback>();
    /**
     * When true, entry points pass the call to sdkClient, answer the callback with a failure code,
     * or return without work, depending on the method.
     */
    private boolean released;
    private boolean selfCheck = true;
    /**
     * App type from the config. Types 0 and 1 turn on the lifecycle hooks; types 0 and 2 make
     * requestLogout only release the assist helper; buildPayParams fills account data only for 1
     * and copies extUid to uid for 2.
     */
    private int appType;
    /**
     * The single waiting command callback. setCommandCallback replaces it and onSdkCommandResult
     * calls and clears it, so only the most recent request gets an answer.
     */
    private CommandCallback commandCallback;
    /**
     * Kept until clearPayCommandCallback is called, so notifyPayCommand may reach it more than
     * once.
     */
    private PayCommandCallback payCommandCallback;
    /**
     * Callback per command type from sendCommand. An answer removes the entry even when no
     * callback was stored, and a second request of the same type replaces the earlier callback.
     */
    private Map<String, VivoCallback> commandResultCallbacks = new HashMap<String, VivoCallback>();

    /**
     * Activity of the one call waiting for init. The pending fields hold a single action, so a
     * second call made before init overwrites the first.
     */
    private Activity pendingActivity;
    /**
     * Queued action code: -1 none, 0 login, 1 pay, 2 pay now, 3 recharge, 4 register login, 5 sign
     * pay, 6 order-result handler. Both replay methods branch on these same values.
     */
    private int pendingAction = -1;
    private VivoPayInfo pendingPayInfo;
    private VivoPayCallback pendingPayCallback;
    /**
     * Login data of the last registerLogin made after init, kept with its activity so that
     * setSdkClient can register it with the client.
     */
    private AccountInfo pendingLoginInfo;
    private SoftReference<Activity> pendingLoginActivity;
    /**
     * Front pay type, saved only with action 2 and passed back unchanged on replay.
     */
    private int pendingFrontPayType;
    private VivoRechargeInfo pendingRechargeInfo;
    private SignPayInfo pendingSignInfo;
    private SignPayResultCallback pendingSignCallback;
    /**
     * Arguments of a registerLogin made before init, replayed as action 4; replay happens only
     * when the id is non-null.
     */
    private String pendingLoginId;
    private String pendingLoginToken;
    private String pendingLoginExtra;
    private String pendingLoginSign;

    /**
     * Handler for order results. Before init each registration replaces it; after init the first
     * one stays and later ones are ignored.
     */
    private MissOrderEventHandler missOrderHandler;
    /**
     * Built by registerMissOrderHandler with the handler current at that moment; the query methods
     * throw while it is missing.
     */
    private MissOrderQuery missOrderQuery;
    /**
     * Set only after the query object exists and cleared when the access check fails, so queries
     * return early until a registration succeeds.
     */
    private boolean accessMissOrder;
    /**
     * Set by registerSecretary; onSecretaryUnreadChanged ignores counts until then.
     */
    private boolean accessSecretary = false;
    private SecretaryHandler secretaryHandler;
    /**
     * Client used in place of the command path once released is set; setSdkClient replays stored
     * registrations onto it.
     */
    private ISdkClient sdkClient;

    /**
     * One-shot: onVibrateStatus calls it once and then clears it.
     */
    private VibrateStatusCallback vibrateStatusCallback;

    /**
     * Every callback in this set gets each login, logout and cancel from notifyAccountResult. The
     * set is created on first registration, on the main thread.
     */
    private HashSet<VivoAccountCallback> accountCallbacks;

    /**
     * Created in init; answers the support and access checks that gate the pay, login, secretary,
     * vibrate and cool-light calls.
     */
    private AssistHelper assistHelper;
    /**
     * One-shot callbacks for the MS channel query and the phone number query. Each is cleared
     * after its answer, and onRemoteServiceDisconnect answers a waiting one with "-1".
     */
    private SdkCallback msChannelCallback;
    private SdkCallback phoneNumCallback;

    /**
     * Only getInstance creates the object.
     */
    private UnionManager() {
    }

    /**
     * Tells the service app that this package wants order results, then builds the query object
     * with the current handler. accessMissOrder is set last, so the query methods keep returning
     * early until the object exists. Called from registerOrderResultHandler once init is ready and
     * from executePendingAction for action 6.
     */
    private void registerMissOrderHandler() {

        MissOrderHandlerCommand cmd = new MissOrderHandlerCommand();

        CommandClient.getInstance().sendCommandToServer(context.getPackageName(),
                cmd);

        missOrderQuery = new MissOrderQuery(context, missOrderHandler);

        accessMissOrder = true;
    }

    /**
     * Announces the secretary registration to the service app, then lets onSecretaryUnreadChanged
     * pass counts through.
     */
    private void registerSecretary() {

        RegisterSecretaryCommand cmd = new RegisterSecretaryCommand();

        CommandClient.getInstance().sendCommandToServer(context.getPackageName(),
                cmd);

        accessSecretary = true;
    }

    /**
     * Called once at the end of init, after mainHandler, lifecycleHelper and context are set,
     * because both listeners use them.
     */
    private void registerConfigListeners() {
        // activity生命周期监听
        ActivityTracker.getInstance().registerListener(new ActivityStateListener() {

            @Override
            public void onStateChanged(int state) {
                switch (state) {
                    case ActivityTracker.STATE_RESUMED:
                        // Only a suspended helper is restored, and only for app types 0 and 1;
                        // type 2 never starts it.
                        if ((appType == 0
                                || appType == 1)
                                && lifecycleHelper.isSuspended()) {
                            lifecycleHelper.restore();
                        }

                        // Every resume asks to show the assist view; autoShowAssistView decides
                        // from login state and version whether it actually shows.
                        autoShowAssistView("[Activity Resume]");

                        if (appType == 0) {
                            lifecycleHelper.onResume();
                        }

                        break;

                    case ActivityTracker.STATE_PAUSED:
                        // Pause hides with a 200 ms delay and stop hides at once.
                        // autoHideAssistView sends nothing if the tracker already reports a
                        // resumed activity, so a quick switch to another activity of the game
                        // leaves the view up.
                        autoHideAssistView(200, "[Activity Pause]");
                        if (appType == 0) {
                            lifecycleHelper.onPause();
                        }

                        break;

                    case ActivityTracker.STATE_STOPPED:
                        autoHideAssistView(0, "[Activity Stop]");
                        if (appType == 0) {
                            lifecycleHelper.onPause();
                        }

                        break;

                    case ActivityTracker.STATE_DESTROYED:
                        // The 200 ms wait lets another activity resume first. Only if the tracker
                        // still reports destroyed does the game request logout 20001 and suspend
                        // the lifecycle helper; a resume in between means neither happens.
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                int currentState = ActivityTracker.getInstance().getState();

                                if (currentState == ActivityTracker.STATE_DESTROYED) {
                                    requestLogout(20001);

                                    if ((appType == 0
                                            || appType == 1)
                                            && !lifecycleHelper
                                            .isSuspended()) {
                                        lifecycleHelper.suspend();
                                    }
                                }
                            }
                        }, 200);

                        break;
                }
            }

        });

        // Registered on the application context, so it receives configuration changes for the
        // whole process rather than for one activity.
        context.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onLowMemory() {

            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                // Uses ensureInit(false) so a configuration change never shows a toast. A released
                // context skips it.
                if (context != null && ensureInit(false)) {
                    ConfigurationChangedCommand cmd = new ConfigurationChangedCommand();

                    CommandClient.getInstance().sendCommandToServer(context.getPackageName(),
                            cmd);
                }
            }
        });
    }

    /**
     * Drops the context. Afterwards ensureInit throws, calls guarded by a null check return, and a
     * later init runs its full setup again.
     */
    public void releaseContext() {
        context = null;
    }

    /**
     * Synchronized so that two threads calling at once get the same instance.
     */
    public static synchronized UnionManager getInstance() {
        if (instance == null) {
            instance = new UnionManager();
        }

        return instance;
    }

    /**
     * Removes the pay callback after its result has been delivered; a missing key changes nothing.
     */
    private void onVivoPayFinish(String callBackKey) {
        LOG.d("UnionManager", "onVivoPayFinish, callBackKey = " + callBackKey);

        payCallbacks.remove(callBackKey);
    }

    /**
     * Picks a route from login state and service app version. With an account and version 1540 or
     * higher it sends JumpIndirectCommand; with an account and 600 to 1539 it opens a scheme URL
     * directly; without an account and 1500 or higher it calls jumpTo with type 2 and
     * loginFromAssist true. Every other case, such as an account with version 500 or no account
     * with 1400, opens the client activity with j_type 26 and forceInstall.
     */
    private void jumpToForum() {
        if (released) {
            return;
        }

        //VOS/VIVOgame版本
        int versionCode = Helpers.getAppVersionCode(context, "com.vivo.sdkplugin");
        //是否登录了vivo账号
        boolean isLogin = AccountManager.getInstance().getAccountForPkg(packageName) != null;

        if (isLogin && versionCode >= 600) {
            if (versionCode >= 1540) {
                JumpIndirectCommand jumpIndirectCommand = new JumpIndirectCommand();
                jumpIndirectCommand.setParams(VivoConstants.JumpType.FORUM);
                CommandClient.getInstance().sendCommandToServer(packageName, jumpIndirectCommand);
            } else {
                HashMap<String, String> map = new HashMap<>();
                map.put("pageSize", "1");
                map.put("hideNavBar", "1");
                String schemeUrl = "vivounion://union.vivo.com/openjump?j_type=1&title=%E8%AE%BA%E5%9D%9B&h5_link=https%3A%2F%2Fgamembbs.vivo.com.cn%2Fmvc%2Fmodulebbs%3Forigin%3D555%26packName%3DdefaultPackageName&forcePortrait=true";
                // The template holds the literal placeholder defaultPackageName, which is replaced
                // with this game's package before the jump.
                schemeUrl = schemeUrl.replace("defaultPackageName", packageName);
                JumpUtils.jumpTo(getTopActivity(), schemeUrl, packageName, map);
            }
        } else if (!isLogin && versionCode >= 1500) {
            HashMap<String, String> map = new HashMap<>();
            map.put("loginFromAssist", String.valueOf(true));
            JumpUtils.jumpTo(getTopActivity(), 2, packageName, map);
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("j_type", String.valueOf(26));
            map.put("forceInstall", String.valueOf(true));
            String schemeUrl = "vivounion://union.vivo.com/openjump";
            JumpUtils.jumpToClientActivity(getTopActivity(), schemeUrl, context.getPackageName(), map);
        }
    }

    /**
     * Replays the queued action either on the client, when released, or through this class's own
     * public methods.
     */
    private void resumePendingAction() {
        if (released) {
            executePendingWithClient();
        } else {
            executePendingAction();
        }
    }

    /**
     * Replays through the same public methods the game called, so each one re-checks init and may
     * queue again. Pay and sign pay clear their fields after replay; for the others the called
     * method resets pendingAction to -1 once init is ready. Action 6 calls
     * registerMissOrderHandler directly, with no dialog and no checks.
     */
    private void executePendingAction() {
        if (pendingAction == 0) {// 登录
            dismissInitDialog(pendingActivity);
            if (pendingActivity != null) {
                login(pendingActivity);
            }
        } else if (pendingAction == 1) { // 支付
            dismissInitDialog(pendingActivity);
            if (pendingActivity != null && pendingPayInfo != null
                    && pendingPayCallback != null) {
                startPay(pendingActivity, pendingPayInfo, pendingPayCallback);

                pendingActivity = null;
                pendingPayInfo = null;
                pendingPayCallback = null;
            }
        }
        // 直接支付
        else if (pendingAction == 2) {
            dismissInitDialog(pendingActivity);

            if (pendingActivity != null && pendingPayInfo != null
                    && pendingPayCallback != null) {
                startPayNow(pendingActivity, pendingPayInfo, pendingPayCallback, pendingFrontPayType);
            }
        } else if (pendingAction == 3) {
            dismissInitDialog(pendingActivity);

            if (pendingActivity != null && pendingRechargeInfo != null
                    && pendingPayCallback != null) {
                startRecharge(pendingActivity, pendingRechargeInfo, pendingPayCallback);
            }
        } else if (pendingAction == 4) {
            dismissInitDialog(pendingActivity);

            if (pendingActivity != null && pendingLoginId != null) {
                registerLogin(pendingActivity, pendingLoginId, pendingLoginToken, pendingLoginExtra, pendingLoginSign);
            }
        } else if (pendingAction == 5) {
            dismissInitDialog(pendingActivity);
            if (pendingActivity != null && pendingSignInfo != null
                    && pendingSignCallback != null) {
                startSignPay(pendingActivity, pendingSignInfo, pendingSignCallback);

                pendingActivity = null;
                pendingSignInfo = null;
                pendingSignCallback = null;
            }
        } else if (pendingAction == 6) {
            registerMissOrderHandler();
        }
    }

    /**
     * Uses the same action codes as executePendingAction, but hands each one to sdkClient; with no
     * client nothing is replayed and the queued data stays.
     */
    private void executePendingWithClient() {
        if (sdkClient == null) {
            return;
        }

        if (pendingAction == 0) {// 登录
            dismissInitDialog(pendingActivity);
            if (pendingActivity != null) {
                sdkClient.login(pendingActivity);
            }
        } else if (pendingAction == 1) { // 支付
            dismissInitDialog(pendingActivity);
            if (pendingActivity != null && pendingPayInfo != null
                    && pendingPayCallback != null) {
                sdkClient.payV2(pendingActivity, pendingPayInfo,
                        pendingPayCallback);

                pendingActivity = null;
                pendingPayInfo = null;
                pendingPayCallback = null;
            }
        }
        // 直接支付
        else if (pendingAction == 2) {
            dismissInitDialog(pendingActivity);

            if (pendingActivity != null && pendingPayInfo != null
                    && pendingPayCallback != null) {
                sdkClient.payNowV2(pendingActivity, pendingPayInfo,
                        pendingPayCallback, pendingFrontPayType);
            }
        } else if (pendingAction == 3) {
            dismissInitDialog(pendingActivity);

            if (pendingActivity != null && pendingRechargeInfo != null
                    && pendingPayCallback != null) {
                sdkClient.recharge(pendingActivity, pendingRechargeInfo, pendingPayCallback);
            }
        } else if (pendingAction == 4) {
            dismissInitDialog(pendingActivity);
            if (pendingActivity != null && pendingLoginId != null) {
                ISdkClient client = sdkClient;
                if (client != null) {
                    client.registerLoginInfo(pendingActivity, pendingLoginId, pendingLoginToken, pendingLoginExtra, pendingLoginSign);
                }
            }
        } else if (pendingAction == 5) {
            dismissInitDialog(pendingActivity);
            if (pendingActivity != null && pendingSignInfo != null
                    && pendingSignCallback != null) {
                sdkClient.paySign(pendingActivity, pendingSignInfo,
                        pendingSignCallback);

                pendingActivity = null;
                pendingSignInfo = null;
                pendingSignCallback = null;
            }
        } else if (pendingAction == 6) {
            // Action 6 registers the stored order handler with the client, passing the application
            // context.
            sdkClient.registerOrderResultEventHandler(context,
                    missOrderHandler);
        }
    }

    /**
     * Withhold pay needs a cp agreement number. Without one the callback gets -1 and nothing else
     * happens; notifyPayResult itself skips the call when the built result info or the callback is
     * null. The pay is then marked withhold and still goes through payWithPush, which also needs a
     * cp order number.
     */
    public void payWithHold(Activity activity, VivoPayInfo pay,
                            VivoPayCallback callback) {
        if (released) {
            return;
        }

        if (pay == null || TextUtils.isEmpty(pay.getCpAgreementNo())) {
            notifyPayResult(-1,
                    OrderResultInfo.fromOrderResultInfo(pay),
                    callback);

            return;
        }

        // startPay reads this flag to pick jump 45, and, when released, to keep a withhold pay
        // away from the client.
        pay.setWithHoldPay(true);

        payWithPush(activity, pay, callback);
    }

    /**
     * SDK初始化完成回调
     *
     * @param initCode
     */
    public void onSdkInitFinished(int initCode) {
        // A result that arrives before init, or after releaseContext, is ignored.
        if (context == null) {
            return;
        }

        // Used only in the log line below.
        String invokerKey = String.valueOf(invokerManager.getCurrentInvoker());

        LOG.i(
                "UnionManager",
                "onSdkInitailed, sdk info:\n" + "\tinitCode = " + initCode
                        + "\n" + "\tinvoker = " + invokerKey + "\n"
                        + "\tappType = " + resolveAppType(context, context.getPackageName()) + "\n"
                        + "\tsdkVersion = 4920" + "\n"
                        + "\tsdkVerName = 4.9.2.0" + "\n"
                        + "\tclientPkg = " + context.getPackageName());


        // Without privacy consent the code is stored in PrivacyManager and nothing below runs, not
        // even the non-zero check.
        if (!PrivacyManager.getInstance().isPrivacyAgreed()) {
            LOG.i("UnionManager", "onSdkInitFinished, not pass privacy return");
            PrivacyManager.getInstance().setPendingInitCode(initCode);
            return;
        }

        // Any non-zero code stops here and leaves the pending action queued; the init dialog
        // closes itself after its 3 second timeout.
        if (initCode != 0) {
            return;
        }

        // CmdClient初始化
        AccountManager.getInstance().init(context);
        // The account manager and command client are set up before any command below is sent, and
        // the command client learns the current invoker before the first send.
        CommandClient.getInstance().init(context);
        CommandClient.getInstance().onInvokerChanged(
                invokerManager.getCurrentInvoker());

        // 上报基本信息
        ClientLaunchCommand launchCmd = new ClientLaunchCommand();

        // The launch report carries the channel info and the formatted package version.
        launchCmd.setParams(ChannelInfoManager.getInstance().getChannelInfo(),
                Helpers.formatPackageVersion(context));

        CommandClient.getInstance().sendCommandToServer(context.getPackageName(),
                launchCmd);

        // 断线重连
        ClientReconnectRemoteCommand cmd = new ClientReconnectRemoteCommand();

        // Sent right after the launch report, before any login state is restored.
        CommandClient.getInstance().sendCommandToServer(context.getPackageName(),
                cmd);

        // 登录状态同步
        AccountInfo account = AccountManager.getInstance().getAccountForPkg(
                context.getPackageName());
        // When this package has a stored account, its login state is resent; a parent account is
        // added only when the account has one and the lookup finds it.
        if (account != null) {
            LOG.d("UnionManager", "onSdkInitFinished, login opid=" + account.getOpenId());
            RestoreLoginStateCommand restoreCmd = new RestoreLoginStateCommand();

            restoreCmd.setCommandPrams(account);

            if (account.hasParent()) {
                AccountInfo parent = AccountManager.getInstance().getAccount(
                        account.getParentId());
                if (parent != null) {
                    LOG.d("UnionManager", "onSdkInitFinished, prt opid=" + parent.getOpenId());
                    restoreCmd.addParentParam(parent);
                }
            }

            CommandClient.getInstance().sendCommandToServer(context.getPackageName(),
                    restoreCmd);
        }

        // The assist helper and the stats are started only after the command path is ready.
        assistHelper.onSdkInited();
        StatReporter.init(context);

        // Lifecycle tracking runs only for app types 0 and 1.
        if (appType == 0
                || appType == 1) {
            lifecycleHelper.start();
        }

        // SDK退出通知
        if (shutdownHookThread == null) {
            // Built only once; later calls reuse the same thread object.
            shutdownHookThread = ThreadUtils.sThreadFactory
                    .newThread(new Runnable() {
                        @Override
                        public void run() {
                            LOG.i("UnionManager", "HookThread: system exit!");
                            hideAssistViewCmd(packageName, 0L, "[JVM Exit]");
                        }
                    });
        }

        try {
            // Registering a thread that is already a hook throws IllegalArgumentException, which
            // this catch logs, so repeated calls leave one hook. After this the assist view is
            // shown by default and the queued action is replayed last, once the command path is
            // fully set up.
            Runtime.getRuntime().addShutdownHook(shutdownHookThread);
        } catch (Exception e) {
            LOG.e("UnionManager", "onSdkInitFinished, addShutdownHook exception: ", e);
        }

        // start assist
        autoShowAssistView("[Show Default]");

        // Pending
        resumePendingAction();
    }

    /**
     * Queries every stored order on the main thread. The stat report below runs at once on the
     * caller's thread, before the query itself.
     */
    public void queryOrderResult(final String cpOrderNumber) {
        if (released) {
            return;
        }

        // Returns early until registerOrderResultHandler has succeeded.
        if (!accessMissOrder) {
            LOG.e("UnionManager", "queryOrderResult mIsAccessMissOrder is false");
            return;
        }

        if (missOrderQuery == null) {
            throw new RuntimeException(
                    "Must call registerOrderResultEventHandler first");
        }

        postToMain(new Runnable() {
            @Override
            public void run() {
                missOrderQuery.queryAll();
            }
        });

        StatReporter.report(context, "9028", "0");
    }

    /**
     * For app types 0 and 2 no logout is sent; the assist helper is released instead. Otherwise
     * the request goes out when the service app version is at least 1500 or an account is stored;
     * for example, version 1400 with no account sends nothing. Codes used in this class: 20000 on
     * exit confirm, 20001 when every activity is gone, 20002 from hideAssistView.
     */
    public void requestLogout(int type) {
        if (appType == 0
                || appType == 2) {
            if (assistHelper != null) {
                assistHelper.release();
            }
            return;
        }

        if (context == null) {
            return;
        }

        boolean login = (AccountManager.getInstance().getAccountForPkg(
                context.getPackageName()) != null);

        LOG.i("UnionManager", "requestLogout, requestCode = " + type
                + ", isLogin = " + login);

        if (1500 <= Helpers.getAppVersionCode(context, "com.vivo.sdkplugin") || login) {
            ClientRequestLogoutCommand cmd = new ClientRequestLogoutCommand();
            cmd.setCommandParams(type);
            CommandClient.getInstance().sendCommandToServer(context.getPackageName(), cmd);
        }
    }

    /**
     * 获取当前运行状态
     *
     * @return
     */
    public InvokerState getInvokerState() {
        // Null before init.
        return invokerManager == null ? null : invokerManager.getCurrentInvoker();
    }

    /**
     * May be null when no activity is resumed.
     */
    public Activity getTopActivity() {
        return ActivityTracker.getInstance().getResumedActivity();
    }

    /**
     * Does nothing before init or when the init code is already 0; any other code runs init again.
     */
    void invokerInit() {
        if (invokerManager != null) {
            if (invokerManager.getInitCode() == 0) {
                LOG.d("UnionManager", "invokerInit, has initialized, return");
                return;
            }

            invokerManager.init();
        }
    }

    public boolean isReleased() {
        return released;
    }

    public boolean isSelfCheck() {
        return selfCheck;
    }

    /**
     * Uses ensureInit(false), so no toast is shown, and sends nothing when the service app lacks
     * secretary support.
     */
    public void showSecretary() {
        if (released) {
            return;
        }

        postToMain(new Runnable() {

            @Override
            public void run() {
                if (ensureInit(false)) {
                    if (!assistHelper.isSecretarySupported()) {
                        return;
                    }

                    ShowSecretaryCommand showSecretaryCommand = new ShowSecretaryCommand();

                    CommandClient.getInstance().sendCommandToServer(packageName,
                            showSecretaryCommand);
                }
            }
        });
    }

    /**
     * Only asks for the assist view again; autoShowAssistView decides whether it shows.
     */
    public void showSettings() {
        autoShowAssistView("[Settings Request]");
    }

    /**
     * CP关闭助手
     */
    public void hideAssistView() {
        // Sends logout request 20002; for app types 0 and 2 this only releases the assist helper.
        requestLogout(20002);
    }

    public void releaseAssistView() {
        autoShowAssistView("[Assit Release]");
    }

    /**
     * Answers each waiting request that can no longer come back, re-shows the assist view when a
     * resumed client lost its link, and clears this package's session. Any exception is logged, so
     * disconnect handling never throws to its caller.
     */
    public void onRemoteServiceDisconnect() {
        boolean resume = ActivityTracker.getInstance().getResumedActivity() != null;

        LOG.i("UnionManager", "onRemoteServiceDisconnect, to callback pay UNKNOWN, isResume = " + resume);

        try {
            // Each waiting pay gets -100, with only the transaction number set, taken from the map
            // key.
            for (Map.Entry<String, VivoPayCallback> entry : payCallbacks
                    .entrySet()) {
                String transNo = entry.getKey();
                VivoPayCallback callback = entry.getValue();

                OrderResultInfo orderResultInfo = new OrderResultInfo.Builder()
                        .transNo(transNo).build();

                notifyPayResult(-100, orderResultInfo, callback);
            }

            // Cleared after the loop, so late pay results for these keys find no callback.
            payCallbacks.clear();

            // 手机号查询
            if (phoneNumCallback != null) {
                // The waiting phone number and MS channel queries get "-1" with the text "service
                // disconnect".
                onGetPhoneNumResult("-1", "service disconnect", null, null);
            }

            // ms渠道查询
            if (msChannelCallback != null) {
                onGetMsChannelResult("-1", "service disconnect", null);
            }

            InvokerState state = invokerManager.getCurrentInvoker();

            // A re-show needs a resume invoker, a resumed activity, no recovery in progress and
            // fewer than five earlier re-shows; for example, the sixth such disconnect does not
            // show the view.
            if (state instanceof ResumeInvoker) {
                if (resume && !((ResumeInvoker) state).isRecovering()) {
                    if (assitShowCount < 5) {
                        assitShowCount++;
                        LOG.d("UnionManager", "onRemoteServiceDisconnect, isResuming is true, to show AssitView");
                        autoShowAssistView("[Client Resume Then Disconnect]");
                    }
                }
            }

            // Session data for this package is dropped last, after every callback has been
            // answered.
            SessionManager.getInstance().clear(packageName);
        } catch (Exception e) {
            LOG.e("UnionManager", "onRemoteServiceDisconnect error " + e);
        }
    }

    private int getAppType() {
        return appType;
    }

    /**
     * Requires a cp order number; otherwise the callback gets -1. The pay is marked as pushed by
     * the SDK before startPay runs.
     */
    public void payWithPush(Activity activity, VivoPayInfo pay,
                            VivoPayCallback callback) {
        if (released) {
            return;
        }

        if (pay == null || TextUtils.isEmpty(pay.getCpOrderNo())) {
            notifyPayResult(-1,
                    OrderResultInfo.fromOrderResultInfo(pay),
                    callback);

            return;
        }

        pay.setPushBySdk(true);

        startPay(activity, pay, callback);
    }

    /**
     * registerSecretaryHandler stores the handler before registerSecretary can run, so the handler
     * is non-null whenever the access flag is true.
     */
    public void onSecretaryUnreadChanged(final int msgCount) {
        if (!accessSecretary) {
            LOG.e("UnionManager", "onSecretaryUnreadChanged mIsAccessSecretary is false");
            return;
        }

        secretaryHandler.onMessageCountChanged(msgCount);
    }

    /**
     * checkSdkInit shows a toast when init failed; the command is sent only when the service app
     * supports the effect.
     */
    public void showCoolLight(final int level) {
        if (released) {
            return;
        }

        postToMain(new Runnable() {
            @Override
            public void run() {
                if (checkSdkInit()) {

                    if (!assistHelper.isCoolLightSupported()) {
                        LOG.w("UnionManager", "showLightAnim is not support, please update the apk version");
                        return;
                    }

                    ShowCoolLightCommand cmd = new ShowCoolLightCommand();

                    // The level is passed through without a range check.
                    cmd.setLevel(level);

                    CommandClient.getInstance().sendCommandToServer(context.getPackageName(),
                            cmd);
                }
            }
        });
    }

    /**
     * The flag is changed only through this setter.
     */
    public void setReleased(boolean released) {
        this.released = released;
    }

    /**
     * 显示登录界面
     *
     * @param activity
     */
    public void login(final Activity activity) {
        // When released, login goes to the client if one is set, and the activity null check below
        // is skipped on that path.
        if (released) {
            if (sdkClient != null) {
                sdkClient.login(activity);
            }
            return;
        }

        if (activity == null) {
            return;
        }

        postToMain(new Runnable() {
            @Override
            public void run() {
                // Before init is ready the login is queued as action 0 and the init dialog shows;
                // onSdkInitFinished later replays it.
                if (!checkSdkInit()) {
                    pendingAction = 0;
                    pendingActivity = activity;
                    showInitDialog(activity);
                    LOG.i("UnionManager", "checkSdkInit = false");
                    return;
                }
                // 预先读取一次
                ChannelInfoManager.getInstance().readChannelInfo();

                // Clears any queued action, since this login now runs.
                pendingAction = -1;

                // assistHelper decides from the activity and the app type whether the jump goes
                // out; false sends nothing.
                if (assistHelper.checkLogin(activity, appType)) {

                    HashMap<String, String> map = new HashMap<>();
                    map.put("loginFromAssist", String.valueOf(false));
                    // Adds the last stored open id to the jump parameters.
                    map.put("lastLoginOpenId", UserInfoStore
                            .getInstance(context)
                            .getLastOpenId());

                    // isActivate is added only when the config reports activation; otherwise the
                    // key is absent rather than false.
                    boolean isActivate = ConfigManager
                            .getInstance(activity).isReportActivate(
                                    activity.getPackageName(), false);
                    if (isActivate) {
                        LOG.i("UnionManager", "login, reportActivate is true");

                        map.put("isActivate", String.valueOf(true));
                    }

                    // 埋点上报
                    StatReporter.report(context, "196", "0");

                    // 跳转到登录界面
                    JumpCommand loginCommand = new JumpCommand(activity,
                            2, map);
                    // Sent under the activity's package, with jump type 2 and the parameters built
                    // above.
                    CommandClient.getInstance().sendCommandToServer(
                            activity.getPackageName(), loginCommand);
                }
            }
        });
    }

    /**
     * 退出确认
     *
     * @param pkgName
     */
    public void onUnionExitDialogExitConfirm(String pkgName) {
        // The logout and confirm run only while an exit dialog is waiting, and the callback is
        // cleared so a second confirm does nothing. The assist helper is released in either case.
        LOG.d("UnionManager", "onUnionExitDialogExitConfirm, pkgName = " + pkgName);

        if (exitCallback != null) {
            requestLogout(20000);
            exitCallback.onExitConfirm();
            exitCallback = null;
        }

        if (assistHelper != null) {
            assistHelper.release();
        }
    }

    /**
     * Builds jump parameters and also changes payInfo. For app type 1 with a stored account, the
     * game's extUid is kept as cpInputExtOpenid and uid, extUid and token are replaced with the
     * account's; for example, extUid "A" and account open id "B" give sdkOpenid "B",
     * cpInputExtOpenid "A" and payInfo extUid "B". For type 2, uid is copied from extUid.
     * sdkOpenid is put even when null.
     */
    private Map<String, String> buildPayParams(VivoPayInfo payInfo) {
        String cpInputExtOpenid = null;
        String sdkOpenid = null;

        if (appType == 1) {
            cpInputExtOpenid = payInfo.getExtUid();
            AccountInfo account = AccountManager.getInstance().getAccountForPkg(packageName);

            if (account != null) {
                sdkOpenid = account.getOpenId();
                payInfo.setUid(account.getUid());
                payInfo.setExtUid(account.getOpenId());
                payInfo.setToken(account.getToken());
            }
        } else if (appType == 2) {
            payInfo.setUid(payInfo.getExtUid());
        } else {
            LOG.e("UnionManager", "pay, mAppType is invalid type");
        }

        // toMapParams runs after the fields above change, so the map carries the account values.
        Map<String, String> map = payInfo.toMapParams();

        map.put("sdkOpenid", sdkOpenid);

        if (cpInputExtOpenid != null && !TextUtils.isEmpty(cpInputExtOpenid)) {
            map.put("cpInputExtOpenid", cpInputExtOpenid);
        }

        return map;
    }

    /**
     * One-shot: the callback is dropped after the first status. Once released, the status is
     * ignored and the callback stays.
     */
    public void onVibrateStatus(int status) {
        if (released) {
        } else {
            if (vibrateStatusCallback != null) {
                vibrateStatusCallback.onReceivedVibrateStatus(status);
                vibrateStatusCallback = null;
            }
        }
    }

    /**
     * CP进行支付时，可调用此接口，进入到支付界面，同payWithPush
     */
    public void pay(Activity activity, VivoPayInfo pay, VivoPayCallback callback) {
        // Takes the same path as payWithPush.
        if (released) {
            return;
        }

        payWithPush(activity, pay, callback);
    }

    private String getPkgName() {
        return packageName;
    }

    /**
     * Like payWithPush, but goes to startPayNow with the front pay type.
     */
    public void payNow(Activity activity, VivoPayInfo pay, VivoPayCallback callback, int frontPayType) {
        if (released) {
            return;
        }

        if (pay == null || TextUtils.isEmpty(pay.getCpOrderNo())) {
            notifyPayResult(-1,
                    OrderResultInfo.fromOrderResultInfo(pay),
                    callback);

            return;
        }

        pay.setPushBySdk(true);

        startPayNow(activity, pay, callback, frontPayType);
    }

    /**
     * 用户退出登录回调给CP
     *
     * @param type
     */
    public void onUserLogout(int type) {
        // Types 0 and 1 reach every account callback as a logout with that type as the reason; any
        // other type only releases the assist helper. The assist view is hidden at once in both
        // cases, and the package is read from context, so init must have run.
        LOG.i("UnionManager", "onUserLogout--, code = " + type);

        if (type == 0
                || type == 1) {
            notifyAccountResult(2, null, type);
        } else {
            if (assistHelper != null) {
                assistHelper.release();
            }
        }

        hideAssistViewCmd(context.getPackageName(), 0L, "[Account Logout]");
    }

    public void clearCommandCallback() {
        commandCallback = null;
    }

    /**
     * Read from the config store of the current context.
     */
    public String getCachedOpenId() {
        return ConfigManager.getInstance(context).getCachedOpenId();
    }

    /**
     * Stores the client at once, then on the main thread hands it everything registered earlier:
     * the order handler, account callbacks with live activities, the community callback, a
     * real-name query, the registered login and the vibrate query. A null client is stored, but
     * nothing is replayed.
     */
    public void setSdkClient(final ISdkClient client) {
        sdkClient = client;
        if (client == null) {
            return;
        }

        postToMain(new Runnable() {
            @Override
            public void run() {
                try {
                    // 订单回调类
                    if (missOrderHandler != null) {
                        client.registerOrderResultEventHandler(context,
                                missOrderHandler);
                    }

                    // 账号监听类
                    Activity activity;

                    // Only callbacks whose activity is still reachable are registered with the
                    // client. The map is emptied afterwards, so the others drop out of it, though
                    // they stay in accountCallbacks.
                    for (VivoAccountCallback callback : accountActivities.keySet()) {
                        SoftReference<Activity> ref = accountActivities.get(callback);
                        activity = (ref != null ? ref.get() : null);

                        if (activity != null) {
                            client.registerAccountCallback(activity, callback);
                        }
                    }

                    accountActivities.clear();

                    // 社区
                    if (communityCallback != null) {
                        client.requestCommunityInfo(communityCallback);
                    }

                    // 实名信息
                    if (realNameInfoCallback != null) {
                        activity = (realNameActivity != null ? realNameActivity.get() : null);
                        if (activity != null) {
                            client.getRealNameInfo(activity, realNameInfoCallback);
                        }
                    }

                    // The real-name activity reference is dropped whether or not a query was
                    // replayed; the callback itself stays set.
                    realNameActivity = null;

                    // 注册login信息
                    if (pendingLoginInfo != null) {
                        activity = (pendingLoginActivity != null ? pendingLoginActivity.get() : null);

                        if (activity != null) {
                            client.registerLoginInfo(activity, pendingLoginInfo.getOpenId(),
                                    pendingLoginInfo.getAuthToken(),
                                    pendingLoginInfo.getName(),
                                    pendingLoginInfo.getSpareSign());
                        }
                    }
                    // The login activity reference is dropped the same way, while pendingLoginInfo
                    // is kept.
                    pendingLoginActivity = null;

                    if (vibrateStatusCallback != null) {
                        client.queryVibrateStatus(vibrateStatusCallback);
                    }
                } catch (Throwable e) {
                    // An exception ends the replay at that point and is logged.
                    LOG.e("UnionManager", "setVisitorClient err", e);
                }
            }
        });
    }

    /**
     * Stat event 198 carries the game's extUid and the cp order number.
     */
    private void reportPayPrepare(String uid, String cpOrderNumber) {
        StatReporter.report(context,
                "198", "0", uid, cpOrderNumber);
    }

    /**
     * Ignored until registerMissOrderHandler has built the query object.
     */
    public void handleMissOrderKey(String key) {
        if (missOrderQuery != null) {
            missOrderQuery.handleKey(key);
        }
    }

    /**
     * Results with no cp agreement number are ignored, and so is every result once released.
     */
    public void onSignPayResult(String result, String agreementNo, String cpAgreementNo) {
        if (released) {
        } else {
            LOG.d("UnionManager", "onSignPayResult, resultCode=" + result + " ,agreementNo=" + agreementNo + " ,cpAgreementNo=" + cpAgreementNo);

            if (!TextUtils.isEmpty(cpAgreementNo)) {
                // Parses the code; an empty or non-numeric value becomes -100. For example, "0"
                // gives 0 and "abc" gives -100.
                int resultCode = -100;
                try {
                    if (!TextUtils.isEmpty(result)) {
                        resultCode = Integer.valueOf(result);
                    }
                } catch (NumberFormatException e) {
                    LOG.i("UnionManager", e.toString());
                }

                // remove both fetches and drops the callback, so a repeated result for the same
                // agreement reaches no one.
                SignPayResultCallback callBack = signPayCallbacks.remove(cpAgreementNo);

                if (callBack != null) {
                    callBack.onSignPayResult(resultCode, agreementNo);
                }
            }
        }
    }

    /**
     * Only the first call while a context is held does anything. configInfo must be non-null,
     * since it is read without a check.
     */
    public void init(Context context, String appKey, boolean show,
                      VivoConfigInfo configInfo) {
        // Checked with the previous context, which is null on the first call.
        InitWarning.check(this.context);

        // A second init is refused with a warning and keeps the first app key and config.
        if (this.context != null) {
            LOG.w("UnionManager", "vivo sdk has initailed!");
            InitWarning.warn(false, this.context);
            return;
        }

        // 全局统一Context
        this.context = context.getApplicationContext();

        // The context stored above is the application context, so the singleton keeps no activity
        // alive. The assist flag is reset for each fresh init.
        assitViewAllowed = true;

        // Receives the caller's original context rather than the application one.
        SdkInitManager.getInstance().init(context, appKey, configInfo);

        this.selfCheck = configInfo.isSelfCheck();
        this.appType = configInfo.getAppType();
        // The package is taken from the application context; isMainProcess compares against it
        // from now on.
        this.packageName = this.context.getPackageName();

        LOG.i("UnionManager", "CP invoke init, pkg = " + packageName);

        // The handler and helpers are made before the invoker and the listeners, which use them.
        mainHandler = new Handler(this.context.getMainLooper());
        lifecycleHelper = new LifecycleHelper(this.context, appType);
        assistHelper = new AssistHelper(this.context);

        // Init InvokerManager
        invokerManager = new InvokerManager(this.context, appKey, appType);

        // Init SDK
        if (PrivacyManager.getInstance().isPrivacyAgreed()) {
            // The invoker starts only with privacy consent; otherwise it waits, and a
            // PrivacyManager listener is registered when the config asks for one. The
            // configuration and activity listeners are registered last in every case.
            invokerManager.init();
        }

        // privacy config listener
        if (ConfigManager.getInstance(context).isPrivacyListenEnabled(context.getPackageName(), false)) {
            // 监听隐私协议初始化SDK
            PrivacyManager.getInstance().registerListener(context);
        }
        // 注册监听
        registerConfigListeners();
    }

    private void logPayStart(VivoPayInfo payInfo) {
        LOG.d("UnionManager", "onVivoPayStart, payInfo = " + payInfo);
    }

    /**
     * Compares the caller's package with the package recorded by init. Before init, the recorded
     * package is null, so this returns false.
     */
    private static boolean isMainProcess(Context context) {
        // Reads the package stored on the singleton, whichever method calls this.
        String pkg = UnionManager.getInstance().getPkgName();

        return !TextUtils.isEmpty(pkg)
                && pkg.equals(context.getPackageName());
    }

    /**
     * Forwarded only once a handler has been registered.
     */
    public void onSecretaryEnable(boolean enable, int pushStatus) {
        if (secretaryHandler != null) {
            secretaryHandler.onSecretaryEnable(enable, pushStatus);
        }
    }

    /**
     * Posted to the main thread. Needs init code 0 and vibrate support, and passes the effect id
     * through unchanged.
     */
    public void gameVibrate(final int effectID) {
        if (released) {
            return;
        }

        postToMain(new Runnable() {
            @Override
            public void run() {
                if (checkSdkInit()) {
                    if (!assistHelper.isVibrateSupported()) {
                        LOG.w("UnionManager", "gameVibrate is not support, please update the apk version");
                        return;
                    }

                    GameVibrateCommand cmd = new GameVibrateCommand();

                    cmd.setEffectID(effectID);
                    CommandClient.getInstance().sendCommandToServer(
                            context.getPackageName(), cmd);
                }
            }
        });
    }

    /**
     * Uses the same checks as gameVibrate.
     */
    public void cancelVibrate() {
        if (released) {
            return;
        }

        postToMain(new Runnable() {
            @Override
            public void run() {
                if (checkSdkInit()) {
                    if (!assistHelper.isVibrateSupported()) {
                        LOG.w("UnionManager", "cancelVibrate is not support, please update the apk version");
                        return;
                    }

                    CancelVibrateCommand cmd = new CancelVibrateCommand();
                    CommandClient.getInstance().sendCommandToServer(context.getPackageName(),
                            cmd);
                }
            }
        });
    }

    /**
     * Delivers the MS channel answer once. The map always holds errCode; ms_channel and errInfo
     * are added only when non-empty. Codes 0, 5 and 7 are also reported as stat 442 with results
     * 1, -4 and -3; other codes are not reported here. Errors are logged.
     */
    public void onGetMsChannelResult(final String errCode, final String errInfo, final String msChannelInfo) {
        try {
            if (msChannelCallback != null) {
                LOG.d("UnionManager", "onGetMsChannelResult, channel = " + msChannelInfo);

                Map<String, String> map = new HashMap<>();
                map.put("errCode", errCode);
                if (!TextUtils.isEmpty(msChannelInfo)) {
                    map.put("ms_channel", msChannelInfo);
                }
                if (!TextUtils.isEmpty(errInfo)) {
                    map.put("errInfo", errInfo);
                }
                msChannelCallback.onSdkResult(map);
                // Cleared right after the call, so a second answer finds no callback.
                msChannelCallback = null;

                //ms channel上报
                if (TextUtils.equals(errCode, "0") || TextUtils.equals(errCode, "5") || TextUtils.equals(errCode, "7")) {
                    HashMap<String, String> statMap = new HashMap<>();
                    statMap.put("key", "442");
                    if (TextUtils.equals(errCode, "0")) {
                        statMap.put("result", "1");
                        // Only a success carries the channel info into the stat report.
                        statMap.put("ms_channel_info", msChannelInfo);
                    }
                    if (TextUtils.equals(errCode, "5")) {
                        statMap.put("result", "-4");
                    }
                    if (TextUtils.equals(errCode, "7")) {
                        statMap.put("result", "-3");
                    }
                    StatReporter.reportEvent(statMap, context);
                }
            }
        } catch (Throwable e) {
            LOG.e("UnionManager", "onGetMsChannelResult", e);
        }
    }

    /**
     * The toast-showing form of ensureInit, used by calls the game makes directly.
     */
    private boolean checkSdkInit() {
        return ensureInit(true);
    }

    /**
     * 退出提示框点击“取消”
     *
     * @param pkgName
     */
    public void onUnionExitDialogDismiss(String pkgName) {
        // Cancel answer for a waiting exit dialog; the callback is cleared afterwards, so it fires
        // once.
        LOG.d("UnionManager", "onUnionExitDialogDismiss, pkgName = " + pkgName);

        if (exitCallback != null) {
            exitCallback.onExitCancel();
            exitCallback = null;
        }
    }

    /**
     * Shows a blocking dialog on the given activity and closes it after 3 seconds. A null or
     * finishing activity gets no dialog.
     */
    private void showInitDialog(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // One dialog at a time: a second call while it shows keeps it.
        if (initDialog != null && initDialog.isShowing()) {
            return;
        }

        // The dialog cannot be cancelled by touch or back, so it closes only through
        // dismissInitDialog.
        initDialog = new ProgressDialog(activity);
        initDialog.setCanceledOnTouchOutside(false);
        initDialog.setCancelable(false);
        initDialog.setMessage(ResourceStrings.decode("%e6%ad%a3%e5%9c%a8%e5%88%9d%e5%a7%8b%e5%8c%96%ef%bc%8c%e8%af%b7%e7%a8%8d%e5%80%99"));

        if (!initDialog.isShowing()) {
            initDialog.show();
        }

        // After 3 s the dialog closes whether or not init has finished; a toast follows only if
        // the init code is still non-zero then. The toast uses the application context, so it does
        // not depend on the activity.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissInitDialog(activity);

                if (invokerManager != null
                        && invokerManager.getInitCode() != 0) {
                    Toast.makeText(
                            context,
                            ResourceStrings.decode("vivo%e6%9c%8d%e5%8a%a1%e5%ae%89%e5%85%a8%e6%8f%92%e4%bb%b6%e6%ad%a3%e5%9c%a8%e5%88%9d%e5%a7%8b%e5%8c%96%ef%bc%8c%e8%af%b7%e7%a8%8d%e5%80%99..."),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }, 3 * 1000);
    }

    /**
     * Waits while the service app's abilities are not yet known (see waitForAbilities). Order of
     * checks: access, then init, then non-null handler. A failed access check only
     * disables queries and returns, before the context and handler are checked. Once init is
     * complete, an existing handler is kept rather than replaced.
     */
    public void registerOrderResultHandler(final Context context, final MissOrderEventHandler handler) {
        if (released) {
            return;
        }

        // When deferred, the same call with the same arguments runs again once the abilities are
        // known.
        if (waitForAbilities(new Runnable() {
            @Override
            public void run() {
                registerOrderResultHandler(context, handler);
            }
        })) {
            return;
        }

        if (!assistHelper.checkAccess(context)) {
            // An access failure reports stat 9032 and turns queries off; it does not throw.
            StatReporter.report(this.context, "9032");

            accessMissOrder = false;

            LOG.e("UnionManager", "registerOrderResultEventHandler checkForAccessMissOrder is false");

            return;
        }

        if (this.context == null) {
            throw new RuntimeException("Must call initSdk first");
        }

        if (handler == null) {
            throw new RuntimeException("MissOrderEventHandler not null");
        }

        // With init ready, the queued action is cleared and the service app is told at once.
        if (checkSdkInit()) {
            pendingAction = -1;

            if (missOrderHandler == null) {
                missOrderHandler = handler;
            }

            registerMissOrderHandler();
        } else {
            // Before init the handler is stored, replacing any earlier one, and action 6 is queued
            // without the init dialog.
            pendingAction = 6;
            missOrderHandler = handler;

            LOG.i("UnionManager", "checkSdkInit = false");
        }
    }

    /**
     * Each answer goes to the request that is waiting for it: the callback is dropped once called.
     */
    public void onSdkCommandResult(int result) {
        if (released) {
        } else {
            // Cleared before the call, so a callback that sets a new one during onResult keeps it.
            CommandCallback callback = commandCallback;
            commandCallback = null;
            if (callback != null) {
                callback.onResult(result);
            }
        }
    }

    //移除vivo联运图标的dynamicShortcuts
    private void removeDynamicShortcuts(Context context) {

        // Removes only shortcuts carrying the id prefix that addDynamicShortcuts gives its own, so
        // the game's shortcuts stay.
        if (released) {
            return;
        }

        // The shortcut APIs exist from API 25; on older systems this logs and returns.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            LOG.e("UnionManager", "removeDynamicShortcuts SYSTEM_VERSION_NOT_SUPPORT");
            return;
        }
        try {
            ShortcutManager shortcutManager = (ShortcutManager)
                    context.getSystemService(Context.SHORTCUT_SERVICE);
            //获取当前应用的dynamicShortcuts列表
            List<ShortcutInfo> shortcutInfos = shortcutManager.getDynamicShortcuts();
            List<String> shortcutIds = new ArrayList<>();
            //筛选vivo联运图标的shortcutInfo，并获取shortcutId列表
            for (ShortcutInfo shortcutInfo : shortcutInfos) {
                if (shortcutInfo.getId().startsWith("vivo_union_shortcut_")) {
                    shortcutIds.add(shortcutInfo.getId());
                }
            }
            // disableShortcuts also covers pinned copies, which removeDynamicShortcuts leaves in
            // place.
            if (!shortcutIds.isEmpty()) {
                shortcutManager.disableShortcuts(shortcutIds);
                shortcutManager.removeDynamicShortcuts(shortcutIds);
                LOG.d("UnionManager", "removeDynamicShortcuts");
            }
        } catch (Exception e) {
            // Any failure, such as a missing shortcut service, is only logged.
            LOG.e("UnionManager", "removeDynamicShortcuts error", e);
        }
    }

    /**
     * Every account callback gets a login cancel, and stat 197 reports the raw callback JSON.
     */
    public void onUserLoginCancel(String cpCallBackJson) {
        LOG.i("UnionManager", "onUserLoginCancel--");

        notifyAccountResult(1, null, -1);

        StatReporter.report(context,
                "197", "1", cpCallBackJson);
    }

    public void clearPayCommandCallback() {
        payCommandCallback = null;
    }

    /**
     * Checks the list, runs the query for those orders on the main thread, and reports stat 9030
     * with the orders joined by commas; for example, ["a", "b"] is reported as "a,b".
     */
    public void queryOrderResults(final List<String> cpOrderList) {
        if (released) {
        } else {
            if (cpOrderList == null || cpOrderList.isEmpty()) {
                LOG.e("UnionManager", "queryOrderResult list is null");
                return;
            }

            if (!accessMissOrder) {
                LOG.e("UnionManager", "queryOrderResult mIsAccessMissOrder is false");
                return;
            }

            if (missOrderQuery == null) {
                throw new RuntimeException(
                        "Must call registerOrderResultEventHandler first");
            }

            postToMain(new Runnable() {
                @Override
                public void run() {
                    missOrderQuery.queryOrders(cpOrderList);
                }
            });

            StringBuilder cpOrderString = new StringBuilder();

            for (int i = 0; i < cpOrderList.size(); i++) {
                cpOrderString.append(cpOrderList.get(i));

                // A comma goes only between items, never after the last.
                if (i < cpOrderList.size() - 1) {
                    cpOrderString.append(",");
                }
            }

            // Read on the caller's thread, while the query itself runs later on the main thread.
            boolean fileSupport = missOrderQuery.isFileSupported(cpOrderList);

            if (!TextUtils.isEmpty(cpOrderString.toString())) {
                StatReporter.report(context,
                        "9030", fileSupport ? "1" : "0", cpOrderString.toString());
            }
        }
    }

    /**
     * Exit callback waiting for the dialog's answer; set on the main thread and cleared after one
     * confirm or cancel.
     */
    private VivoExitCallback exitCallback;

    /**
     * Shows the exit dialog through the service app when the invoker is a resume invoker that does
     * not ask for a direct exit; in every other case the game is told to exit at once. A second
     * call replaces the waiting callback.
     */
    public void showExitDialog(final Activity activity, final VivoExitCallback exitCallback) {
        if (released) {
            return;
        }

        if (activity == null) {
            return;
        }

        postToMain(new Runnable() {
            @Override
            public void run() {
                UnionManager.this.exitCallback = exitCallback;

                InvokerState state = invokerManager.getCurrentInvoker();

                if (state instanceof ResumeInvoker) {
                    if (((ResumeInvoker) state).shouldExitDirectly()) {
                        // 直接回调退出
                        UnionManager.this.exitCallback.onExitConfirm();
                        UnionManager.this.exitCallback = null;
                        return;
                    }

                    JumpCommand cmd = new JumpCommand(activity,
                            31, null);

                    CommandClient.getInstance().sendCommandToServer(
                            activity.getPackageName(), cmd);

                    // The answer arrives later through onUnionExitDialogExitConfirm or
                    // onUnionExitDialogDismiss.
                    return;
                }

                UnionManager.this.exitCallback.onExitConfirm();
                UnionManager.this.exitCallback = null;
            }
        });
    }

    /**
     * The community, real-name fill and real-name info callbacks are cleared after one answer; the
     * face verify and game task callbacks are kept.
     */
    private VivoCommunityCallback communityCallback;
    private FillRealNameCallback realNameFillCallback;
    private VivoRealNameInfoCallback realNameInfoCallback;
    /**
     * A soft reference, so a waiting real-name request does not keep its activity alive.
     */
    private SoftReference<Activity> realNameActivity;
    private FaceVerifyCallback faceVerifyCallback;
    private GameTaskCallback gameTaskCallback;

    /**
     * 实名状态回调
     *
     * @param status
     */
    private void onRealNameStatus(int status) {
        if (released) {
            return;
        }

        // Stat 236 records the status before the fill callback is called and cleared;
        // onFillRealNameInfo checks that the callback exists before calling here.
        StatReporter.report(context,
                "236", String.valueOf(status));

        realNameFillCallback.onRealNameStatus(status);

        realNameFillCallback = null;
    }

    /**
     * 给CP登录和登出回调
     * 注册账号监听
     */
    public void registerAccountCallback(final Activity activity,
                                        final VivoAccountCallback callback) {
        // Null callbacks are ignored. With a null activity the callback joins the set but gets no
        // map entry, so setSdkClient will not register it with the client.
        if (released) {
            return;
        }

        if (callback == null) {
            return;
        }

        postToMain(new Runnable() {
            @Override
            public void run() {
                if (accountCallbacks == null) {
                    accountCallbacks = new HashSet<>();
                }

                // A set, so registering the same callback twice leaves one entry.
                accountCallbacks.add(callback);

                if (activity != null) {
                    accountActivities.put(callback,
                            new SoftReference<>(activity));
                }
            }
        });
    }

    public void requestCommunity(final VivoCommunityCallback callback) {
        if (released) {
            return;
        }

        if (context == null) {
            return;
        }

        postToMain(new Runnable() {
            @Override
            public void run() {
                // The callback is stored only once init is ready; during recovery it is answered
                // false at once and cleared.
                if (checkSdkInit()) {
                    communityCallback = callback;

                    InvokerState state = invokerManager
                            .getCurrentInvoker();

                    if (state instanceof ResumeInvoker) {
                        if (((ResumeInvoker) state).isRecovering()) {
                            communityCallback.onCommunityResult(false, null, null);
                            communityCallback = null;
                            return;
                        }
                    }

                    RequestCommunityCommand cmd = new RequestCommunityCommand();

                    CommandClient.getInstance().sendCommandToServer(context.getPackageName(),
                            cmd);
                }
            }
        });
    }

    /**
     * 社区回调
     *
     * @param taskCenter 社区结果
     * @param errCode    错误码
     * @param errMsg     错误信息
     */
    public void onCommunityResult(boolean taskCenter, String errCode, String errMsg) {
        // Answered once and then cleared; ignored after release.
        if (!released) {
            if (communityCallback != null) {
                communityCallback.onCommunityResult(taskCenter, errCode, errMsg);
                communityCallback = null;
            }
        }
    }

    public void reportRoleInfo(final VivoRoleInfo roleInfo) {
        if (released) {
            return;
        }
        if (context == null) {
            return;
        }
        postToMain(new Runnable() {
            @Override
            public void run() {
                // Role info is sent as given; before init the report is dropped, not queued.
                if (checkSdkInit()) {
                    RoleInfoReportCommand cmd = new RoleInfoReportCommand();
                    cmd.setCommandParams(roleInfo);
                    CommandClient.getInstance().sendCommandToServer(context.getPackageName(),
                            cmd);
                }
            }
        });
    }

    /**
     * 开始vivo支付
     */
    public void startPay(final Activity activity, final VivoPayInfo info,
                         final VivoPayCallback callback) {

        // When released, a non-withhold pay goes to the client's payV2, and a withhold pay is
        // dropped with no callback.
        if (released) {
            if (sdkClient != null && info != null && !info.isWithHoldPay()) {
                // Client不支持代扣
                sdkClient.payV2(activity, info, callback);
            }

            return;
        }

        // A null info or activity returns without calling back.
        if (info == null || activity == null) {
            return;
        }

        // App type 2 sets the current account from extUid before the post.
        if (appType == 2) {
            AccountManager.getInstance().setCurrentAccount(info.getExtUid());
        }

        postToMain(new Runnable() {
            @Override
            public void run() {
                // Before init the pay is queued as action 1 and the init dialog shows.
                if (checkSdkInit()) {
                    pendingAction = -1;
                    // A pay with a second number needs the access check, and a failure returns
                    // without a callback.
                    if (info.hasSecondNum()) {
                        if (!assistHelper.checkAccess(activity)) {
                            return;
                        }
                    }
                    // checkPay gates the rest; false sends nothing from here.
                    if (assistHelper.checkPay(activity, info, callback,
                            appType)) {
                        String cpInputExtOpenid = info.getExtUid();

                        reportPayPrepare(cpInputExtOpenid, info.getCpOrderNo());

                        // Registered before the jump, so a fast result finds it.
                        payCallbacks.put(info.getCallbackKey(), callback);

                        //VOS/VIVOgame版本判断
                        int versionCode = Helpers.getAppVersionCode(context, "com.vivo.sdkplugin");

                        // The jump type depends on the case: 45 for withhold, 3 when extUid or the
                        // access openid is set, otherwise 27 for service app versions below 1500
                        // and 39 from 1500 on. For example, no extUid with version 1600 gives 39
                        // with the plain pay map.
                        JumpCommand cmd = null;

                        if (info.isWithHoldPay()) {
                            cmd = new JumpCommand(activity,
                                    45, buildPayParams(info));
                        } else if (!TextUtils.isEmpty(info.getExtUid()) || !TextUtils.isEmpty(info.getAccessOpenid())) {
                            // Older service apps also get the app type on the resume invoker, with
                            // -1 turned into 1.
                            if (versionCode < 1500) {
                                int appType = UnionManager.this.appType;
                                if (appType == -1) {
                                    appType = 1;
                                }

                                InvokerState state = invokerManager
                                        .getCurrentInvoker();

                                if (state instanceof ResumeInvoker) {
                                    ((ResumeInvoker) state)
                                            .setAppType(appType);
                                }
                            }
                            cmd = new JumpCommand(activity, 3,
                                    buildPayParams(info));
                        } else {
                            if (versionCode < 1500) {
                                // unitConvert changes the pay info in place before its map is
                                // built, only for versions below 1500.
                                info.unitConvert();

                                InvokerState state = invokerManager
                                        .getCurrentInvoker();

                                if (state instanceof ResumeInvoker) {
                                    ((ResumeInvoker) state)
                                            .setAppType(0);
                                    cmd = new JumpCommand(activity,
                                            27,
                                            info.toMapParams());
                                }
                            } else {
                                cmd = new JumpCommand(activity,
                                        39,
                                        info.toMapParams());
                            }
                        }

                        logPayStart(info);

                        // The command goes out under the activity's package.
                        CommandClient.getInstance().sendCommandToServer(activity.getPackageName(), cmd);

                        // Pay stats are reported after sending.
                        StatReporter.reportPay(activity, info);
                    }
                } else {
                    pendingAction = 1;
                    pendingActivity = activity;
                    pendingPayInfo = info;
                    pendingPayCallback = callback;

                    showInitDialog(activity);
                }
            }
        });
    }

    /**
     * 直接支付
     */
    public void startPayNow(final Activity activity, final VivoPayInfo info,
                            final VivoPayCallback callback, final int frontPayType) {

        // When released, the call goes to the client's payNowV2 without the null checks on info or
        // activity.
        if (released) {
            if (sdkClient != null) {
                sdkClient.payNowV2(activity, info,
                        callback, frontPayType);
            }
            return;
        }

        if (info == null || activity == null) {
            return;
        }

        postToMain(new Runnable() {
            @Override
            public void run() {
                if (checkSdkInit()) {
                    pendingAction = -1;
                    // True exactly when extUid is non-empty; checkPayNow receives it.
                    boolean isVerificationPre = false;
                    if (!TextUtils.isEmpty(info.getExtUid())) {
                        isVerificationPre = true;
                    }
                    if (info.hasSecondNum()) {
                        if (!assistHelper.checkAccess(activity)) {
                            return;
                        }
                    }
                    if (assistHelper.checkPayNow(activity, info, callback,
                            frontPayType, appType, isVerificationPre)) {

                        String cpInputExtOpenid = info.getExtUid();

                        reportPayPrepare(cpInputExtOpenid, info.getCpOrderNo());

                        // 缓存回调
                        payCallbacks.put(info.getCallbackKey(), callback);

                        JumpCommand cmd = null;

                        // With neither extUid nor access openid: jump 27 with unit conversion
                        // below version 1500, or 39 from 1500 on, both adding frontPayType.
                        // Otherwise jump 40 with buildPayParams, which may rewrite uid and extUid.
                        if (TextUtils.isEmpty(info.getExtUid()) && TextUtils.isEmpty(info.getAccessOpenid())) {
                            //VOS/VIVOgame版本
                            int versionCode = Helpers.getAppVersionCode(context, "com.vivo.sdkplugin");

                            if (versionCode < 1500) {
                                info.unitConvert();

                                Map<String, String> map = info.toMapParams();
                                map.put("frontPayType", String.valueOf(frontPayType));

                                InvokerState state = invokerManager
                                        .getCurrentInvoker();

                                if (state instanceof ResumeInvoker) {
                                    ((ResumeInvoker) state).setAppType(0);

                                    cmd = new JumpCommand(activity, 27, map);
                                }
                            } else {
                                Map<String, String> map = info.toMapParams();
                                map.put("frontPayType", String.valueOf(frontPayType));
                                cmd = new JumpCommand(activity,
                                        39, map);
                            }
                        } else {
                            InvokerState state = invokerManager
                                    .getCurrentInvoker();

                            Map<String, String> map = buildPayParams(info);
                            map.put("frontPayType", String.valueOf(frontPayType));
                            if (state instanceof ResumeInvoker) {
                                cmd = new JumpCommand(activity, 40, map);
                            }
                        }

                        logPayStart(info);

                        CommandClient.getInstance().sendCommandToServer(activity.getPackageName(), cmd);

                        StatReporter.reportPay(activity, info);
                    }
                } else {
                    // Before init the call is queued as action 2, together with the front pay
                    // type.
                    pendingAction = 2;
                    pendingActivity = activity;
                    pendingPayInfo = info;
                    pendingPayCallback = callback;
                    pendingFrontPayType = frontPayType;

                    showInitDialog(activity);
                }
            }
        });
    }

    /**
     * With a null callback there is nothing to report, so the call is dropped; a null info answers
     * -3 at once, and a null activity returns silently.
     */
    public void startSignPay(final Activity activity, final SignPayInfo info,
                             final SignPayResultCallback callback) {
        if (released) {
            return;
        }

        if (callback == null) {
            return;
        }

        if (info == null) {
            callback.onSignPayResult(-3, null);
            return;
        }

        if (activity == null) {
            return;
        }

        postToMain(new Runnable() {
            @Override
            public void run() {
                if (checkSdkInit()) {
                    pendingAction = -1;

                    // Info that fails its own check answers -3 without sending.
                    if (!info.check()) {
                        LOG.d("UnionManager", info.toString());
                        callback.onSignPayResult(-3, null);
                        return;
                    }

                    if (assistHelper.checkSignPay(activity)) {
                        // Stored under the cp agreement number before sending.
                        signPayCallbacks.put(info.getCpAgreementNo(), callback);

                        // An empty uid is filled from the stored account; with no account it stays
                        // empty.
                        if (TextUtils.isEmpty(info.getUid())) {
                            AccountInfo account = AccountManager
                                    .getInstance().getAccountForPkg(
                                            packageName);

                            if (account != null) {
                                info.setUid(account.getUid());
                            }
                        }

                        // Jump type 49 with the info's map.
                        JumpCommand cmd = new JumpCommand(activity, 49,
                                info.toMapParams());
                        CommandClient.getInstance().sendCommandToServer(activity.getPackageName(), cmd);
                    } else {
                        // When checkSignPay fails, the answer is -1.
                        callback.onSignPayResult(-1, null);
                    }
                } else {
                    // Before init the sign pay is queued as action 5.
                    pendingAction = 5;
                    pendingActivity = activity;
                    pendingSignInfo = info;
                    pendingSignCallback = callback;

                    showInitDialog(activity);
                }
            }
        });
    }

    /**
     * 开始充币
     *
     * @param params 充币参数
     */
    public void startRecharge(final Activity activity, final VivoRechargeInfo params, final VivoPayCallback callback) {
        // No null check on params. Before init completes the recharge is queued as action 3.
        if (released || activity == null) {
            // A null activity or the released state returns without calling back.
            return;
        }
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (checkSdkInit()) {
                    // Each attempt gets a new transaction number, so a replayed recharge gets a
                    // fresh one.
                    pendingAction = -1;
                    // 充币
                    params.setTransNo(String.valueOf(transNoCounter++));
                    Map<String, String> map = params.toMapParams();

                    // The callback is keyed by that transaction number, which the onPay... methods
                    // read when useCpOrderNumber is false.
                    payCallbacks.put(params.getTransNo(), callback);
                    // The map is marked as a recharge for the service app.
                    map.put("isRecharge", String.valueOf(true));

                    // Service app versions below 622 get -1 at once and the callback is removed;
                    // for example, version 600 never sends the jump.
                    if (Helpers.getAppVersionCode(activity, "com.vivo.sdkplugin") < 622) {// 版本过老
                        OrderResultInfo resultInfo = new OrderResultInfo.Builder().transNo(params.getTransNo()).build();
                        notifyPayResult(-1, resultInfo, payCallbacks.get(params.getTransNo()));
                        // 清除
                        payCallbacks.remove(params.getTransNo());
                        return;
                    }

                    // Jump type 13 with the recharge map.
                    JumpCommand cmd = new JumpCommand(activity,
                            13, map);

                    CommandClient.getInstance().sendCommandToServer(activity.getPackageName(), cmd);
                } else {
                    // Before init the recharge is queued as action 3.
                    pendingAction = 3;
                    pendingActivity = activity;
                    pendingRechargeInfo = params;
                    pendingPayCallback = callback;

                    showInitDialog(activity);
                }
            }
        });
    }

    /**
     * 显示助手小球
     *
     * @param pkg    包名
     * @param x      显示X坐标
     * @param y      显示Y坐标
     * @param effect 是否全屏
     * @param why    显示原因
     */
    private void showAssistView(String pkg, int x, int y, boolean effect, String why) {
        // Uses the non-toast init check; nothing is sent unless the init code is 0.
        if (ensureInit(false)) {
            ShowAssitViewCommand cmd = new ShowAssitViewCommand();

            cmd.setCommandParams(x, y, effect, why);
            CommandClient.getInstance().sendCommandToServer(pkg, cmd);
        }
    }

    /**
     * 隐藏助手小球
     *
     * @param pkg   包名
     * @param delay 延迟
     * @param why   隐藏原因
     */
    private void hideAssistViewCmd(String pkg, long delay, String why) {
        // Uses the same non-toast init check as showAssistView.
        if (ensureInit(false)) {
            HideAssitViewCommand cmd = new HideAssitViewCommand();

            cmd.setCommandParams(delay, why);
            CommandClient.getInstance().sendCommandToServer(pkg, cmd);
        }
    }

    /**
     * 显示助手小球
     *
     * @param why 显示原因
     */
    private void autoShowAssistView(String why) {
        // Shows the view when an account is stored, or, without one, when the service app is at
        // least version 1500 and the view is allowed. For example, no account with version 1400 is
        // blocked, while an account with version 1400 passes.
        LOG.d("UnionManager", "autoShowAssitView");

        boolean isLogin = AccountManager.getInstance().getAccountForPkg(
                context.getPackageName()) != null;

        boolean lowVersion = Helpers.getAppVersionCode(context, "com.vivo.sdkplugin") < 1500;

        if ((!isLogin) && (
                lowVersion || !assitViewAllowed)) {
            LOG.i("UnionManager", "intercept show assist view: " + isLogin + "," + lowVersion + "," + assitViewAllowed);
            return;
        }

        // 检查CP显示状态
        if (ActivityTracker.getInstance().getState() == ActivityTracker.STATE_RESUMED) {
            // The position is loaded once and cached; the view is only sent while an activity is
            // resumed.
            if (assitViewPosition == null) {
                assitViewPosition = UserInfoStore.getInstance(
                        context).getAssistPosition();
            }

            Activity activity = getTopActivity();
            // With no top activity the view is treated as full screen.
            boolean effect = activity != null ? Helpers
                    .isFullScreen(activity) : true;

            // Reads indexes 0 and 1, so the stored position must have two elements.
            showAssistView(context.getPackageName(), assitViewPosition[0],
                    assitViewPosition[1], effect, why);
        }
    }

    /**
     * 隐藏助手小球
     *
     * @param delay 延迟时间
     * @param why   隐藏原因
     */
    private void autoHideAssistView(long delay, String why) {
        // The hide is sent only while no activity is resumed; the delay is passed on to the
        // service app.
        LOG.d("UnionManager", "autoHideAssistView " + why);

        // 检查CP显示状态
        if (ActivityTracker.getInstance().getState() != ActivityTracker.STATE_RESUMED) {
            hideAssistViewCmd(context.getPackageName(), delay, why);
        }
    }

    /**
     * Returns true only when the init code is 0. Codes 0 and 2 are the only ones that skip the
     * warning and toast. Codes other than 0, 1 and 2 also schedule invokerManager.init() on the
     * main handler, so a failed init is retried by the next caller. Throws if init has not set
     * the context, or if called from a process whose package differs from the one recorded at
     * init.
     */
    private boolean ensureInit(boolean isShowToast) {
        if (context == null) {
            throw new IllegalArgumentException("vivo sdk not initailed yet!");
        }

        // Read once, so every check below and the posted retry use the same value.
        final int initCode = invokerManager.getInitCode();

        if (initCode != 2
                && initCode != 0) {
            if (isShowToast) {
                Toast.makeText(
                        context,
                        ResourceStrings.decode("vivo%e6%9c%8d%e5%8a%a1%e5%ae%89%e5%85%a8%e6%8f%92%e4%bb%b6%e5%88%9d%e5%a7%8b%e5%8c%96%e5%a4%b1%e8%b4%a5%ef%bc%8c%e8%af%b7%e5%92%a8%e8%af%a2vivo%e6%b8%b8%e6%88%8f%e4%b8%ad%e5%bf%83%e5%ae%a2%e6%9c%8d"),
                        Toast.LENGTH_SHORT).show();
            }

            // Logs a new Throwable so the stack trace shows the call site.
            LOG.w("UnionManager",
                    "vivo sdk not initailed yet, code = " + initCode,
                    new Throwable());
        }

        // Runs after the warning, so a call from the wrong process still logs before it throws.
        if (!isMainProcess(context)) {
            throw new IllegalArgumentException(
                    "Can not invoker in Server Process!");
        }

        if (initCode != 0
                && initCode != 2
                && initCode != 1) {
            // For example, code 3 returns false, shows the toast when asked, and posts one retry
            // per call, so repeated calls can post several.
            postToMain(new Runnable() {
                @Override
                public void run() {
                    LOG.i("UnionManager", "checkSdkInit, reinit, initCode = " + initCode);
                    invokerManager.init();
                }
            });
        }

        return initCode == 0;
    }

    /**
     * Work is posted rather than run inline, even from the main thread. Inside the posted task,
     * waitForAbilities may keep it and run it later; otherwise it runs at once. Before init the
     * handler is null and the work is dropped.
     */
    private void postToMain(final Runnable runnable) {
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!waitForAbilities(runnable)) {
                        runnable.run();
                    }
                }
            });
        }
    }

    /**
     * While the service app is being bound, or is bound and has not yet named its abilities, a
     * call that may ask them waits until it has, so that it gets the answer a later call gets.
     */
    private boolean waitForAbilities(Runnable call) {
        // Only codes 0 and 1 can defer; with other codes the call runs immediately. CommandClient
        // decides, and returns true when it has kept the call.
        int initCode = invokerManager.getInitCode();
        return (initCode == 0 || initCode == 1) && CommandClient.getInstance().waitForAbilities(call);
    }

    /**
     * A login not driven by the client: the account callbacks are told, and stat 197 is reported
     * with "0".
     */
    public void onAccountLogin(AccountInfo account) {
        onUserLogin(account, false, "0");
    }

    /**
     * Shows the assist view, sends the stored login state to the service app, and, unless the
     * client drove the login, informs the account callbacks. A null context skips everything.
     */
    public void onUserLogin(AccountInfo account, boolean clientControl, String callbackJson) {
        LOG.i("UnionManager", "onUserLogin--, restoreByclient = " + clientControl);

        if (context == null) {
            return;
        }

        // 显示助手
        autoShowAssistView("[Account Login]");

        // 主Client登录态通知
        ClientLoginCommand cmd = new ClientLoginCommand();

        // The stored login state and the clientControl flag both go to the service app.
        cmd.setCommandParams(UserInfoStore.getInstance(context)
                .getLoginState(), clientControl);

        CommandClient.getInstance().sendCommandToServer(context.getPackageName(),
                cmd);

        // Client-driven logins skip the account callbacks and the stat report.
        if (!clientControl) {
            notifyAccountResult(0, account, -1);

            StatReporter.report(context,
                    "197", "0", callbackJson);
        }
    }

    /**
     * 支付成功
     */
    public void onPaySuccess(OrderResultInfo orderResultInfo,
                             boolean useCpOrderNumber) {
        // Looks up by cp order number when asked, otherwise by transaction number. A missing
        // callback makes notifyPayResult do nothing, and the entry is removed either way.
        LOG.d("UnionManager", "onPaySuccess, " + orderResultInfo.toString());
        String id = useCpOrderNumber ? orderResultInfo.getCpOrderNumber() : orderResultInfo.getTransNo();
        notifyPayResult(0, orderResultInfo, payCallbacks.get(id));
        onVivoPayFinish(id);
    }

    /**
     * 支付失败
     */
    public void onPayFailed(OrderResultInfo orderResultInfo, String resultCode, boolean useCpOrderNumber) {
        LOG.d("UnionManager", "onPayFailed, " + orderResultInfo.toString() + ", resultCode = " + resultCode);
        String id = useCpOrderNumber ? orderResultInfo.getCpOrderNumber() : orderResultInfo.getTransNo();

        VivoPayCallback callback = payCallbacks.get(id);
        if (callback != null) {
            // The code is parsed from text; empty or non-numeric text gives -100, as in
            // onSignPayResult. For example, "-2" gives -2.
            int code = -100;
            try {
                if (!TextUtils.isEmpty(resultCode)) {
                    code = Integer.valueOf(resultCode);
                }
            } catch (NumberFormatException e) {
                LOG.i("UnionManager", e.toString());
            }
            notifyPayResult(code, orderResultInfo, callback);
        }
        // Removed even when no callback was found.
        onVivoPayFinish(id);
    }

    /**
     * 支付取消
     */
    public void onPayCancel(OrderResultInfo orderResultInfo, boolean cancel, boolean useCpOrderNumber) {
        // A cancel always reports -1; the cancel flag only appears in the log.
        LOG.d("UnionManager", "onPayCancel, " + orderResultInfo.toString() + ", isSame = " + cancel);
        String id = useCpOrderNumber ? orderResultInfo.getCpOrderNumber() : orderResultInfo.getTransNo();
        notifyPayResult(-1, orderResultInfo, payCallbacks.get(id));
        onVivoPayFinish(id);
    }

    /**
     * Creates the array on first use, then caches and saves the position, so later shows skip
     * UserInfoStore.
     */
    public void setAssitViewPosition(int x, int y) {
        if (assitViewPosition == null) {
            assitViewPosition = new int[2];
        }

        assitViewPosition[0] = x;
        assitViewPosition[1] = y;

        // 缓存
        UserInfoStore.getInstance(context).saveAssistPosition(x, y);
    }

    public void setAssistFlag(int flag, boolean enable) {
        // assistHelper is created by init, so this setter and setAssistConfig need init first.
        assistHelper.setFlag(flag, enable);
    }

    public void setAssistConfig(boolean showSgin, boolean actFullScreen,
                                int showCount) {
        assistHelper.setConfig(showSgin, actFullScreen, showCount);
    }

    /**
     * Acts only while a fill callback waits. "true", in any letter case, gives status 1; anything
     * else, including null, gives 2.
     */
    public void onFillRealNameInfo(String packageName, String result) {
        LOG.d("UnionManager", "onFillRealNameInfo, pkgName = " + packageName + "--result:" + result);
        if (realNameFillCallback != null) {
            if (result != null) {
                boolean isRealname = Boolean.parseBoolean(result);
                if (isRealname) {
                    onRealNameStatus(1);
                } else {
                    onRealNameStatus(2);
                }
            } else {
                onRealNameStatus(2);
            }
        }
    }

    /**
     * Does nothing when the info or the callback is null, so callers may pass a lookup that found
     * nothing. Each delivered result is reported as stat 199 with its code and transaction number.
     */
    public void notifyPayResult(int resultCode, OrderResultInfo orderResultInfo, VivoPayCallback callback) {

        if (orderResultInfo == null || callback == null) {
            return;
        }

        callback.onVivoPayResult(resultCode, orderResultInfo);

        StatReporter.report(context,
                "199", null, String.valueOf(resultCode), orderResultInfo.getTransNo());
    }

    /**
     * Code 0 is a login, 2 a logout, and anything else a cancel. The cached login flag is true
     * only for code 0 with an account.
     */
    private void notifyAccountResult(
            int code, AccountInfo account, int reason) {

        if (context != null) {
            // cache login state
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

            boolean isLogin = (code == 0 && account != null);

            // commit writes synchronously, so the flag is stored before any callback runs.
            sp.edit().putBoolean("com.vivo.unionsdk.IS_LOGIN", isLogin).commit();
            // The last open id is saved for any code that carries an account.
            if (account != null) {
                UserInfoStore.getInstance(context).saveLastOpenId(account.getOpenId());
            }
        }

        // Callbacks run in set iteration order, which is not registration order.
        if (accountCallbacks != null) {
            for (VivoAccountCallback callback : accountCallbacks) {
                if (callback == null) {
                    continue;
                }

                LOG.d("UnionManager", "callback = " + callback.toString());

                if (code == 0) {
                    // The open token is preferred, and an empty one falls back to the auth token.
                    // The name is masked before it is passed out.
                    String authToken = account.getOpenToken();

                    if (TextUtils.isEmpty(authToken)) {
                        LOG.i("UnionManager", "opentoken is null, callback authtoken");

                        authToken = account.getAuthToken();
                    }

                    // 保护NickName
                    callback.onVivoAccountLogin(AccountMasker.maskAccount(account.getName()), account.getOpenId(), authToken);

                    AccountTracker.getInstance().onLogin(account);
                } else if (code == 2) {
                    callback.onVivoAccountLogout(reason);
                } else {
                    callback.onVivoAccountLoginCancel();
                }
            }
        }
    }

    /**
     * In the process that ran init, this reads the local appType. In any other process, the value
     * is looked up per package from the CommandServer.
     */
    public static int resolveAppType(Context context, String pkgName) {
        if (isMainProcess(context)) {
            return getInstance().getAppType();
        }

        return CommandServer.getInstance(context).getAppType(pkgName);
    }

    /**
     * 获取用户实名信息
     */
    public void getRealNameInfo(final Activity activity, final VivoRealNameInfoCallback callback) {
        if (released) {
            return;
        }
        if (activity == null) {
            return;
        }
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (checkSdkInit()) {
                    // The activity and callback are stored before the version check, so
                    // setSdkClient can replay them.
                    realNameActivity = new SoftReference<>(activity);
                    realNameInfoCallback = callback;
                    int versionCode = Helpers.getAppVersionCode(activity, "com.vivo.sdkplugin");
                    // Versions 1 to 639 fail at once; 0, negative values and 640 or higher send
                    // the command. For example, version 0 sends and version 639 fails.
                    if (!(versionCode > 0 && versionCode < 640)) {//当前vos版本支持接口
                        GetRealNameInfoCommand cmd = new GetRealNameInfoCommand();
                        CommandClient.getInstance().sendCommandToServer(activity.getPackageName(), cmd);
                    } else {
                        if (realNameInfoCallback != null) {
                            realNameInfoCallback.onGetRealNameInfoFailed();
                            realNameInfoCallback = null;
                        }
                    }
                }
            }
        });
    }

    /**
     * An age of -1 leads to the failure call whatever isSuccess says; the callback is cleared
     * after either call.
     */
    public void onGetRealNameInfo(boolean isSuccess, int age) {
        if (realNameInfoCallback != null) {
            if (age == -1) {
                realNameInfoCallback.onGetRealNameInfoFailed();
            } else {
                realNameInfoCallback.onGetRealNameInfoSucc(isSuccess, age);
            }
            realNameInfoCallback = null;
        }
    }

    /**
     * 向联运SDK发送指令，处理结果通过callback回调给CP
     *
     * @param type command类型
     * @param msg  指令对应信息
     */
    public void sendCommand(final Context context, final String type, final String msg, final VivoCallback callback) {
        LOG.d("UnionManager", "sdk send comand, code = " + type);
        if (released) {
            return;
        }
        if (context == null) {
            return;
        }
        postToMain(new Runnable() {
            @Override
            public void run() {
                // Service app versions up to and including 640 answer "-1" at once without storing
                // anything, which calls the callback directly, so it must be non-null.
                if (checkSdkInit()) {
                    if (Helpers.getAppVersionCode(context, "com.vivo.sdkplugin") <= 640) {//当前vos版本不支持该接口
                        callback.onCallbackResult(type, "-1", "");
                    } else {
                        // Stored by type before sending, so onCallbackResult can find it.
                        commandResultCallbacks.put(type, callback);
                        VivoUnionCommand unionCommand = new VivoUnionCommand();
                        unionCommand.setCommandParams(type, msg);
                        CommandClient.getInstance().sendCommandToServer(context.getPackageName(), unionCommand);
                    }
                }
            }
        });
    }

    /**
     * The type is removed after the call, even when no callback was stored.
     */
    public void onCallbackResult(String type, String code, String msg) {
        VivoCallback callback = commandResultCallbacks.get(type);
        if (callback != null) {
            callback.onCallbackResult(type, code, msg);
        }
        commandResultCallbacks.remove(type);
    }

    /**
     * Closes the shared dialog, whichever activity showed it, but only when the given activity is
     * alive.
     */
    private void dismissInitDialog(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (initDialog != null) {
            initDialog.dismiss();
        }
    }

    /**
     * Unlike the other entry points, the init check runs on the caller's thread; only the account
     * update and the command are posted, straight to mainHandler and without the ability wait.
     */
    public void registerLogin(final Activity activity, final String openid, final String authToken, final String gameExt, final String spareSign) {
        if (released) {
            return;
        }

        if (context == null) {
            return;
        }

        if (checkSdkInit()) {
            pendingAction = -1;

            final AccountInfo info = new AccountInfo();

            info.setOpenId(openid);
            info.setAuthToken(authToken);
            info.setName(gameExt);
            info.setSpareSign(spareSign);

            // Kept for setSdkClient only when there is an activity to register with.
            if (activity != null) {
                pendingLoginInfo = info;
                pendingLoginActivity = new SoftReference<>(activity);
            }

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The local account manager is updated before the service app is told.
                    AccountManager.getInstance().onRemoteLogin(
                            context.getPackageName(), info, null);

                    RegisterLoginCommand cmd = new RegisterLoginCommand();

                    cmd.setCommandParams(openid, authToken, gameExt
                            , spareSign);

                    CommandClient.getInstance().sendCommandToServer(
                            context.getPackageName(), cmd);
                }
            });
        } else {
            // Before init the call is queued as action 4; replay needs a non-null openid.
            pendingAction = 4;
            pendingLoginId = openid;
            pendingActivity = activity;
            pendingLoginToken = authToken;
            pendingLoginExtra = gameExt;
            pendingLoginSign = spareSign;

            showInitDialog(activity);
        }
    }

    /**
     * jump类型
     *
     * @param type
     */
    public void jump(VivoConstants.JumpType type) {
        if (released) {
            return;
        }

        if (type == null) {
            LOG.e("UnionManager", "jump params is null");
            return;
        }

        if (context == null) {
            LOG.e("UnionManager", "please call initSdk first");
            return;
        }

        // Only FORUM and SECRETARY do anything; other types are ignored.
        switch (type) {
            case FORUM:
                jumpToForum();
                break;
            case SECRETARY:
                showSecretary();
                break;
            default:
                break;
        }
    }

    /**
     * The handler is stored before checks, which wait while the service app's abilities are not
     * yet known. It is told (false, 1) when not initialised and (false, 2) when unsupported.
     */
    public void registerSecretaryHandler(final Context context, final SecretaryHandler secretaryHandler) {
        if (released) {
            return;
        }

        if (secretaryHandler == null) {
            throw new RuntimeException("SecretaryUnreadHandler not null");
        }
        // Stored first, so both a deferred rerun and onSecretaryEnable see it.
        UnionManager.this.secretaryHandler = secretaryHandler;

        if (waitForAbilities(new Runnable() {
            @Override
            public void run() {
                registerSecretaryHandler(context, secretaryHandler);
            }
        })) {
            return;
        }

        // Uses ensureInit(false), so a failure reports (false, 1) without a toast.
        if (ensureInit(false)) {

            if (!assistHelper.isSecretarySupported()) {
                UnionManager.this.secretaryHandler.onSecretaryEnable(false, 2);
                return;
            }
            registerSecretary();
        } else {
            UnionManager.this.secretaryHandler.onSecretaryEnable(false, 1);
        }
    }

    public void onEmptyEvent(String event) {
        // no-op
    }

    public void queryVibrateStatus(final VibrateStatusCallback vibrateStatusCallback) {
        if (released) {
            return;
        }

        postToMain(new Runnable() {
            @Override
            public void run() {
                // Stored first, so onVibrateStatus can answer at once: 1 when init is not ready, 2
                // when the feature is unsupported. Otherwise the service app answers later.
                UnionManager.this.vibrateStatusCallback = vibrateStatusCallback;
                if (!checkSdkInit()) {
                    onVibrateStatus(1);
                } else if (!assistHelper.isVibrateSupported()) {
                    onVibrateStatus(2);
                } else {
                    QueryVibrateEnableStatusCommand cmd = new QueryVibrateEnableStatusCommand();
                    CommandClient.getInstance().sendCommandToServer(context.getPackageName(), cmd);
                }
            }
        });
    }

    /**
     * Stores the callback and dispatches the command for the given package; the answer returns
     * through onSdkCommandResult.
     */
    public void setCommandCallback(BaseCommand baseCommand, CommandCallback callback, String pkg) {
        if (released) {
            return;
        }

        commandCallback = callback;

        CommandDispatcher.getInstance().dispatch(pkg, baseCommand);
    }

    /**
     * Same for pay commands; the pay info returns through notifyPayCommand.
     */
    public void setPayCommandCallback(BaseCommand baseCommand, PayCommandCallback callback, String pkg) {
        if (released) {
            return;
        }

        payCommandCallback = callback;

        CommandDispatcher.getInstance().dispatch(pkg, baseCommand);
    }

    public void notifyPayCommand(VivoPayInfo payInfo) {
        if (released) {
        } else {
            if (payCommandCallback != null) {
                payCommandCallback.onPayInfo(payInfo);
            }
        }
    }

    /**
     * Last requested shortcut setting, null until setDynamicShortcuts runs; it is set even when
     * the request then fails a check.
     */
    public Boolean shortcutsEnabled = null;

    //设置是否添加vivo联运动态图标到游戏图标
    public void setDynamicShortcuts(final Context context, final boolean enabled, final DynamicShortcutsCallback callback) {

        // When released, the callback gets -1 at once and no shortcut is touched.
        if (released) {
            if (callback != null) {
                callback.onDynamicShortcutsStatus(-1);
            }
            return;
        }

        ThreadUtils.runOnUiThread(new SafetyTask() {
            @Override
            public void doTask() {
                // Checks run in order, and the first failure answers: no context -1, no privacy
                // consent -9, wrong device -3, API below 25 -2, remote switch off -4 after
                // removing this SDK's shortcuts. Only after these does enabled choose between
                // adding and removing.
                shortcutsEnabled = enabled;
                if (context == null) {
                    LOG.e("UnionManager", "setDynamicShortcuts: SDK is not init");
                    if (callback != null) {
                        callback.onDynamicShortcutsStatus(-1);
                    }
                } else if (!PrivacyManager.getInstance().isPrivacyAgreed()) {
                    LOG.e("UnionManager", "setDynamicShortcuts: NOT agree game policy," +
                            " should call after VivoUnionSDK.onPrivacyAgreed()");
                    if (callback != null) {
                        callback.onDynamicShortcutsStatus(-9);
                    }
                } else if (!Helpers.isVivoMobile()) {
                    LOG.e("UnionManager", "setDynamicShortcuts: is not vivo phone");
                    if (callback != null) {
                        callback.onDynamicShortcutsStatus(-3);
                    }
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                    LOG.e("UnionManager", "setDynamicShortcuts: SDK_INT < 25");
                    if (callback != null) {
                        callback.onDynamicShortcutsStatus(-2);
                    }
                } else if ("0".equals(RemoteConfig.getInstance().getConfig("contextMenuSwitch", "1"))) {
                    // A remote value of "0" turns the feature off; a missing value defaults to
                    // "1".
                    LOG.e("UnionManager", "setDynamicShortcuts: close DynamicShortcuts");
                    removeDynamicShortcuts(context);
                    if (callback != null) {
                        callback.onDynamicShortcutsStatus(-4);
                    }
                } else if (enabled) {
                    // Stays 0 if counting fails, which leads to the no-room branch.
                    int remainShortcutCount = 0;
                    try {
                        ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
                        //游戏静态图标数量
                        int manifestShortcutNum = shortcutManager.getManifestShortcuts().size();
                        // Only the game's own dynamic shortcuts are counted; this SDK's entries
                        // are left out.
                        List<ShortcutInfo> dynamicShortcutInfos = shortcutManager.getDynamicShortcuts();
                        List<ShortcutInfo> gameDynamicShortcutInfos = new ArrayList<>();
                        for (ShortcutInfo shortcutInfo : dynamicShortcutInfos) {
                            if (!shortcutInfo.getId().startsWith("vivo_union_shortcut_")) {
                                gameDynamicShortcutInfos.add(shortcutInfo);
                            }
                        }
                        //游戏动态图标数量
                        int dynamicShortcutNum = gameDynamicShortcutInfos.size();
                        LOG.d("UnionManager", "game already add manifestShortcutsNum " + manifestShortcutNum
                                + " dynamicShortcutsNum " + dynamicShortcutNum);
                        //每一个应用所能添加最大允许的入口数
                        int maxAddShortcutCount = shortcutManager.getMaxShortcutCountPerActivity();
                        //允许添加的数量减去已经添加的
                        remainShortcutCount = Math.min(4, maxAddShortcutCount) - manifestShortcutNum - dynamicShortcutNum;
                        // Free slots are min(4, system max) minus the game's static and dynamic
                        // shortcuts. For example, a system max of 5 with one static and one
                        // dynamic shortcut gives 4 - 1 - 1 = 2.
                        LOG.d("UnionManager", "maxAddShortcutCount " + maxAddShortcutCount + " remainShortcutCount " + remainShortcutCount);
                    } catch (Exception e) {
                        LOG.e("UnionManager", "get remainShortcutCount error", e);
                    }
                    // With room, the shortcut data is fetched and the callback answers later;
                    // without room, this SDK's shortcuts are removed and -5 is returned.
                    if (remainShortcutCount > 0) {
                        requestShortcutsData(context, remainShortcutCount, callback);
                    } else {//没有可添加的空余名额直接返回无剩余名额
                        LOG.e("UnionManager", "remainShortcutCount <= 0");
                        removeDynamicShortcuts(context);
                        if (callback != null) {
                            callback.onDynamicShortcutsStatus(-5);
                        }
                    }
                } else {
                    // With enabled false, this SDK's shortcuts are removed and the answer is 1.
                    removeDynamicShortcuts(context);
                    LOG.d("UnionManager", "removeDynamicShortcuts DYNAMIC_SHORTCUTS_OPERATION_SUCCESS");
                    if (callback != null) {
                        callback.onDynamicShortcutsStatus(1);
                    }
                }
            }
        });
    }

    //请求vivo联运动态图标数据信息
    private void requestShortcutsData(final Context context, int remainShortcutCount, final DynamicShortcutsCallback callback) {
        if (released) {
            return;
        }
        // Request fields: the package, SDK version 4920, the game center app's version, the last
        // open id, and, with VAID support, the stored vaid and oaid, which are empty when unset.
        HashMap<String, String> params = new HashMap<>();
        params.put("packageName", context.getPackageName());
        params.put("sdkVersion", String.valueOf(4920));
        params.put("gameCenterVersionCode", String.valueOf(Helpers.getAppVersionCode(context, "com.vivo.game")));
        params.put("openid", UserInfoStore.getInstance(context).getLastOpenId());

        if (Device.isSupportVaid()) {
            // The id store uses the singleton's context rather than the one passed in.
            ConfigStore idStore = new ConfigStore(this.context);
            params.put("vaid", idStore.get("vaid", ""));
            params.put("oaid", idStore.get("oaid", ""));
        }

        // When DynamicShortcutsUtils intercepts, no request is sent and the callback is not
        // called.
        if (!DynamicShortcutsUtils.shouldInterceptRequest(context)) {
            LOG.d("UnionManager", "getDynamicShortcutsData");
            // ShortcutDataCallback receives the parsed items together with the remaining count.
            HttpClient.request(ResourceStrings.SHORTCUTS_URL, params,
                    new ShortcutDataCallback(this, context, callback, remainShortcutCount),
                    new ShortcutParser());
        }
    }

    /**
     * Turns fetched items into shortcuts that open ShortcutsRouterActivity, carrying the item's
     * link and its version and time limits as extras. An item is skipped when its show type is 1
     * and the utility says not to show it, or when its title or link is empty.
     */
    void addDynamicShortcuts(final Context context, final List<ShortcutItem> shortcutItems,
                                     DynamicShortcutsCallback callback) {
        if (released) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            LOG.e("UnionManager", "addDynamicShortcuts SYSTEM_VERSION_NOT_SUPPORT");
            return;
        }

        final List<ShortcutInfo> shortcutInfos = new ArrayList<>();
        for (int i = 0; i < shortcutItems.size(); i++) {
            ShortcutItem shortcutItem = shortcutItems.get(i);
            //过滤显示类型为1且当前不满足显示条件的图标
            if (1 == shortcutItem.getShowType() && !DynamicShortcutsUtils.shouldShowAppDisableMenu(context)) {
                continue;
            }
            //无标题或跳转链接的图标将过滤
            if (TextUtils.isEmpty(shortcutItem.getTitle()) || TextUtils.isEmpty(shortcutItem.getLinkAddr())) {
                continue;
            }
            //动态图标点击回调
            Intent intent = new Intent(context, ShortcutsRouterActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            // Starts the router in a fresh task, clearing any task that already exists.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Limited to this package, so only the game's own router receives it.
            intent.setPackage(context.getPackageName());
            intent.putExtra("linkAddr", shortcutItem.getLinkAddr());
            intent.putExtra("gameCenterVersionRange", shortcutItem.getVersionRange());
            intent.putExtra("gameCenterVersionExclude", shortcutItem.getVersionExclude());
            intent.putExtra("effectiveAfter", shortcutItem.getEffectiveAfter());
            intent.putExtra("effectiveBefore", shortcutItem.getEffectiveBefore());
            Icon icon;
            // Without a bitmap, a default icon resource is chosen from the title.
            if (shortcutItem.getIcon() != null) {
                icon = Icon.createWithBitmap(shortcutItem.getIcon());
            } else {
                icon = Icon.createWithResource(context, ResourceUtils.getIconDefaultResId(context, shortcutItem.getTitle()));
            }
            //创建图标并加入列表
            ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(context,
                    "vivo_union_shortcut_" + shortcutItem.getId())
                    .setShortLabel(shortcutItem.getTitle())
                    .setLongLabel(shortcutItem.getTitle())
                    .setRank(i)
                    .setIcon(icon)
                    .setIntent(intent).build();

            // Rank is the item's index in the fetched list, so skipped items leave gaps. Ids get
            // the prefix that removeDynamicShortcuts and the count in setDynamicShortcuts look
            // for.
            shortcutInfos.add(shortcutInfo);

        }
        try {
            // An empty list sends no callback at all.
            if (!shortcutInfos.isEmpty()) {
                final ShortcutManager shortcutManager = (ShortcutManager)
                        context.getSystemService(Context.SHORTCUT_SERVICE);
                // addDynamicShortcuts returns false when the call is rate-limited. One retry is
                // then scheduled after 3 s, and its result is not reported, so the callback gets
                // no answer on that path.
                if (shortcutManager.addDynamicShortcuts(shortcutInfos)) {
                    LOG.d("UnionManager", "addDynamicShortcuts Success " + shortcutInfos.size());
                    if (callback != null) {
                        callback.onDynamicShortcutsStatus(1);
                    }
                } else {//添加失败，3秒后重试一次
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            shortcutManager.addDynamicShortcuts(shortcutInfos);
                        }
                    }, 3000);
                }
            }
        } catch (Exception e) {
            LOG.e("UnionManager", "addDynamicShortcuts error", e);
        }
    }

    // 筛选并移除联运动态图标
    void filterLastDynamicShortcuts(Context context) {
        if (released) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return;
        }
        try {
            // DynamicShortcutsUtils picks which of the current dynamic shortcuts to drop; they are
            // disabled and then removed, as in removeDynamicShortcuts.
            ShortcutManager shortcutManager = (ShortcutManager)
                    context.getSystemService(Context.SHORTCUT_SERVICE);
            List<ShortcutInfo> shortcutInfos = shortcutManager.getDynamicShortcuts();
            List<String> shortcutIds = DynamicShortcutsUtils.filterLastShortcuts(context, shortcutInfos);
            if (!shortcutIds.isEmpty()) {
                shortcutManager.disableShortcuts(shortcutIds);
                shortcutManager.removeDynamicShortcuts(shortcutIds);
                LOG.d("UnionManager", "filterLastDynamicShortcuts SUCCESS");
            }
        } catch (Exception e) {
            LOG.e("UnionManager", "filterLastDynamicShortcuts error", e);
        }
    }

    //注册游戏任务监听
    public void registerGameTaskCallback(final Context context, final GameTaskCallback callback) {
        // When released, only an earlier callback is told -1; the new one is not stored.
        if (released) {
            if (gameTaskCallback != null) {
                gameTaskCallback.onGameTaskFail("", -1);
            }
            return;
        }

        ThreadUtils.runOnUiThread(new SafetyTask() {
            @Override
            public void doTask() {
                // The first callback stays; later registrations are ignored without an answer.
                if (gameTaskCallback != null) {//已注册过，重复注册不处理
                    return;
                }
                // Stored before the checks, so a failed check still leaves it registered and later
                // registrations are ignored.
                gameTaskCallback = callback;
                // Failures answer -1 with no context, -2 without privacy consent, -3 on the wrong
                // device, and -4 for a negative service app version. Otherwise events arrive later
                // through onGameTaskCallback.
                if (context == null) {
                    LOG.e("UnionManager", "registerGameTaskCallback: SDK is not init");
                    gameTaskCallback.onGameTaskFail("", -1);
                } else if (!PrivacyManager.getInstance().isPrivacyAgreed()) {
                    LOG.e("UnionManager", "registerGameTaskCallback: NOT agree game policy," +
                            " should call after VivoUnionSDK.onPrivacyAgreed()");
                    gameTaskCallback.onGameTaskFail("", -2);
                } else if (!Helpers.isVivoMobile()) {
                    LOG.e("UnionManager", "registerGameTaskCallback: is not vivo phone");
                    gameTaskCallback.onGameTaskFail("", -3);
                } else if (Helpers.getAppVersionCode(context, "com.vivo.sdkplugin") < 0) {
                    gameTaskCallback.onGameTaskFail("", -4);
                } else {
                    LOG.d("UnionManager", "registerGameTaskCallback: waiting for game task callback from union apk");
                }
            }
        });
    }

    //游戏任务回调
    public void onGameTaskCallback(String type, String id, int errorCode) {
        if (released) {
            return;
        }
        // Only the three known type strings are forwarded; any other type is ignored.
        if (gameTaskCallback != null) {
            if (TextUtils.equals(type, "onGameTaskStart")) {//游戏任务开始
                gameTaskCallback.onGameTaskStart(id);
            } else if (TextUtils.equals(type, "onGameTaskFail")) {//游戏任务失败
                gameTaskCallback.onGameTaskFail(id, errorCode);
            } else if (TextUtils.equals(type, "onGameTaskEnd")) {//游戏任务结束
                gameTaskCallback.onGameTaskEnd(id, errorCode);
            }
        }
    }

    //通知游戏任务
    public void notifyGameTask(final Context context, GameTaskInfo gameTaskInfo) {
        // When released, -1 is reported for this task id; gameTaskInfo is read on every path, so
        // it must be non-null.
        if (released) {
            if (gameTaskCallback != null) {
                gameTaskCallback.onGameTaskFail(gameTaskInfo.getId(), -1);
            }
            return;
        }
        // Rapid repeated calls are dropped without an answer.
        if (UIUtils.isFastClick()) {//防快点处理
            return;
        }
        // Runs on the caller's thread. It answers -6 when init is not ready and -5 when the
        // service app lacks the game task ability; otherwise the info is sent.
        if (!ensureInit(false)) {
            LOG.e("UnionManager", "onGameTaskNotify error: SDK is not init");
            if (gameTaskCallback != null) {
                gameTaskCallback.onGameTaskFail(gameTaskInfo.getId(), -6);
            }
            return;
        } else if (!CommandClient.getInstance().checkApkAbility("gameTask")) {
            LOG.e("UnionManager", "onGameTaskNotify error: union apk version not support");
            if (gameTaskCallback != null) {
                gameTaskCallback.onGameTaskFail(gameTaskInfo.getId(), -5);
            }
            return;
        }
        GameTaskNotifyCommand cmd = new GameTaskNotifyCommand();
        cmd.setCommandParams(gameTaskInfo);
        CommandClient.getInstance().sendCommandToServer(context.getPackageName(), cmd);
    }

    //查询人脸核验状态
    public void queryFaceVerifyResult(final Context context, final FaceVerifyCallback callback) {
        // Every failure answers (2, 0): released, no context, wrong device, init not ready, or no
        // face query ability. Only the success path stores the callback.
        if (released) {
            if (callback != null) {
                callback.onGetFaceVerifyResult(2, 0);
            }
            return;
        }
        ThreadUtils.runOnUiThread(new SafetyTask() {
            @Override
            public void doTask() {
                if (context == null) {
                    LOG.e("UnionManager", "queryFaceVerifyResult: context is null");
                    if (callback != null) {
                        callback.onGetFaceVerifyResult(2, 0);
                    }
                } else if (!Helpers.isVivoMobile()) {
                    LOG.e("UnionManager", "queryFaceVerifyResult: is not vivo phone");
                    if (callback != null) {
                        callback.onGetFaceVerifyResult(2, 0);
                    }
                } else if (!ensureInit(false)) {//sdk未初始化
                    LOG.e("UnionManager", "queryFaceVerifyResult: is not init");
                    if (callback != null) {
                        callback.onGetFaceVerifyResult(2, 0);
                    }
                } else if (!CommandClient.getInstance().checkApkAbility("faceQuery")) {//联运接口判断
                    LOG.e("UnionManager", "queryFaceVerifyResult: current union apk not support");
                    if (callback != null) {
                        callback.onGetFaceVerifyResult(2, 0);
                    }
                } else {
                    faceVerifyCallback = callback;//记录人脸核验回调
                    QueryFaceVerifyCommand cmd = new QueryFaceVerifyCommand();
                    //发送人脸查询请求
                    CommandClient.getInstance().sendCommandToServer(context.getPackageName(), cmd);
                }
            }
        });

    }

    /**
     * The stored callback is not cleared, so every later result also reaches it; errors thrown by
     * it are logged.
     */
    public void onGetFaceVerifyResult(int failStatus, long failTime) {
        if (released) {
            return;
        }
        try {
            if (faceVerifyCallback != null) {
                LOG.d("UnionManager", "onGetFaceVerifyResult, code = " + failStatus + ", time = " + failTime);
                faceVerifyCallback.onGetFaceVerifyResult(failStatus, failTime);
            }
        } catch (Throwable e) {
            LOG.e("UnionManager", "onGetFaceVerifyResult", e);
        }
    }

    //查询MS渠道信息
    public void queryMsChannel(Context context, SdkCallback callback) {
        // Failures answer at once with errCode 2 for no context, 1 for the wrong device, 3 when
        // not initialised and 4 when unsupported; codes 1 and 4 are also reported as stat 442 with
        // -1 and -2.
        ThreadUtils.runOnUiThread(new SafetyTask() {
            @Override
            public void doTask() {
                Map<String, String> map = new HashMap<>();
                if (context == null) {
                    LOG.e("UnionManager", "queryMsChannelResult: context is null");
                    if (callback != null) {
                        map.put("errCode", "2");
                        map.put("errInfo", "context is null");
                        callback.onSdkResult(map);
                    }
                } else if (!Helpers.isVivoMobile()) {
                    LOG.e("UnionManager", "queryMsChannelResult: is not vivo phone");
                    if (callback != null) {
                        map.put("errCode", "1");
                        map.put("errInfo", "not vivo phone");
                        callback.onSdkResult(map);
                    }
                    //ms channel统计
                    HashMap<String, String> statMap = new HashMap<>();
                    statMap.put("key", "442");
                    statMap.put("result", "-1");
                    StatReporter.reportEvent(statMap, context);
                } else if (!ensureInit(false)) {//sdk未初始化
                    LOG.e("UnionManager", "queryMsChannelResult: is not init");
                    if (callback != null) {
                        map.put("errCode", "3");
                        map.put("errInfo", "not init");
                        callback.onSdkResult(map);
                    }
                } else if (!CommandClient.getInstance().checkApkAbility("msChannelQuery")) {//联运接口判断
                    LOG.e("UnionManager", "queryMsChannelResult: current union apk not support");
                    if (callback != null) {
                        map.put("errCode", "4");
                        map.put("errInfo", "current union apk not support");
                        callback.onSdkResult(map);
                    }
                    //ms channel统计
                    HashMap<String, String> statMap = new HashMap<>();
                    statMap.put("key", "442");
                    statMap.put("result", "-2");
                    StatReporter.reportEvent(statMap, context);
                } else {
                    // Stored only on the success path; a second query before the answer replaces
                    // it.
                    msChannelCallback = callback;//记录查询msChannel回调
                    QueryMsChannelCommand cmd = new QueryMsChannelCommand();
                    //发送查询请求
                    CommandClient.getInstance().sendCommandToServer(context.getPackageName(), cmd);
                }
            }
        });
    }

    //查询PhoneNum信息
    public void queryPhoneNum(Context context, String phoneBindStage, SdkCallback callback) {
        if (released) {
            return;
        }
        ThreadUtils.runOnUiThread(new SafetyTask() {
            @Override
            public void doTask() {
                Map<String, String> map = new HashMap<>();
                // An empty bind stage is treated like a missing context and answers errCode 2.
                if (context == null || TextUtils.isEmpty(phoneBindStage)) {
                    LOG.e("UnionManager", "queryPhoneNumResult: context or openId is null");
                    if (callback != null) {
                        map.put("errCode", "2");
                        map.put("errInfo", "context is null");
                        callback.onSdkResult(map);
                    }
                } else if (!Helpers.isVivoMobile()) {
                    LOG.e("UnionManager", "queryPhoneNumResult: is not vivo phone");
                    if (callback != null) {
                        map.put("errCode", "1");
                        map.put("errInfo", "not vivo phone");
                        callback.onSdkResult(map);
                    }
                } else if (!ensureInit(false)) {//sdk未初始化
                    LOG.e("UnionManager", "queryPhoneNumResult: is not init");
                    if (callback != null) {
                        map.put("errCode", "3");
                        map.put("errInfo", "not init");
                        callback.onSdkResult(map);
                    }
                } else if (!CommandClient.getInstance().checkApkAbility("phoneNumQuery")) {//联运接口判断
                    LOG.e("UnionManager", "queryPhoneNumResult: current union apk not support");
                    if (callback != null) {
                        map.put("errCode", "4");
                        map.put("errInfo", "current union apk not support");
                        callback.onSdkResult(map);
                    }
                    jumpToPhoneBind(null, phoneBindStage);
                } else if (AccountManager.getInstance().getAccountForPkg(context.getPackageName()) != null) {//判断当前是否登录
                    phoneNumCallback = callback;//记录查询PhoneNum回调
                    QueryPhoneNumCommand cmd = new QueryPhoneNumCommand();
                    cmd.setOpenId(phoneBindStage);
                    //发送查询请求
                    CommandClient.getInstance().sendCommandToServer(context.getPackageName(), cmd);
                } else {
                    LOG.e("UnionManager", "queryPhoneNumResult: is not login");
                    if (callback != null) {
                        map.put("errCode", "5");
                        map.put("errInfo", "is not login");
                        callback.onSdkResult(map);
                    }
                }
            }
        });
    }

    /**
     * Delivered once; phone_num, phone_auth and errInfo appear only when non-empty. Errors are
     * logged.
     */
    public void onGetPhoneNumResult(final String errCode, final String errInfo, final String phoneNum
            , String phoneAuth) {
        try {
            if (phoneNumCallback != null) {
                Map<String, String> map = new HashMap<>();
                map.put("errCode", errCode);
                if (!TextUtils.isEmpty(phoneNum)) {
                    map.put("phone_num", phoneNum);
                }
                if (!TextUtils.isEmpty(phoneAuth)) {
                    map.put("phone_auth", phoneAuth);
                }
                if (!TextUtils.isEmpty(errInfo)) {
                    map.put("errInfo", errInfo);
                }
                phoneNumCallback.onSdkResult(map);
                phoneNumCallback = null;
            }
        } catch (Throwable e) {
            LOG.e("UnionManager", "onGetPhoneNumResult", e);
        }
    }

    /**
     * Falls back to the top activity; with none, or with a finishing one, nothing opens.
     */
    private void jumpToPhoneBind(Activity activity, String phoneBindStage) {
        if (activity == null) {
            activity = UnionManager.getInstance().getTopActivity();
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("j_type", String.valueOf(1006));
        map.put("type", phoneBindStage);
        // The same map, with j_type 1006 and the bind stage, is both appended to the scheme URL
        // and passed as extras.
        JumpUtils.jumpToClientActivity(activity, UrlHelpers.appendParams("vivounion://union.vivo.com/openjump",
                map), activity.getPackageName(), map);
    }
}
