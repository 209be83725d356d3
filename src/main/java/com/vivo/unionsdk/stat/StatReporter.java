package com.vivo.unionsdk.stat;

import android.content.Context;
import android.os.Build;

import com.vivo.unionsdk.ResourceStrings;
import com.vivo.unionsdk.config.RequestOptions;
import com.vivo.unionsdk.net.DataResult;
import com.vivo.unionsdk.net.HttpClient;
import com.vivo.unionsdk.net.HttpError;
import com.vivo.unionsdk.net.ResponseListener;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.utils.LOG;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends statistics events to the stat server. Each event is a map holding at least "key" (the
 * event id); the game's package, the SDK version, the model and the time are added.
 */
public class StatReporter {

    private static final String TAG = "StatReporter";

    private static volatile Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void report(Map<String, String> params, Context context) {
        // With no context given, the one from init is used; before init such an event is dropped.
        Context ctx = context != null ? context : appContext;
        if (ctx == null || params == null) {
            return;
        }
        // A copy, so the caller's map is left as it was.
        Map<String, String> event = new HashMap<>(params);
        // pkgName, sdkVersion and model always replace values the caller put in.
        event.put("pkgName", ctx.getPackageName());
        event.put("sdkVersion", String.valueOf(4920));
        event.put("model", Build.MODEL);
        // A startTime given by the caller is kept.
        if (!event.containsKey("startTime")) {
            event.put("startTime", String.valueOf(System.currentTimeMillis()));
        }
        // The server's answer is ignored; a failure is only logged.
        HttpClient.request(ResourceStrings.statUrl, event, new ResponseListener<DataResult>() {
            @Override
            public void onDataLoadSucceeded(DataResult result) {
            }

            @Override
            public void onDataLoadFailed(HttpError error) {
                LOG.d(TAG, "report failed: " + error);
            }
        }, (RequestOptions) null);
    }

    /**
     * An event of a game package with its scene type; openId is added when given.
     */
    public static void report(Map<String, String> params, Context context, int type,
                              String packageName, String openId) {
        // params must not be null here; the copy needs a map.
        Map<String, String> event = new HashMap<>(params);
        event.put("type", String.valueOf(type));
        event.put("gamePkg", packageName);
        if (openId != null) {
            event.put("openid", openId);
        }
        report(event, context);
    }

    /**
     * An event given by its id and values: the first value is sent as "value", the next ones as
     * "value1", "value2"...; null values are left out.
     */
    public static void report(Context context, String key, String... values) {
        Map<String, String> event = new HashMap<>();
        event.put("key", key);
        // ("k", "a", null, "c") sends value=a and value2=c: a null keeps its index, so no value1.
        for (int i = 0; values != null && i < values.length; i++) {
            if (values[i] != null) {
                event.put(i == 0 ? "value" : "value" + i, values[i]);
            }
        }
        report(event, context);
    }

    public static void reportEvent(Map<String, String> params, Context context) {
        report(params, context);
    }

    /**
     * The start of a payment: its order number, product, price and app id.
     */
    public static void reportPay(Context context, VivoPayInfo info) {
        Map<String, String> event = new HashMap<>();
        event.put("key", "pay_start");
        event.put("cpOrderNumber", info.getCpOrderNo());
        event.put("productName", info.getProductName());
        event.put("price", info.getProductPrice());
        event.put("appId", info.getAppId());
        report(event, context);
    }
}
