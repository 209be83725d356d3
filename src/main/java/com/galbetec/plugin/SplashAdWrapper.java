/*
 * Wraps a splash ad object so it can be created and driven on either the direct or the plugin
 * path, chosen by PluginManager.isPluginEnabled() in the constructor. Every reflective call here
 * looks up a java.lang.reflect.Method on pluginClass and invokes it on pluginInstance.
 * getDeclaredMethod is used for the no-argument methods and getMethod for the two bid
 * notifications. Each method prefers the direct object, then reflection, and otherwise does
 * nothing or returns -1001 or an empty string; reflection exceptions are logged and swallowed.
 */
package com.galbetec.plugin;

import android.app.Activity;

import com.vivo.adloadsdk.LightApp;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashAdListener;
import com.vivo.mobilead.unified.splash.UnifiedVivoSplashAdPlugin;
import com.vivo.mobilead.util.VADLog;
import com.galbetec.PluginManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class SplashAdWrapper {

    private final static String TAG = "i";
    private UnifiedVivoSplashAdPlugin plugin;
    private Class pluginClass;
    private Object pluginInstance;

    public SplashAdWrapper(Activity context, UnifiedVivoSplashAdListener listener, AdParams adParams) {
        if (PluginManager.isPluginEnabled()) {
            pluginClass = LightApp.getInstance().loadPluginClass(context, "com.vivo.mobilead.unified.splash.UnifiedVivoSplashAdPlugin");
            try {
                // The type order mirrors this wrapper's own constructor (Activity, listener,
                // AdParams); a mismatch makes getConstructor throw NoSuchMethodException, which is
                // logged below and leaves pluginInstance null.
                Constructor constructor = pluginClass.getConstructor(new Class[]{Activity.class, UnifiedVivoSplashAdListener.class, AdParams.class});
                pluginInstance = constructor.newInstance(new Object[]{context, listener, adParams});
                VADLog.d(TAG, "UnifiedVivoSplashAdPlugin create finish");
            } catch (Throwable t) {
                VADLog.print(t);
            }
        } else {
            plugin = new UnifiedVivoSplashAdPlugin(context, listener, adParams);
        }
    }

    public void destroy() {
        if (plugin != null) {
            plugin.destroy();
            return;
        }
        if (pluginClass != null && pluginInstance != null) {
            try {
                // getDeclaredMethod finds only a method declared on pluginClass itself, not one
                // inherited from a superclass; lookup and access failures end in the catch.
                Method destroyMethod = pluginClass.getDeclaredMethod("destroy");
                destroyMethod.invoke(pluginInstance);
            } catch (Exception e) {
                VADLog.print(e);
            }
        }
    }

    public int getPrice() {
        if (plugin != null) {
            return plugin.getPrice();
        }
        if (pluginClass != null && pluginInstance != null) {
            try {
                Method getPriceMethod = pluginClass.getDeclaredMethod("getPrice");
                // Method.invoke returns Object, and the int cast unboxes it; a null result throws
                // NullPointerException, which is caught and leads to -1001.
                return (int) getPriceMethod.invoke(pluginInstance);
            } catch (Exception e) {
                VADLog.print(e);
            }
        }
        return -1001;
    }

    public String getPriceLevel() {
        if (plugin != null) {
            return plugin.getPriceLevel();
        }
        if (pluginClass != null && pluginInstance != null) {
            try {
                Method getPriceLevelMethod = pluginClass.getDeclaredMethod("getPriceLevel");
                // A non-String result throws ClassCastException, which is caught so that the empty
                // string below is returned.
                return (String) getPriceLevelMethod.invoke(pluginInstance);
            } catch (Exception e) {
                VADLog.print(e);
            }
        }
        return "";
    }

    public void loadAd() {
        if (plugin != null) {
            plugin.loadAd();
            return;
        }
        if (pluginClass != null && pluginInstance != null) {
            try {
                Method loadAdMethod = pluginClass.getDeclaredMethod("loadAd");
                loadAdMethod.invoke(pluginInstance);

            } catch (Exception e) {
                VADLog.print(e);
            }
        }
    }

    public void sendWinNotification(int price) {
        if (plugin != null) {
            plugin.sendWinNotification(price);
            return;
        }
        if (pluginClass != null && pluginInstance != null) {
            try {
                // The lookup asks for the int parameter that the ad's method declares.
                Method method = pluginClass.getMethod("sendWinNotification", new Class[]{int.class});
                // The price is autoboxed for invoke and unboxed again to fit the int parameter.
                method.invoke(pluginInstance, price);
            } catch (Exception e) {
                VADLog.print(e);
            }
        }
    }

    public void sendLossNotification(int price, int code, int secondPrice, String token) {
        if (plugin != null) {
            plugin.sendLossNotification(price, code, secondPrice, token);
            return;
        }
        if (pluginClass != null && pluginInstance != null) {
            try {
                // The three int types plus String must match the public method's declared
                // parameters for the lookup to succeed.
                Method method = pluginClass.getMethod("sendLossNotification", new Class[]{int.class, int.class, int.class, String.class});
                // Exceptions thrown inside the ad's own method arrive wrapped in
                // InvocationTargetException, which the catch below also handles.
                method.invoke(pluginInstance, price, code, secondPrice, token);
            } catch (Exception e) {
                VADLog.print(e);
            }
        }
    }
}
