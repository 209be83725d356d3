/*
 * Keeps the SDK's shared state in one singleton and runs start-up. init restores the persisted
 * event queue and builds the HTTP client. It then either collects device identifiers and registers
 * the player or reloads the saved identifiers and logs in, and finally starts the 30-second
 * heartbeat. sendEvent filters repeated values for two event names before handing events to
 * EventCache, and registerUser lets registration be requested only once.
 */
package com.taldalor.rqgame;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.bun.miitmdid.core.MdidSdkHelper;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

public class SdkCore {

    public enum LogLevel {
        info,
        error
    }

    public boolean initialized = false;
    public boolean enabled = false;
    public boolean debug = false;
    /**
     * The first registerUser call sets this flag, so init and the OAID callback cannot both send a
     * registration.
     */
    public boolean registering = false;
    public RqGame.GetPidCallback pidCallback = null;
    public AppInfo appInfo = new AppInfo();
    /**
     * Holds the last value seen for the deduplicated event names, filled lazily from
     * SharedPreferences.
     */
    public Map<String, String> eventValues = new HashMap<String, String>();
    public static SdkCore instance = new SdkCore();
    /**
     * Runs when the OAID listener delivers an identifier. A null OAID is stored as an empty
     * string, and the value is saved before registration is requested.
     */
    public OaidListener.OaidCallback oaidCallback = new OaidListener.OaidCallback() {
        @Override
        public void onOaidReceived(String oaid) {
            appInfo.oaid = oaid == null ? "" : oaid;
            EventUploader.putLocalValue("OAID", appInfo.oaid);
            registerUser();
        }
    };

