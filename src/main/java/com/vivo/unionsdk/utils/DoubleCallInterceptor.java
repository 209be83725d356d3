package com.vivo.unionsdk.utils;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Drops a repeat of the same API call made within one second of the last one let through.
 */
public class DoubleCallInterceptor {

    private static final long INTERVAL_MILLIS = 1000;

    /**
     * One entry per distinct key, kept for the life of the process.
     */
    private static final Map<String, Long> lastCallTimes = new HashMap<String, Long>();

    /**
     * @return true when the call named by key was let through less than a second ago
     */
    public static synchronized boolean intercept(String key) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastCallTimes.get(key);
        // A dropped call does not restart the second. Calls at 0, 900 and 1100 ms pass, drop and
        // pass.
        if (last != null && now - last < INTERVAL_MILLIS) {
            return true;
        }
        lastCallTimes.put(key, now);
        return false;
    }
}
