package com.vivo.unionsdk.utils;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Null-safe reads from a JSONObject: a missing key or a null object gives the empty value.
 */
public class JsonParser {

    public static String getString(JSONObject json, String key) {
        // isNull also covers a JSON null, which optString would otherwise turn into the text
        // "null".
        if (json == null || json.isNull(key)) {
            return "";
        }
        return json.optString(key, "");
    }

    public static int getInt(JSONObject json, String key) {
        // A missing or non-numeric value gives 0.
        return json == null ? 0 : json.optInt(key, 0);
    }

    public static long getLong(JSONObject json, String key) {
        return json == null ? 0L : json.optLong(key, 0L);
    }

    /**
     * Never null despite the Boolean type; a missing key gives false.
     */
    public static Boolean getBoolean(JSONObject json, String key) {
        return json != null && json.optBoolean(key, false);
    }

    public static JSONObject getJSONObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    /**
     * Every value of a JSON object text as a string; empty or malformed text gives an empty map.
     */
    public static Map<String, String> jsonToStringMap(String text) {
        Map<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(text)) {
            return map;
        }
        try {
            return jsonToStringMap(new JSONObject(text));
        } catch (Exception e) {
            return map;
        }
    }

    public static Map<String, String> jsonToStringMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Nested objects and arrays become their JSON text, and a JSON null becomes the
                // text "null".
                map.put(key, json.optString(key));
            }
        }
        return map;
    }
}