    public void init(Context context, String baseUrl, RqGame.Source source, String channel, int version, boolean debug, boolean enabled) {
        // A repeat call is refused. A call with enabled false returns before initialized is set,
        // so a later enabled call can still initialise.
        if (initialized) {
            this.log(LogLevel.error, "已经初始化过了", null);
            return;
        }

        if (!enabled) {
            this.log(LogLevel.info, "未启用", null);
            return;
        }

        this.log(LogLevel.info, "开始初始化", null);

        initialized = true;
        appInfo.baseUrl = baseUrl + "/api/v1";
        appInfo.source = source;
        appInfo.channel = channel;
        appInfo.version = version;
        this.debug = debug;
        this.enabled = enabled;
        EventUploader.appContext = context;

        // Numbering resumes from the stored "eventApiIndex", so new events follow the ones kept
        // from earlier runs.
        EventUploader.eventCount = (int) EventUploader.getLocalValue("eventApiIndex", 0);

        Map<String, ?> storedEvents = EventUploader.appContext.getSharedPreferences("spEventApiData", Context.MODE_PRIVATE).getAll();
        Map<String, String> events = new HashMap<>();
        for (Map.Entry<String, ?> entry : storedEvents.entrySet()) {
            events.put(entry.getKey(), entry.getValue().toString());
        }
        EventUploader.eventCache = events; // 本地事件缓存

        // Moves sentIndex to just before the first stored event. With eventCount 5, sentIndex 0
        // and only keys "3" to "5" present, keys "1" and "2" are skipped and sentIndex stops at 2.
        // With no stored events it ends at eventCount.
        for (; EventUploader.sentIndex < EventUploader.eventCount; EventUploader.sentIndex++) {
            String eventItem = EventUploader.eventCache.get("" + (EventUploader.sentIndex + 1));
            if (eventItem == null) continue;
            break;
        }

        // The client is created before the login or registration requests below, because doPost
        // sends through HttpClient.client.
        HttpClient.client = new OkHttpClient.Builder()
                .addInterceptor(new RequestInterceptor())
                .build();

        // The stored "isRegistered" flag chooses between collecting device data for a first
        // registration and reloading what an earlier run saved.
        boolean isRegistered = (boolean) EventUploader.getLocalValue("isRegistered", false);
        if (!isRegistered) {
            // 上报设备数据 注册用户
            log(LogLevel.info, "玩家尚未注册, 获取设备数据后进行注册", null);
            // 3、采集设备数据 - 获取imei
            String imei = "";
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // The IMEI is read only when READ_PHONE_STATE is granted and the API level is 26
                // or later; otherwise it stays empty. A null result is also turned into an empty
                // string.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        imei = tm.getImei();
                    }

                    if (imei == null) {
                        imei = "";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            appInfo.imei = imei;

            // 3、采集设备数据 - 获取mac地址
            String macSerial = null;

            // The MAC source depends on the API level. Below 23 it comes from WifiManager, on 23
            // from the first line of the wlan0 address file, and from 24 on from the wlan0 network
            // interface's hardware address.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (context == null) {
                    macSerial = "0";
                } else {
                    WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo info = null;
                    try {
                        info = wm.getConnectionInfo();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (info != null) {
                        macSerial = info.getMacAddress();
                    }
                }

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                String str = "";

                try {
                    Process pp = Runtime.getRuntime().exec(new String[] {"cat", "/sys/class/net/" + "wlan0" + "/address"});
                    InputStreamReader ir = new InputStreamReader(pp.getInputStream());
                    LineNumberReader input = new LineNumberReader(ir);
                    while (str != null) {
                        str = input.readLine();
                        if (str != null) {
                            macSerial = str.trim();
                            break;
                        }
                    }

                } catch (IOException ex) {
                    ex.printStackTrace();
                }

            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                macSerial = "0";
            } else {
                try {
                    List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                    for (NetworkInterface nif : all) {

                        if (!nif.getName().equalsIgnoreCase("wlan0"))
                            continue;

                        byte[] macBytes = nif.getHardwareAddress();

                        if (macBytes == null) {
                            macSerial = null;
                            break;
                        }

                        // Each byte becomes two upper-case hex digits followed by a colon, and the
                        // last colon is then dropped. Bytes 0x0A and 0xFF give "0A:FF", since a
                        // negative byte prints as its unsigned value.
                        StringBuilder res1 = new StringBuilder();
                        for (byte b : macBytes) {
                            res1.append(String.format("%02X:", b)); //这样转换，输出的MAC的字母部分都是大写
                        }

                        if (res1.length() > 0) {
                            res1.deleteCharAt(res1.length() - 1);
                        }
                        macSerial = res1.toString();
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (macSerial != null && !macSerial.equals("")) {
                appInfo.mac = macSerial;
            } else {
                appInfo.mac = "0";
            }

            // 3、采集设备数据 - 获取包名
            String pkgName = "";
            // With a non-null context, the package name is read from ApplicationInfo and cached in
            // HttpHelper.cachedPackageName. If that lookup throws NameNotFoundException, the
            // previously cached value is used.
            if (!TextUtils.isEmpty(HttpHelper.cachedPackageName) || context != null) {
                try {
                    PackageManager pm = context.getPackageManager();
                    if (pm != null) {
                        ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                        if (applicationInfo != null) {
                            HttpHelper.cachedPackageName = applicationInfo.packageName;
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                pkgName = HttpHelper.cachedPackageName;
            }
            appInfo.packageName = pkgName;

            // 3、采集设备数据 - 获取androidid
            appInfo.androidId = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);

            // 3、采集设备数据 - 获取oaid
            OaidListener listener = new OaidListener(oaidCallback);
            // Any result other than 1008614 starts registration at once. Otherwise registration
            // waits for oaidCallback, which calls registerUser, and the registering flag keeps the
            // two paths from registering twice.
            int result = MdidSdkHelper.InitSdk(context, true, listener);
            if (result != 1008614) {
                SdkCore.instance.registerUser();
            }

            SdkCore.instance.log(LogLevel.info, "MittHelper", String.valueOf(result));

            Thread timeoutThread = new Thread(new OaidTimeoutTask(listener));
            timeoutThread.start();

            // 将设备数据保存在本地
            EventUploader.putLocalValue("IMEI", appInfo.imei);
            EventUploader.putLocalValue("MAC", appInfo.mac);
            EventUploader.putLocalValue("PACKAGE_NAME", appInfo.packageName);
            EventUploader.putLocalValue("ANDROID_ID", appInfo.androidId);

            log(LogLevel.info, "IMEI", appInfo.imei);
            log(LogLevel.info, "MAC", appInfo.mac);
            log(LogLevel.info, "PACKAGE_NAME", appInfo.packageName);
            log(LogLevel.info, "ANDROID_ID", appInfo.androidId);
        } else {
            log(LogLevel.info, "玩家已经注册过了, 加载本地设备数据", null);
            instance.appInfo.packageName = (String) EventUploader.getLocalValue("PACKAGE_NAME", "");
            instance.appInfo.imei = (String) EventUploader.getLocalValue("IMEI", "");
            instance.appInfo.mac = (String) EventUploader.getLocalValue("MAC", "");
            instance.appInfo.androidId = (String) EventUploader.getLocalValue("ANDROID_ID", "");
            instance.appInfo.oaid = (String) EventUploader.getLocalValue("OAID", "");
            // The stored pid defaults to 0, and login and cached uploads refuse to send while the
            // pid is 0 or below.
            instance.appInfo.pid = (int) EventUploader.getLocalValue("PID", 0);

            instance.log(LogLevel.info, "PACKAGE_NAME", instance.appInfo.packageName);
            instance.log(LogLevel.info, "IMEI", instance.appInfo.imei);
            instance.log(LogLevel.info, "MAC", instance.appInfo.mac);
            instance.log(LogLevel.info, "ANDROID_ID", instance.appInfo.androidId);
            instance.log(LogLevel.info, "OAID", instance.appInfo.oaid);
            instance.log(LogLevel.info, "PID", instance.appInfo.pid + "");

            //用户登录
            EventCache.instance.login();
            sendEvent(RqGame.SendEventName.login.toString(), null);
        }

        // 开启心跳
        Handler handler = new Handler();
        HeartbeatTask task = new HeartbeatTask(handler);
        handler.postDelayed(task, 30000);
        log(LogLevel.info, "初始化完成", null);
    }

    public void sendEvent(String eventName, String eventValue){
        if (!this.enabled){
            this.log(LogLevel.info, "未启用", null);
            return;
        }
        if (!this.initialized){
            this.log(LogLevel.info, "未初始", null);
            return;
        }

        eventName = eventName.toLowerCase();

        try
        {
            //事件上报规则：同一个事件的参数与上次相同时不上报
            //首先判断缓存，缓存没有就查本地
            if(eventName.equals("maxlevel") || eventName.equals("target"))
            {
                String lastValue = this.eventValues.get(eventName);
                if(lastValue == null )
                {
                    lastValue = (String)EventUploader.getLocalValue(eventName, "");
                    this.eventValues.put(eventName, eventValue);
                }

                if(eventValue.equals(lastValue)) //参数未变化则不上报
                {
                    return;
                }
                else
                {
                    EventUploader.putLocalValue(eventName, eventValue);
                    this.eventValues.put(eventName, eventValue);
                }
                
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        EventCache.instance.addEvent(eventName, eventValue);
    }
    
    public void registerUser() {
        if (!this.registering) {
            this.registering = true;
            EventCache.instance.register();
        } else {
            log(LogLevel.info, "用户注册", "用户已在进行注册");
        }
    }


    public void log(LogLevel level, String header, String content) {
        // Nothing is printed unless debug is true, and debug is only set inside init. Messages
        // logged before that point, including the start message, are therefore dropped.
        if (this.debug == true) {
            if (!this.initialized) {
                Log.e("TaldaLor", "RqGame:   " + "未进行初始化");
                return;
            }
            if (!this.enabled) {
                Log.i("TaldaLor", "RqGame:   " + "未启用RqGame");
                return;
            }
            String s = "RqGame:   " + header;
            if (content != null) {
                s += " -- " + content;
            }
            if (level == LogLevel.info) {
                Log.i("TaldaLor", s);
            } else if (level == LogLevel.error) {
                Log.e("TaldaLor", s);
            }
        }
    }
}
