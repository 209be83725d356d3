// Stand-in: the resource manager of the downloaded ad plugin (a class of the plugin file, which can't
// be had here); PluginManager.registerPluginResources hands it the plugin's in-memory application by
// reflection. It logs the context it is given.
package com.vivo.mobilead.adinterface;

import android.content.Context;
import android.util.Log;

public class PluginResoures {
    private static final PluginResoures INSTANCE = new PluginResoures();

    public static PluginResoures getInstance() {
        return INSTANCE;
    }

    public void registerPluginContext(Context context) {
        Log.d("AdPlugin", "registerPluginContext " + context.getClass().getSimpleName() + " of " + context.getPackageName());
    }
}
