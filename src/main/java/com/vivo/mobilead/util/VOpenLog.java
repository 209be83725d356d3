package com.vivo.mobilead.util;

import android.util.Log;

/**
 * Log helper for the open (media-facing) part of the ad layer.
 */
public class VOpenLog {
    public static void d(String tag, String msg) {
        // A null message is logged as the text "null".
        Log.d(tag, String.valueOf(msg));
    }
}
