/*
 * Reports what kind of network is active as one of four fixed strings, read from the platform
 * connectivity service. Any failure reads as no connection.
 */
package com.vivo.unionsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUnit {

    /**
     * "wifi", "mobile", "other" or "none" for the active network.
     */
    public static String getConnectionType(Context context) {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // A missing network and one that is present but not connected both give "none", before
            // the type is looked at.
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "mobile";
            }
            return "other";
        } catch (Exception e) {
            // Any exception, including one from a null service, also gives "none" instead of
            // reaching the caller.
            return "none";
        }
    }
}
