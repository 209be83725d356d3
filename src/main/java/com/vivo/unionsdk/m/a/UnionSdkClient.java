/*
 * Implements the SDK's client entry points by overriding BaseClient. Several calls answer at once
 * with fixed results: recharge gives -11, community info gives false, vibrate status gives 3, and
 * the secretary is reported disabled with 4. Login, real-name lookup, payment and order queries
 * are passed to other singletons. initSdk must run first, because it stores context and appId,
 * records startTime and reports the session start, and exit later reports the time elapsed since
 * that startTime. The guestMode flag changes how initSdk stores its arguments, whether login sends
 * a start-login command, and which toast jumpTo shows.
 */
package com.vivo.unionsdk.m.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.vivo.sdkplugin.account.AccountManager;
import com.vivo.sdkplugin.account.AccountInfo;
import com.vivo.sdkplugin.order.MissOrderQuery;
import com.vivo.unionsdk.ResourceStrings;
import com.vivo.unionsdk.cmd.ClientStartLoginCommand;
import com.vivo.unionsdk.cmd.CommandClient;
import com.vivo.unionsdk.manager.CallbackDispatcher;
import com.vivo.unionsdk.manager.LoginFinishCallback;
import com.vivo.unionsdk.manager.LoginInfoSaver;
import com.vivo.unionsdk.open.FillRealNameCallback;
import com.vivo.unionsdk.open.InitCallback;
import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.SdkInitCallback;
import com.vivo.unionsdk.open.SecretaryHandler;
import com.vivo.unionsdk.open.VibrateStatusCallback;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoCommunityCallback;
import com.vivo.unionsdk.open.VivoConstants;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.VivoRechargeInfo;
import com.vivo.unionsdk.tracking.AccountTracker;
import com.vivo.unionsdk.net.HttpClient;
import com.vivo.unionsdk.net.HttpError;
import com.vivo.unionsdk.net.ResponseListener;
import com.vivo.unionsdk.net.ResponseParser;
import com.vivo.unionsdk.utils.JsonParser;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;
import com.vivo.unionsdk.utils.ThreadUtils;
import com.vivo.unionsdk.utils.UrlHelpers;
import com.vivo.unionsdk.stat.StatReporter;
import com.vivo.unionsdk.webview.CookieHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UnionSdkClient extends BaseClient {

    /**
     * Set by initSdk in epoch milliseconds and read by exit's confirm button; if initSdk never
     * reached that step the field stays 0.
     */
    private long startTime;
    /**
     * Null until registerOrderResultEventHandler creates it; while null, reportOrderComplete does
     * nothing and queryOrderResult throws.
     */
    private MissOrderQuery orderResultHandler;
    /**
     * Never assigned in this class; read by initSdk, login and jumpTo to pick their guest-mode
     * branch.
     */
    public boolean guestMode;

    @Override
    public void recharge(Activity activity, final VivoRechargeInfo info, final VivoPayCallback callback) {
        // Always reports code -11 with null data, without using activity or info.
        callback.onVivoPayResult(-11, null);
    }
    @Override
    public void exit(Activity activity, final VivoExitCallback callback) {
        // A null activity or callback returns before any dialog exists, so neither exit callback
        // ever fires.
        if (activity == null || callback == null) {
            return;
        }

        AlertDialog exitDialog = new AlertDialog.Builder(activity).setTitle("确定要退出游戏吗？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        callback.onExitCancel();
                    }
                }).setPositiveButton("确认退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirm runs in this order: the caller's onExitConfirm, then the
                        // tracker's onExit, then stat key 109, whose value is the session length;
                        // for example startTime 1000 and confirm at 61000 report "60000".
                        dialog.cancel();
                        callback.onExitConfirm();
                        AccountTracker.getInstance().onExit();

                        long endTime = System.currentTimeMillis();
                        long duration = endTime - startTime;
                        HashMap<String, String> statMap = new HashMap<>();
                        statMap.put("startTime",String.valueOf(System.currentTimeMillis()));
                        statMap.put("key","109");
                        statMap.put("value",String.valueOf(duration));
                        // Uses the context field stored by initSdk, not the dialog's activity.
                        StatReporter.report(statMap,context,1,context.getPackageName(),null);
                    }
                })
                .setCancelable(false).create();
        // Together with setCancelable(false), this blocks the back key and outside touches, so the
        // user must press one of the two buttons.
        exitDialog.setCanceledOnTouchOutside(false);
        exitDialog.show();
    }

    @Override
    public void requestCommunityInfo(VivoCommunityCallback callback) {
        // Always reports no community info, with two empty strings.
        callback.onCommunityResult(false,"","");
    }

    @Override
    public void queryVibrateStatus(VibrateStatusCallback callback) {
        // Always answers with status 3, without querying the device.
        callback.onReceivedVibrateStatus(3);
    }

    @Override
    public void login(final Activity activity) {
        // The whole flow starts on a worker thread; in guest mode a ClientStartLoginCommand is
        // sent before saved login info is loaded.
        ThreadUtils.runOnWorkerThread(new SafetyTask() {
            @Override
            public void doTask() {
                if (guestMode) {
                    //sdk主动发起登录
                    CommandClient.getInstance().sendCommandToServer(activity.getPackageName(),
                            new ClientStartLoginCommand());
                }

                LoginInfoSaver.getInstance(activity).loadLoginInfo(
                        new LoginFinishCallback() {

                            @Override
                            public void onFinish() {
                                // Once loading finishes, the flow switches back to the UI thread,
                                // opens the sub-account login page with flag 0, and reports stat
                                // 196.
                                ThreadUtils.runOnUiThread(new SafetyTask() {
                                    @Override
                                    public void doTask() {
                                        CallbackDispatcher.getInstance().openWebPage(activity,
                                                "https://game-service.example/game-subaccount-login", 0);
                                        StatReporter.report(activity, "196", "1");

                                    }
                                });
                            }
                        });
            }
        });
    }

    @Override
    public void getRealNameInfo(final Activity activity, final VivoRealNameInfoCallback callback) {

        HashMap<String, String> params = new HashMap<>();
        AccountInfo accountInfo = CookieHelper.getAccountInfo(ResourceStrings.accountKey);
        // An account with no openId fails at once, and no request is sent.
        if (TextUtils.isEmpty(accountInfo.getOpenId())) {
            callback.onGetRealNameInfoFailed();
            return;
        }
        params.put("openid", accountInfo.getOpenId());
        params.put("vivotoken", accountInfo.getVivoToken());
        // Adds the shared account parameters into the same map that already holds openid and
        // vivotoken.
        UrlHelpers.appendAccountGeneralParams(activity, params);

        HttpClient.request("https://account-service.example/realNameAuth/isAuthed", params, new ResponseListener<RealNameResponse>() {

            @Override
            public void onDataLoadSucceeded(RealNameResponse response) {
                int age = response.getAge();
                // Success needs both stat 200 and an age other than -1; any other parsed response,
                // like an HTTP error, ends in onGetRealNameInfoFailed.
                if (response.isRealNameAuthed()) {
                    callback.onGetRealNameInfoSucc(true, age);
                } else {
                    callback.onGetRealNameInfoFailed();
                }
            }

            @Override
            public void onDataLoadFailed(HttpError error) {
                callback.onGetRealNameInfoFailed();
            }
        }, new ResponseParser<RealNameResponse>() {

            @Override
            protected boolean ignorResultCodeCheck() {
                // Returning true skips the parser's own result-code check, so stat is judged only
                // by isRealNameAuthed.
                return true;
            }

            @Override
            protected RealNameResponse parseData(JSONObject response) {
                RealNameResponse resp = new RealNameResponse();
                resp.setStat(JsonParser.getInt(response, "stat"));
                resp.setAge(JsonParser.getInt(response, "age"));

                return resp;
            }
        });
    }

    @Override
    public void payV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback) {
        // Both pay variants forward their arguments unchanged to AccountTracker.
        AccountTracker.getInstance().pay(activity, payInfo, callback);
    }

    @Override
    public void payNowV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback, int frontPayType) {
        AccountTracker.getInstance().payNow(activity, payInfo, callback, frontPayType);
    }

    @Override
    public void jumpTo(VivoConstants.JumpType type) {
        // Never performs a jump; it only shows a short toast whose text depends on guestMode.
        if(guestMode){
            Toast.makeText(context,"游客模式暂不支持此功能",Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context,"非acme手机暂不支持此功能",Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void reportOrderComplete(final List<String> orderIds, boolean isSuccess) {
        // With no handler registered, the call is ignored and no stat is sent.
        if (null != orderResultHandler) {
            // The query is posted to the UI thread, while the stat below runs on the calling
            // thread, possibly before the query.
            ThreadUtils.runOnUiThread(new SafetyTask() {
                @Override
                public void doTask() {
                    orderResultHandler.queryOrder(orderIds, appId);
                }
            });

            // Joins the ids with commas, so ["a","b","c"] becomes "a,b,c"; an empty list gives "",
            // which skips the stat at 224.
            StringBuilder orderIdStrBuild = new StringBuilder();
            for (int i = 0; i < orderIds.size(); i++) {
                orderIdStrBuild.append(orderIds.get(i));
                if (i < orderIds.size() - 1) {
                    orderIdStrBuild.append(",");
                }
            }
            // Only asks whether the results are saved; the queryOrder posted above hands them over.
            boolean isSucc = orderResultHandler.isFileSupported(orderIds);
            if (!TextUtils.isEmpty(orderIdStrBuild.toString())) {
                // Stat 9030 carries "1" or "0" from isFileSupported plus the joined id list.
                StatReporter.report(context, "9030", isSucc ? "1" : "0",
                        orderIdStrBuild.toString());
            }
        }
    }

    @Override
    public void queryOrderResult(final String orderNo) {
        // Unlike reportOrderComplete, a missing handler here is an error, not a silent no-op.
        if (null == orderResultHandler) {
            throw new RuntimeException("Must call registerOrderResultEventHandler first");
        }

        ThreadUtils.runOnUiThread(new SafetyTask() {
            @Override
            public void doTask() {
                orderResultHandler.queryOrder(orderNo, appId);
            }
        });

        // Stat 9028 is sent at once, before the posted query has run.
        StatReporter.report(context, "9028", "1");
    }

    @Override
    public void registerOrderResultEventHandler(Context context, MissOrderEventHandler handler) {
        // Checks this.context, which only initSdk sets; the context argument is not used, and the
        // handler is built from this.context.
        if (null == this.context) {
            throw new RuntimeException("Must call initSdk first");
        }
        // In another process it returns before the handler exists, so later queryOrderResult calls
        // throw.
        if (otherProcess) {
            return;
        }

        orderResultHandler = new MissOrderQuery(this.context, handler);
        AccountTracker.getInstance().setEnabled(true);
    }

    @Override
    public void initSdk(Context context, String appId, Map<String, String> extraParams,
                        SdkInitCallback initCallback, InitCallback callback) {

        // Guest mode stores every argument itself and loads sdkConfig from extraParams instead of
        // calling super; otherwise super runs and then context and appId are assigned again.
        if (guestMode) {
            this.context = context;
            this.appId = appId;
            this.extraParams = extraParams;
            this.sdkInitCallback = initCallback;
            this.initCallback = callback;
            sdkConfig.fromMap(extraParams);
            sdkConfig.setInitCallback(callback);
        } else {
            super.initSdk(context, appId, extraParams, initCallback, callback);
            this.context = context;
            this.appId = appId;
        }

        // In another process, everything below is skipped: dispatcher and account setup, startTime
        // and the start stat.
        if (otherProcess) {
            LOG.d("BaseClient", "ignore init for other process");
            return;
        }

        CallbackDispatcher.getInstance().init(context, sdkConfig);
        AccountManager.getInstance().init(this.context);

        //记录当前游戏开始时间
        startTime = System.currentTimeMillis();
        // Stat key 108 marks the session start with the value "--"; exit's confirm later sends key
        // 109 with the duration.
        HashMap<String, String> statMap = new HashMap<>();
        statMap.put("startTime", String.valueOf(startTime));
        statMap.put("key", "108");
        statMap.put("value", "--");
        StatReporter.report(statMap, this.context, 1, this.context.getPackageName(), null);
    }

    @Override
    public void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        // Forwards registration to CallbackDispatcher; it is ready only after initSdk has run its
        // init.
        CallbackDispatcher.getInstance().registerAccountCallback(activity, callback);
    }

    @Override
    @Deprecated
    public void fillRealNameInfo(Activity activity, FillRealNameCallback callback) {
        //do nothing
    }

    @Override
    public void registerSecretaryHandler(Context context, SecretaryHandler handler) {
        // A null handler throws; any other handler is told at once that the secretary is disabled,
        // with code 4.
        if (handler == null) {
            throw new RuntimeException("SecretaryUnreadHandler not null");
        }

        handler.onSecretaryEnable(false, 4);
    }

    /**
     * Holds only the stat and age fields read by parseData.
     */
    private static class RealNameResponse {
        int stat;
        int age;

        public void setAge(int age) {
            this.age = age;
        }

        public int getAge() {
            return this.age;
        }

        public boolean isRealNameAuthed() {
            // For example, stat 200 with age 18 gives true, stat 200 with age -1 gives false, and
            // stat 500 gives false whatever the age.
            return stat == 200 && age != -1;
        }

        public void setStat(int stat) {
            this.stat = stat;
        }
    }

}
