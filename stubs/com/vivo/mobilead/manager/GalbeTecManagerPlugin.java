// Stand-in: the entry class of the downloaded ad plugin (a class of the plugin file, which can't be
// had here); AdInitHelper.init3 reaches it by reflection in plugin mode. It logs what it is told and
// inits the ad service inside the plugin, which answers through the callback from the config.
package com.vivo.mobilead.manager;

import android.app.Application;
import android.util.Log;

import com.vivo.mobilead.model.VAdConfig;

public class GalbeTecManagerPlugin {
    private static final String TAG = "AdPlugin";
    private static final GalbeTecManagerPlugin INSTANCE = new GalbeTecManagerPlugin();

    public static GalbeTecManagerPlugin getInstance() {
        return INSTANCE;
    }

    public void useTestServer(String testServer) {
        Log.d(TAG, "useTestServer " + testServer);
    }

    public void setAgreePrivacyStrategy(boolean agree) {
        Log.d(TAG, "setAgreePrivacyStrategy " + agree);
    }

    public void init(Application application, VAdConfig config, VInitCallback callback) {
        Log.d(TAG, "init " + (config == null ? null : config.getMediaId()));
        VivoAdHelper.from().applicationInit(application, config, callback);
    }
}
