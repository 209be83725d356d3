/*
 * Builds request URLs. It appends URL-encoded query params, cuts an address down to its path, and
 * fills a caller's param map with device, network and app fields. appendAccountGeneralParams first
 * adds everything appendDeviceParams does, so a map filled by it can then be put on a url with
 * appendParams.
 */
package com.vivo.unionsdk.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.unionsdk.stat.AscribeParamsProvider;

import java.net.URLEncoder;
import java.util.Map;

public class UrlHelpers {

    /**
     * Appends the params to the url's query, each name and value URL-encoded; null values are
     * skipped.
     */
    public static String appendParams(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url == null ? "" : url);
        // The first param opens the query with '?' unless the url already has one; e.g. "a?x=1"
        // plus {y=2} gives "a?x=1&y=2", while "a" gives "a?y=2".
        char sep = sb.indexOf("?") >= 0 ? '&' : '?';
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A skipped entry leaves sep as it was, so the next kept entry still gets the right
            // separator.
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            sb.append(sep).append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
            sep = '&';
        }
        return sb.toString();
    }

    /**
     * The url without its query and fragment.
     */
    public static String getPureUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        int end = url.length();
        int query = url.indexOf('?');
        int fragment = url.indexOf('#');
        if (query >= 0) {
            end = query;
        }
        // The cut is at whichever of '?' and '#' comes first; e.g. "a#b?c" has query 3 and
        // fragment 1, so end becomes 1 and the result is "a".
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        return url.substring(0, end);
    }

    /**
     * Adds the device's model, system version and ids.
     */
    public static void appendDeviceParams(Context context, Map<String, String> params) {
        params.put("model", Device.getProductName());
        params.put("av", String.valueOf(Build.VERSION.SDK_INT));
        params.put("an", Build.VERSION.RELEASE);
        params.put("nt", NetworkUnit.getConnectionType(context));
        // The vaid and oaid keys are added only when the device supports them; otherwise the map
        // has neither key.
        if (Device.isSupportVaid()) {
            params.put("vaid", AscribeParamsProvider.getInstance(context).getVaid());
            params.put("oaid", AscribeParamsProvider.getInstance(context).getOaid());
        }
    }

    /**
     * The device params plus the calling game's package, its version and the SDK version.
     */
    public static void appendAccountGeneralParams(Context context, Map<String, String> params) {
        appendDeviceParams(context, params);
        params.put("pkgName", context.getPackageName());
        params.put("appVersionCode",
                String.valueOf(Helpers.getAppVersionCode(context, context.getPackageName())));
        // The SDK version is the fixed number 4920, put in as text.
        params.put("sdkVersion", String.valueOf(4920));
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
