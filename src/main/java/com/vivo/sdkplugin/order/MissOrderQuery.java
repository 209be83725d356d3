package com.vivo.sdkplugin.order;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.utils.LOG;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Order results the game may have missed, kept in a preferences file by cp order number, and
 * handed to the game's handler on request. The service app pushes them as JSON keys; the web pay
 * path saves them when it is enabled.
 */
public class MissOrderQuery {

    /**
     * Shared by saveResult and every query. Renaming it leaves earlier saved results unread.
     */
    private static final String FILE = "union_miss_orders";

    private final Context context;
    private final MissOrderEventHandler handler;

    public MissOrderQuery(Context context, MissOrderEventHandler handler) {
        // Keeps the application context, so a query never holds on to an activity.
        this.context = context.getApplicationContext();
        this.handler = handler;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void saveResult(Context context, OrderResultInfo info) {
        try {
            JSONObject json = new JSONObject();
            json.put("cpOrderNumber", info.getCpOrderNumber());
            json.put("transNo", info.getTransNo());
            json.put("productPrice", info.getProductPrice());
            // Keyed by cp order number, so a later result for the same order replaces the earlier
            // one. apply writes in the background.
            prefs(context).edit().putString(info.getCpOrderNumber(), json.toString()).apply();
        } catch (JSONException e) {
            LOG.e("MissOrderQuery", "saveResult", e);
        }
    }

    /**
     * Null for text that is not JSON. Missing fields become null, not empty strings.
     */
    private static OrderResultInfo parse(String text) {
        try {
            JSONObject json = new JSONObject(text);
            return new OrderResultInfo.Builder()
                    .cpOrderNumber(json.optString("cpOrderNumber", null))
                    .transNo(json.optString("transNo", null))
                    .productPrice(json.optString("productPrice", null)).build();
        } catch (JSONException e) {
            LOG.e("MissOrderQuery", "parse " + text, e);
            return null;
        }
    }

    /**
     * A result pushed by the service app: saved, then handed to the game.
     */
    public void handleKey(String key) {
        // The key is the JSON text of one result. A result without a cp order number is dropped,
        // since it could not be stored under a key.
        OrderResultInfo info = key != null ? parse(key) : null;
        if (info == null || info.getCpOrderNumber() == null) {
            return;
        }
        // Saved before the handler runs, so queryAll can return it again later.
        saveResult(context, info);
        List<OrderResultInfo> list = new ArrayList<>();
        list.add(info);
        handler.process(list);
    }

    /**
     * Every saved result, with unreadable entries skipped. Unlike queryOrders, the handler is
     * called even when the list is empty.
     */
    public void queryAll() {
        List<OrderResultInfo> list = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs(context).getAll().entrySet()) {
            OrderResultInfo info = parse(String.valueOf(entry.getValue()));
            if (info != null) {
                list.add(info);
            }
        }
        handler.process(list);
    }

    /**
     * Hands the saved results of these orders to the game; false when none is saved.
     */
    public boolean queryOrders(List<String> cpOrderNumbers) {
        List<OrderResultInfo> list = new ArrayList<>();
        // Numbers with no saved result are skipped; when none is found, the handler is not called.
        for (String number : cpOrderNumbers) {
            String text = prefs(context).getString(number, null);
            OrderResultInfo info = text != null ? parse(text) : null;
            if (info != null) {
                list.add(info);
            }
        }
        if (list.isEmpty()) {
            return false;
        }
        handler.process(list);
        return true;
    }

    /**
     * Whether the results file holds every one of these orders.
     */
    public boolean isFileSupported(List<String> cpOrderNumbers) {
        // An empty list counts as supported.
        for (String number : cpOrderNumbers) {
            if (!prefs(context).contains(number)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Results are kept per game, so the app id selects nothing more.
     */
    public void queryOrder(List<String> cpOrderNumbers, String appId) {
        queryOrders(cpOrderNumbers);
    }

    public void queryOrder(String cpOrderNumber, String appId) {
        List<String> list = new ArrayList<>();
        list.add(cpOrderNumber);
        queryOrders(list);
    }
}
