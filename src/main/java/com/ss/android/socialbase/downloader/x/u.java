package com.ss.android.socialbase.downloader.x;

import org.json.JSONObject;

/**
 * Download settings, read by key from their JSON.
 */
public class u {
    private final JSONObject settings;

    public u(JSONObject settings) {
        // A null JSON becomes an empty object, so every lookup returns its default.
        this.settings = settings == null ? new JSONObject() : settings;
    }

    /**
     * The int setting under key, or defaultValue when it is not set.
     */
    public int u(String key, int defaultValue) {
        // optInt also converts numeric strings. A missing or non-numeric value gives defaultValue.
        return settings.optInt(key, defaultValue);
    }
}
