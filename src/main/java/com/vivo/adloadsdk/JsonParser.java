package com.vivo.adloadsdk;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads typed values from a JSON object; a missing or mistyped key gives the default (an empty
 * string for strings, null for arrays and objects).
 */
public class JsonParser {
    public static int getInt(String key, JSONObject object, int defValue) {
        // optInt converts numeric strings and truncates decimals; any other value gives defValue.
        return object.optInt(key, defValue);
    }

    public static long getLong(String key, JSONObject object, long defValue) {
        return object.optLong(key, defValue);
    }

    public static String getString(String key, JSONObject object) {
        // A missing key gives "" rather than null.
        return object.optString(key, "");
    }

    public static JSONArray getJsonArray(String key, JSONObject object) {
        // Gives null when the key is missing or not an array, so callers must check.
        return object.optJSONArray(key);
    }

    public static JSONObject getJsonObject(String key, JSONObject object) {
        return object.optJSONObject(key);
    }
}
