package com.vivo.unionsdk.utils;

import android.os.SystemClock;

public class UIUtils {

    private static final long FAST_CLICK_MILLIS = 500;
    private static long lastClickTime;

    /**
     * True when called again within 500 ms of the last call that was let through.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // 0 means no click yet. One timestamp is shared by all callers, and a rejected click does
        // not restart the 500 ms.
        if (lastClickTime != 0 && now - lastClickTime < FAST_CLICK_MILLIS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
