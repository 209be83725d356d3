package com.vivo.unionsdk.utils;

import android.os.Build;

public class Device {

    /**
     * The vaid and oaid ids exist from Android 10 on.
     */
    public static boolean isSupportVaid() {
        // Android 10 is API level 29 (Q).
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static String getProductName() {
        return Build.MODEL;
    }
}
