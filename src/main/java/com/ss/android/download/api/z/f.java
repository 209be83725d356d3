/*
 * Static helpers for reading and merging org.json objects, picking a fallback string and testing a
 * download setting against a mime type.
 */
package com.ss.android.download.api.z;

import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class f {

    /**
     * Reads the key as a string and parses it. A missing key gives an empty string, which fails to
     * parse, so missing, null-object and non-numeric cases all return 0. For example, "42" gives
     * 42 and "4.2" gives 0.
     */
    public static long u(JSONObject jsonObject, String key) {
        if (jsonObject == null)
            return 0;

        String valuesStr = jsonObject.optString(key);
        long value = 0;
        try {
            value = Long.valueOf(valuesStr);
        } catch (NumberFormatException e) {
        }
        return value;
    }

    /**
     * Copies every top-level key of data into into, overwriting keys it already has, and returns
     * into itself. If either argument is null, into comes back unchanged.
     */
    public static JSONObject u ( JSONObject data, JSONObject into ) {
        if (data == null || into == null)
            return into;

        try {
            Iterator<String> keys = data.keys();

            while(keys.hasNext()) {
                String key = keys.next();
                into.put(key, data.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return into;
    }

    /**
     * Returns the first argument that is neither null nor empty. If none qualifies, or no
     * arguments are given, it returns an empty string.
     */
    public static String u(String ... strs) {
        String result = "";
        int length = strs.length;

        for(int index = 0; index < length; ++index) {
            String str = strs[index];
            if (!TextUtils.isEmpty(str)) {
                result = str;
                break;
            }
        }

        return result;
    }

    public static JSONObject u ( JSONObject data ) {
        return u(data, new JSONObject());
    }

    /**
     * Merges into a fresh object from left to right, skipping null entries, so on a duplicate key
     * the later argument wins. For example, {a:1} then {a:2} gives {a:2}.
     */
    public static JSONObject u ( JSONObject ... jsons ) {
        JSONObject into = new JSONObject();
        if (jsons != null && jsons.length != 0) {
            int length = jsons.length;

            for(int index = 0; index < length; ++index) {
                JSONObject json = jsons[index];
                if (json != null) {
                    u(json, into);
                }
            }
        }

        return into;
    }

    /**
     * True only for a non-null setting whose u("apk_update_handler_enable", 1) call returns 1 and
     * a mime equal to application/ttpatch.
     */
    public static boolean u(com.ss.android.socialbase.downloader.x.u downloadSetting, String mime) {
        if (downloadSetting != null && downloadSetting.u("apk_update_handler_enable", 1) == 1) {
            return "application/ttpatch".equals(mime);
        }
        return false;
    }

}
