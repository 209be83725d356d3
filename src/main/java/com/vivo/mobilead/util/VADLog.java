package com.vivo.mobilead.util;

import android.util.Log;

/**
 * Log helper of the ad layer: debug and error lines under a tag, and caught throwables.
 */
public class VADLog {
    private static final String TAG = "VADLog";

    public static void d(String tag, String msg) {
        // A null message is logged as the text "null".
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void print(Throwable t) {
        // The throwable supplies both the message text and the attached stack trace.
        Log.e(TAG, String.valueOf(t), t);
    }
}
