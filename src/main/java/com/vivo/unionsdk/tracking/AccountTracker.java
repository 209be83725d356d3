/*
 * Keeps the logged-in account and one pending web payment. pay and payNow build the order params,
 * add the account's openid and authtoken, store the order and callback, and open the pay page.
 * trackPayResult records what the page reports, restartPay reopens the page with the same params,
 * and flushPending delivers the result once and clears the order. A new pay replaces a pending
 * order without calling its callback.
 */
package com.vivo.unionsdk.tracking;

import android.app.Activity;
import android.text.TextUtils;

import com.vivo.sdkplugin.account.AccountInfo;
import com.vivo.sdkplugin.order.MissOrderQuery;
import com.vivo.unionsdk.manager.CallbackDispatcher;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.utils.UrlHelpers;
import com.vivo.unionsdk.webview.CookieHelper;

import java.util.Map;

/**
 * Follows the logged-in account and the one order being paid on the web pay page (page type 1).
 * The page reports its result; the game's callback hears it when the page closes, -1 when the
 * page closed without one.
 */
public class AccountTracker {

    private static final String PAY_URL = "https://pay-service.example/cashier";
    private static AccountTracker instance;

    private AccountInfo account;
    private boolean enabled;
    private VivoPayInfo pendingInfo;
    private VivoPayCallback pendingCallback;
    private Map<String, String> pendingParams;
    /**
     * Null until the page reports a result; flushPending then sends -1.
     */
    private Integer pendingResult;
    /**
     * Kept across reports that carry no order number.
     */
    private String pendingTransNo;

    public static synchronized AccountTracker getInstance() {
        if (instance == null) {
            instance = new AccountTracker();
        }
        return instance;
    }

    public void onLogin(AccountInfo account) {
        this.account = account;
    }

    /**
     * The login the web page reported, as its JSON.
     */
    public void trackLogin(String jsonParam) {
        try {
            account = CookieHelper.parseAccountInfo(jsonParam);
        } catch (Exception e) {
            account = null;
        }
    }

    public void onExit() {
        account = null;
        pendingInfo = null;
        // Clearing pendingInfo and pendingCallback is enough to stop restartPay and flushPending.
        pendingCallback = null;
    }

    /**
     * When enabled (the game registered an order handler), finished orders are also saved for
     * the miss-order query.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void pay(Activity activity, VivoPayInfo info, VivoPayCallback callback) {
        startPay(activity, info, callback, info.toMapParams());
    }

    public void payNow(Activity activity, VivoPayInfo info, VivoPayCallback callback, int frontPayType) {
        Map<String, String> params = info.toMapParams();
        // payNow differs from pay only by the extra frontPayType param.
        params.put("frontPayType", String.valueOf(frontPayType));
        startPay(activity, info, callback, params);
    }

    private void startPay(Activity activity, VivoPayInfo info, VivoPayCallback callback,
                          Map<String, String> params) {
        // Without a login the page gets no openid or authtoken.
        if (account != null) {
            params.put("openid", account.getOpenId());
            params.put("authtoken", account.getAuthToken());
        }
        pendingInfo = info;
        pendingCallback = callback;
        pendingParams = params;
        // Result and order number are reset so a new order never inherits the last one's.
        pendingResult = null;
        pendingTransNo = null;
        CallbackDispatcher.getInstance().openWebPage(activity, UrlHelpers.appendParams(PAY_URL, params), 1);
    }

    /**
     * The pay page opened again for the pending order, after a failed try.
     */
    public void restartPay(Activity activity) {
        // Nothing to reopen once the order was flushed or the tracker exited.
        if (pendingInfo == null) {
            return;
        }
        // Only the result is cleared; an order number already reported is kept.
        pendingResult = null;
        CallbackDispatcher.getInstance().openWebPage(activity, UrlHelpers.appendParams(PAY_URL, pendingParams), 1);
    }

    public void trackPayResult(int result, String orderNo, String msg) {
        pendingResult = result;
        if (!TextUtils.isEmpty(orderNo)) {
            pendingTransNo = orderNo;
        }
    }

    public boolean hasPending() {
        return pendingCallback != null;
    }

    public void flushPending(Activity activity) {
        if (pendingCallback == null) {
            return;
        }
        // A page that closed without reporting gives -1; a reported 0 gives 0.
        int code = pendingResult != null ? pendingResult : -1;
        OrderResultInfo info = new OrderResultInfo.Builder()
                .cpOrderNumber(pendingInfo.getCpOrderNo())
                .transNo(pendingTransNo)
                .productPrice(pendingInfo.getProductPrice()).build();
        VivoPayCallback callback = pendingCallback;
        // Fields are cleared before the callback runs, so a pay started from inside the callback
        // is not wiped and the result is delivered once.
        pendingCallback = null;
        pendingInfo = null;
        // Only a success (0) is saved for the miss-order query, and only when enabled.
        if (enabled && code == 0) {
            MissOrderQuery.saveResult(activity, info);
        }
        callback.onVivoPayResult(code, info);
    }
}
