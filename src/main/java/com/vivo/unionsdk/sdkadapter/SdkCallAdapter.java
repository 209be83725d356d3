/*
 * Translates named remote SDK calls into the typed callback interfaces that game code uses. Each
 * method builds an SdkCall by name and attaches a context and optional string parameters. Where a
 * reply is expected, it also attaches an anonymous SdkCallback whose onSdkResult reads string
 * entries from the result map, parses them with defaulting helpers and forwards them to the
 * caller's callback. Values cross the boundary only as strings: booleans and numbers go out
 * through String.valueOf and come back through parsers. The methods share no state, and
 * notifyGameTask and setOaidEnable send without any reply listener.
 */
package com.vivo.unionsdk.sdkadapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.vivo.unionsdk.open.DynamicShortcutsCallback;
import com.vivo.unionsdk.open.FaceVerifyCallback;
import com.vivo.unionsdk.open.GameTaskCallback;
import com.vivo.unionsdk.open.GameTaskInfo;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.template.SdkCall;
import com.vivo.unionsdk.open.template.SdkCallback;
import com.vivo.unionsdk.utils.Helpers;
import com.vivo.unionsdk.utils.LOG;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SdkCallAdapter {
    private static final String TAG = "SdkCallAdapter";

    public static void queryRealNameInfo(Activity activity, VivoRealNameInfoCallback callback) {
        SdkCallback realNameCallback = new SdkCallback() {

            @Override
            public void onSdkResult(Map<String, String> result) {
                // A missing or unparseable "success" entry counts as false, so any malformed reply
                // takes the failure path instead of throwing.
                if (Helpers.stringToBoolean(result.get("success"), false)) {
                    boolean isRealName = Helpers.stringToBoolean(result.get("isRealName"), false);
                    // Age falls back to 0 when the entry is absent or not numeric, which looks the
                    // same as a reported age of 0.
                    int age = Helpers.stringToInt(result.get("age"), 0);
                    callback.onGetRealNameInfoSucc(isRealName, age);
                } else {
                    callback.onGetRealNameInfoFailed();
                }
            }
        };
        SdkCall.newCall("getRealNameInfo")
                .withContext(activity)
                .setCallback(realNameCallback)
                .call();
    }

    public static void setDynamicShortcuts(Context context, boolean visibility,
            final DynamicShortcutsCallback callback) {
        SdkCallback listener = new SdkCallback() {

            @Override
            public void onSdkResult(Map<String, String> result) {
                // Status is parsed before the null check and defaults to 0, so a null callback
                // only skips delivery of the value.
                int status = Helpers.stringToInt(result.get("status"), 0);
                if (callback != null) {
                    callback.onDynamicShortcutsStatus(status);
                }
            }
        };
        SdkCall.newCall("setDynamicShortcuts")
                .withContext(context)
                .setCallback(listener)
                .addParam("visibility", String.valueOf(visibility))
                .call();
    }

    public static void registerGameTaskCallback(Context context, final GameTaskCallback callback) {
        SdkCallback listener = new SdkCallback() {

            @Override
            public void onSdkResult(Map<String, String> result) {
                String gameTaskStatus = result.get("gameTaskStatus");
                String taskId = result.get("taskId");
                // One listener serves all three task events, and the "gameTaskStatus" string picks
                // which callback method runs. Any other value, including null, is dropped without
                // a call. Reason is parsed for every event, although onGameTaskStart does not
                // receive it.
                int reason = Helpers.stringToInt(result.get("reason"), 0);
                if (callback != null) {
                    if (TextUtils.equals(gameTaskStatus, "onGameTaskStart")) {
                        callback.onGameTaskStart(taskId);
                    } else if (TextUtils.equals(gameTaskStatus, "onGameTaskFail")) {
                        callback.onGameTaskFail(taskId, reason);
                    } else if (TextUtils.equals(gameTaskStatus, "onGameTaskEnd")) {
                        callback.onGameTaskEnd(taskId, reason);
                    }
                }
            }
        };
        SdkCall.newCall("registerGameTaskCallback")
                .withContext(context)
                .setCallback(listener)
                .call();
    }

    /**
     * Checks run in order and stop at the first failure with only a log entry, so an incomplete
     * notification is never sent and the caller gets no error back.
     */
    public static void notifyGameTask(Context context, GameTaskInfo info) {
        if (info == null) {
            LOG.e(TAG, "onGameTaskNotify error: info is null");
            return;
        }
        if (TextUtils.isEmpty(info.getId())) {
            LOG.e(TAG, "onGameTaskNotify error: id is empty");
            return;
        }
        if (TextUtils.isEmpty(info.getType())) {
            LOG.e(TAG, "onGameTaskNotify error: type is empty");
            return;
        }
        if (TextUtils.isEmpty(info.getStatus())) {
            LOG.e(TAG, "onGameTaskNotify error: status is empty");
            return;
        }
        // Only for type "3" (the offline case in the log text) must remindTimes be present and
        // hold at most 20 entries. For example, 21 entries are rejected while an empty array
        // passes.
        if ("3".equals(info.getType())) {
            if (info.getRemindTimes() == null) {
                LOG.e(TAG, "onGameTaskNotify offline notify error: remindTimes is null");
                return;
            }
            if (info.getRemindTimes().length > 20) {
                LOG.e(TAG, "onGameTaskNotify offline notify error: remindTimes is more than 20");
                return;
            }
        }
        // Exceptions from building the JSON text or from the call itself are logged here rather
        // than reaching the caller.
        try {
            // Empty or null remindTimes and extraParams are sent as empty strings rather than "[]"
            // or "{}", while non-empty ones become JSON array and object text. Numeric fields go
            // through String.valueOf, so a progress of 50 is sent as "50".
            SdkCall.newCall("onGameTaskNotify")
                    .withContext(context)
                    .addParam("id", info.getId())
                    .addParam("type", info.getType())
                    .addParam("status", info.getStatus())
                    .addParam("progress", String.valueOf(info.getProgress()))
                    .addParam("currentPart", String.valueOf(info.getCurrentPart()))
                    .addParam("totalPart", String.valueOf(info.getTotalPart()))
                    .addParam("leftTime", String.valueOf(info.getLeftTime()))
                    .addParam("remindTimes",
                            (info.getRemindTimes() != null && info.getRemindTimes().length > 0)
                                    ? new JSONArray(info.getRemindTimes()).toString()
                                    : "")
                    .addParam("extraParams",
                            (info.getExtraParams() != null && !info.getExtraParams().isEmpty())
                                    ? new JSONObject(info.getExtraParams()).toString()
                                    : "")
                    .call();
        } catch (Exception e) {
            LOG.e(TAG, "onGameTaskNotify", e);
        }
    }

    public static void queryFaceVerifyResult(Context context, final FaceVerifyCallback callback) {
        try {
            SdkCallback listener = new SdkCallback() {

                @Override
                public void onSdkResult(Map<String, String> result) {
                    String retCodeStr = result.get("retCode");
                    String timeStr = result.get("time");
                    // Time stays 0 when the entry is missing or not a number; a parse failure is
                    // logged and otherwise ignored.
                    long time = 0;
                    if (timeStr != null) {
                        try {
                            time = Long.parseLong(timeStr);
                        } catch (Exception e) {
                            LOG.e(TAG, "onSdkResult", e);
                        }
                    }
                    // Retcode defaults to 2, so a reply of "abc" or no entry at all still reaches
                    // the callback, as retCode 2 plus a log entry.
                    int retCode = 2;
                    if (retCodeStr != null) {
                        try {
                            retCode = Integer.parseInt(retCodeStr);
                        } catch (Exception e) {
                            LOG.e(TAG, "onSdkResult", e);
                        }
                    }

                    if (callback != null) {
                        callback.onGetFaceVerifyResult(retCode, time);
                    }
                }
            };
            SdkCall.newCall("queryFaceVerifyResult")
                    .withContext(context)
                    .setCallback(listener)
                    .call();
        } catch (Exception e) {
            LOG.e(TAG, "queryFaceVerifyResult", e);
        }
    }

    public static void queryMsChannelResult(Context context, final SdkCallback callback) {
        try {
            SdkCallback listener = new SdkCallback() {

                @Override
                public void onSdkResult(Map<String, String> result) {
                    // The raw result map is forwarded unchanged; the wrapper adds only tolerance
                    // of a null callback.
                    if (callback != null) {
                        callback.onSdkResult(result);
                    }
                }
            };
            SdkCall.newCall("queryMsChannelResult")
                    .withContext(context)
                    .setCallback(listener)
                    .call();
        } catch (Exception e) {
            LOG.e(TAG, "queryMsChannelInfoResult", e);
        }
    }

    public static void setOaidEnable(Context context, boolean enable) {
        // Catches Throwable, not just Exception, so Errors raised by the call are also logged and
        // swallowed.
        try {
            SdkCall.newCall("setOaidEnable")
                    .withContext(context)
                    .addParam("oaid_enable", String.valueOf(enable))
                    .call();
        } catch (Throwable e) {
            LOG.e(TAG, "setOaidEnable", e);
        }
    }

}
