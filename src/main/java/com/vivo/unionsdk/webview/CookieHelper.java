package com.vivo.unionsdk.webview;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.vivo.sdkplugin.account.AccountInfo;
import com.vivo.unionsdk.ResourceStrings;
import com.vivo.unionsdk.utils.LOG;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares the signed-in account between the vendor's web pages and the SDK through the web view's
 * cookie store: the sign-in pages leave the account as a cookie on the account address (named
 * {@link ResourceStrings#accountKey}, its value the URL-encoded login JSON), and every page the SDK
 * opens gets the account address's cookies on its own address.
 */
public class CookieHelper {

    private static final String TAG = "CookieShareManager";

    /** The address on which the account cookies are kept. */
    static final String ACCOUNT_URL = "https://account.vivo.com.cn/";

    /** The account that the cookie of this name holds; an empty one when there is none. */
    public static AccountInfo getAccountInfo(String key) {
        String cookies = CookieManager.getInstance().getCookie(ACCOUNT_URL);
        if (!TextUtils.isEmpty(cookies)) {
            // getCookie gives "a=1; b=2". Each pair is trimmed, and splitting at the first '='
            // keeps any '=' inside the value.
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(key)) {
                    try {
                        // A cookie whose JSON fails to parse is logged, and the search goes on
                        // with the later cookies.
                        return parseAccountInfo(Uri.decode(pair[1]));
                    } catch (JSONException e) {
                        LOG.e(TAG, "getAccountInfo", e);
                    }
                }
            }
        }
        // Callers get an AccountInfo with unset fields, never null.
        return new AccountInfo();
    }

    /** Copies the account cookies onto the address of the page about to open. */
    public static void syncCookies(Context context, String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        // Cookies must be accepted before setCookie takes effect.
        cookieManager.setAcceptCookie(true);
        String cookies = cookieManager.getCookie(ACCOUNT_URL);
        if (!TextUtils.isEmpty(cookies) && !TextUtils.isEmpty(url)) {
            for (String cookie : cookies.split(";")) {
                // Each pair is set on the page's address, replacing any cookie of the same name
                // there.
                cookieManager.setCookie(url, cookie.trim());
            }
        }
        // flush writes the cookie store to disk, so the cookies outlive the process.
        cookieManager.flush();
    }

    /** Keeps a "name=value" pair that the page hands over among the account cookies. */
    public static void setAccountSecret(Context context, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        // value is a cookie string such as "name=value", optionally with attributes.
        cookieManager.setCookie(ACCOUNT_URL, value);
        cookieManager.flush();
    }

    public static void clearAllCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        // This removes every cookie of the web view, not only the account ones. The null callback
        // means the removal is not awaited.
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    /** The vendor account's open id in the sign-in page's login JSON ("" when absent). */
    public static String parseOpenId(String json) throws JSONException {
        return new JSONObject(json).optString("openid");
    }

    /** The game account that the sign-in page's login JSON describes. */
    public static AccountInfo parseAccountInfo(String json) throws JSONException {
        JSONObject fields = new JSONObject(json);
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setOpenId(fields.optString("openid"));
        // subopenid falls back to openid when absent; every other missing field becomes "".
        accountInfo.setSubOpenId(fields.optString("subopenid", fields.optString("openid")));
        accountInfo.setAuthToken(fields.optString("authtoken"));
        accountInfo.setVivoToken(fields.optString("vivotoken"));
        accountInfo.setName(fields.optString("name"));
        accountInfo.setUid(fields.optString("uid"));
        return accountInfo;
    }
}
