package com.galbetec;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galbetec.plugin.AdInitHelper;

/**
 * 网络工具类.
 */
public class HttpHelper {

    /**
     * Whether the network can be used; the plugin path is taken only then. False before init3
     * has stored the Application.
     */
    public static boolean isAvailable() {
        // The Application is stored by init3; without it there is no context to reach the
        // connectivity service.
        Application app = AdInitHelper.getInstance().getApplication();
        if (app == null) {
            return false;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Throwable e) {
            return false;
        }
    }
}
