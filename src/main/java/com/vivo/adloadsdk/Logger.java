/*
 * Thin wrappers over android.util.Log; String.valueOf turns a null message into the text "null"
 * before it is logged.
 */
package com.vivo.adloadsdk;

import android.util.Log;

/**
 * Log helper of the plugin loader.
 */
public class Logger {
    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg, Throwable t) {
        Log.w(tag, String.valueOf(msg), t);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }
}
