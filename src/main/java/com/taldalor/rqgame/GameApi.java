/*
 * Builds the form POSTs sent to appInfo.baseUrl. Login and registration go through
 * HttpHelper.post, which repeats the request after a network failure. A cached event goes through
 * doPost with a ResendCallback, so the upload queue decides what happens next. Every field comes
 * from SdkCore.instance.appInfo, and the registration reply is where a player id is handed to
 * EventUploader.
 */
package com.taldalor.rqgame;

import java.security.GeneralSecurityException;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Api实现类
 */
public class GameApi {
    /**
     * RetryTask waits this many milliseconds before repeating a failed post; 1 * 1000 is one
     * second.
     */
    public int retryIntervalMs = 1 * 1000;           //重发数据间隔
    public static GameApi instance = new GameApi();

    /**
     * A player id must already be known, either loaded from storage or received from registration;
     * with a pid of 0 or below nothing is sent.
     */
    public void login() {
        if (SdkCore.instance.appInfo.pid <= 0) {
            SdkCore.instance.log(SdkCore.LogLevel.error, "登录", "进行登录失败,当前用户PID异常, pid:" + SdkCore.instance.appInfo.pid);
            return;
        }

        SdkCore.instance.log(SdkCore.LogLevel.info, "登录", "进行登录, pid:" + SdkCore.instance.appInfo.pid);

        // 定义回调函数，处理登录
        EventCache.ResultCallback callback = new EventCache.ResultCallback() {
            @Override
            public void onResult(String result) {
                SdkCore.instance.log(SdkCore.LogLevel.info, "登录", "登录信息反馈:" + result);
            }
        };
        FormBody.Builder formBodyBuilder = new FormBody.Builder()
                .add("action", "login")
                .add("pid", SdkCore.instance.appInfo.pid + "");

        FormBody formBody = formBodyBuilder.build();
        HttpHelper.post(SdkCore.instance.appInfo.baseUrl, formBody, callback);
    }

    public void register() {
        SdkCore.instance.log(SdkCore.LogLevel.info, "注册pid", "进行注册");

        // Receives the bare server body, because RetryCallback strips the ec envelope first. A
        // body of {"pid":7,"newPid":1} yields pid 7, newUser true and newDevice false, and a
        // missing pid becomes 0. A body that is not JSON is printed and nothing is passed on.
        final EventCache.ResultCallback callback = new EventCache.ResultCallback() {
            @Override
            public void onResult(String ret) {
                SdkCore.instance.log(SdkCore.LogLevel.info, "注册pid", "注册信息反馈:" + ret);
                try {
                    JSONObject jsonObject = new JSONObject(ret);
                    int pid = jsonObject.optInt("pid", 0);
                    int newUser = jsonObject.optInt("newPid", 0);
                    int newDevice = jsonObject.optInt("newDeviceId", 0);
                    EventUploader.onPidReceived(pid, newUser == 1, newDevice == 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        FormBody.Builder formBodyBuilder;
        //需要加密
        if(SdkCore.instance.appInfo.source == RqGame.Source.oppo)
        {
            String imeioppo = null;
            String oaidoppo = null;
            try {
                if (SdkCore.instance.appInfo.imei.length() != 0) {
                    // 对IMEI进行加密
                    imeioppo = HttpHelper.encryptAes(SdkCore.instance.appInfo.imei.getBytes(), "BASE64_AES_KEY_PLACEHOLDER");
                } else {
                    imeioppo = "";
                }

                if (SdkCore.instance.appInfo.oaid.length() != 0) {
                    // 对OAID进行加密
                    oaidoppo = HttpHelper.encryptAes(SdkCore.instance.appInfo.oaid.getBytes(), "BASE64_AES_KEY_PLACEHOLDER");
                } else {
                    oaidoppo = "";
                }
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }

            formBodyBuilder = new FormBody.Builder()
                    .add("action", "register") // 动作类型：注册
                    .add("channel", SdkCore.instance.appInfo.channel)
                    .add("package", SdkCore.instance.appInfo.packageName)
                    .add("imei", SdkCore.instance.appInfo.imei)
                    .add("imei_oppo", imeioppo)
                    .add("mac", SdkCore.instance.appInfo.mac)
                    .add("oaid", SdkCore.instance.appInfo.oaid)
                    .add("oaid_oppo", oaidoppo)
                    .add("androidid", SdkCore.instance.appInfo.androidId);
        }
        else
        {
            formBodyBuilder = new FormBody.Builder()
                    .add("action", "register") // 动作类型：注册
                    .add("channel", SdkCore.instance.appInfo.channel)
                    .add("package", SdkCore.instance.appInfo.packageName)
                    .add("imei", SdkCore.instance.appInfo.imei)
                    .add("mac", SdkCore.instance.appInfo.mac)
                    .add("oaid", SdkCore.instance.appInfo.oaid)
                    .add("androidid", SdkCore.instance.appInfo.androidId);
        }
        // This is added after the branch so that both request shapes carry the version.
        formBodyBuilder.add("ver", SdkCore.instance.appInfo.version + "");

        FormBody formBody = formBodyBuilder.build();

        HttpHelper.post(SdkCore.instance.appInfo.baseUrl, formBody, callback);    // 发起注册POST请求
    }

    public void sendLocalEvent(String eventName, String eventValue, String timestamp) {
        // Clearing sending here lets the next heartbeat try again. HeartbeatTask returns early
        // while the flag is set, so leaving it set would stop every later upload.
        if (SdkCore.instance.appInfo.pid <= 0) {
            SdkCore.instance.log(SdkCore.LogLevel.error, "发送本地缓存事件", "发送本地缓存事件失败，当前用户PID异常, pid:" + SdkCore.instance.appInfo.pid);
            EventUploader.sending = false;
            return;
        }

        SdkCore.instance.log(SdkCore.LogLevel.info, "发送本地缓存事件", "发送本地缓存事件数据" + "  事件名称:" + eventName + ",参数:" + eventValue + ",时间戳:" + timestamp);
        final EventCache.ResultCallback callback = new EventCache.ResultCallback() {
            @Override
            public void onResult(String ret) {
                SdkCore.instance.log(SdkCore.LogLevel.info, "发送本地缓存事件", "发送本地缓存事件反馈信息 " + ret);
            }
        };

        FormBody.Builder formBodyBuilder = new FormBody.Builder()
                .add("action", "event") // 动作类型：行为事件
                .add("event", eventName)
                .add("pid", SdkCore.instance.appInfo.pid + "")
                .add("value", eventValue + "")
                .add("time", timestamp + "");

        FormBody formBody = formBodyBuilder.build();

        // doPost is used instead of post, so a network failure is not retried here. ResendCallback
        // either removes the sent event or clears the sending flag.
        HttpHelper.doPost(SdkCore.instance.appInfo.baseUrl, formBody, new ResendCallback(callback));    // 发起事件POST请求
    }
}
