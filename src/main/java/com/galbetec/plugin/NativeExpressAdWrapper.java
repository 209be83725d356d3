/*
 * Wraps a native express ad so callers can create and load it without knowing whether the plugin
 * path is enabled. The constructor picks the path once via PluginManager.isPluginEnabled(). It
 * fills either plugin directly, or pluginInstance through a public constructor found by
 * reflection. loadAd prefers the direct object, then a reflective loadAd call, and is a no-op if
 * construction failed.
 */
package com.galbetec.plugin;

import android.app.Activity;

import com.vivo.adloadsdk.LightApp;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAdListener;
import com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAdPlugin;
import com.vivo.mobilead.util.VADLog;
import com.vivo.mobilead.utils.ReflectUtils;
import com.galbetec.PluginManager;

import java.lang.reflect.Constructor;

public class NativeExpressAdWrapper {
    private final static String TAG = "g";
    private UnifiedVivoNativeExpressAdPlugin plugin;
    private Class pluginClass;
    /**
     * Stays null if the reflective constructor lookup or call threw, because that failure is only
     * logged.
     */
    private Object pluginInstance;

    public NativeExpressAdWrapper(Activity context, AdParams adParams, UnifiedVivoNativeExpressAdListener listener) {
        if (PluginManager.isPluginEnabled()) {
            pluginClass = LightApp.getInstance().loadPluginClass(context, "com.vivo.mobilead.unified.nativead.UnifiedVivoNativeExpressAdPlugin");
            try {
                // The parameter types Activity, AdParams and listener must match a public
                // constructor exactly and in this order.
                Constructor constructor = pluginClass.getConstructor(new Class[]{Activity.class, AdParams.class, UnifiedVivoNativeExpressAdListener.class});
                pluginInstance = constructor.newInstance(new Object[]{context, adParams, listener});
                VADLog.d(TAG, "UnifiedVivoBannerAdPlugin create finish");
            } catch (Throwable t) {
                VADLog.print(t);
            }
        } else {
            plugin = new UnifiedVivoNativeExpressAdPlugin(context, adParams, listener);
        }
    }

    public void loadAd() {

        if (plugin != null) {
            plugin.loadAd();
            return;
        }
        if (pluginClass != null && pluginInstance != null) {
            try {
                ReflectUtils.invokeMethod(pluginInstance, "loadAd", null, null);
            } catch (Exception e) {
                // Reflection failures end here and are swallowed, so loadAd returns normally even
                // when nothing was loaded.
                VADLog.print(e);
            }
        }
    }
}
