/*
 * Wraps a native ad object so it can be created either directly or, when the plugin path is
 * enabled, from a class loaded by name and built through ReflectUtils.newInstance. Only loading is
 * exposed. loadAd calls the direct object if present, otherwise invokes loadAd reflectively, and
 * does nothing if neither object was created.
 */
package com.galbetec.plugin;

import android.app.Activity;

import com.vivo.ad.nativead.NativeAdListener;
import com.vivo.adloadsdk.LightApp;
import com.vivo.mobilead.nativead.NativeAdParams;
import com.vivo.mobilead.nativead.VivoNativeAdPlugin;
import com.vivo.mobilead.util.VADLog;
import com.vivo.mobilead.utils.ReflectUtils;
import com.galbetec.PluginManager;

public class NativeAdWrapper {
    private final static String TAG = "j";
    private VivoNativeAdPlugin plugin;
    /**
     * Null on the direct path and also when reflective construction threw; the loaded class itself
     * is kept only as a local in the constructor.
     */
    private Object pluginInstance;

    public NativeAdWrapper(Activity context, NativeAdParams nativeAdParams, NativeAdListener nativeDlAdListener) {
        if (PluginManager.isPluginEnabled()) {
            Class pluginClass = LightApp.getInstance().loadPluginClass(context, "com.vivo.mobilead.nativead.VivoNativeAdPlugin");
            try {
                // The type array must match the constructor's parameters in order: Activity,
                // NativeAdParams, NativeAdListener.
                pluginInstance = ReflectUtils.newInstance(pluginClass, new Class[]{Activity.class, NativeAdParams.class, NativeAdListener.class}, new Object[]{context, nativeAdParams, nativeDlAdListener});
                VADLog.d(TAG, "UnifiedVivoFloatIconAdPlugin create finish");
            } catch (Throwable t) {
                VADLog.print(t);
            }
        } else {
            plugin = new VivoNativeAdPlugin(context, nativeAdParams, nativeDlAdListener);
        }
    }



    public void loadAd() {
        if (plugin != null) {
            plugin.loadAd();
            return;
        }
        if (pluginInstance != null) {
            try {
                ReflectUtils.invokeMethod(pluginInstance, "loadAd", null, null);
            } catch (Exception e) {
                VADLog.print(e);
            }
        }
    }
}
