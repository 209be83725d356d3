/*
 * Wraps an interstitial ad object behind one API that works whether or not the plugin path is
 * enabled. The constructor checks PluginManager.isPluginEnabled() once. It then either builds the
 * ad class directly into plugin, or loads it by name and builds it by reflection into
 * pluginInstance, so at most one of the two is set. Every public method tries the direct object
 * first, then calls the same-named method reflectively on pluginInstance, and otherwise does
 * nothing or returns a default. Exceptions from the reflective calls are logged and swallowed.
 */
package com.galbetec.plugin;

import android.app.Activity;

import com.vivo.adloadsdk.LightApp;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAdListener;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAdPlugin;
import com.vivo.mobilead.util.VADLog;
import com.vivo.mobilead.utils.ReflectUtils;
import com.galbetec.PluginManager;

import java.lang.reflect.Constructor;

public class InterstitialAdWrapper {
    private final static String TAG = "f";
    /**
     * Set only when the plugin path is disabled; when it is non-null, every method calls it
     * directly and returns.
     */
    private UnifiedVivoInterstitialAdPlugin plugin;
    private Class pluginClass;
    /**
     * Stays null if any step of the reflective construction threw, which turns every method into a
     * no-op or a default return.
     */
    private Object pluginInstance;

    public InterstitialAdWrapper(Activity context, AdParams adParams, UnifiedVivoInterstitialAdListener listener) {
        if (PluginManager.isPluginEnabled()) {
            // The class is looked up by its fully qualified name, so this string must match the
            // class name inside the loaded plugin exactly.
            pluginClass = LightApp.getInstance().loadPluginClass(context, "com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAdPlugin");
            try {
                // getConstructor only finds a public constructor whose parameter types match this
                // array in order (Activity, AdParams, listener), and the arguments on the next
                // line must follow the same order.
                Constructor constructor = pluginClass.getConstructor(new Class[]{Activity.class, AdParams.class, UnifiedVivoInterstitialAdListener.class});
                pluginInstance = constructor.newInstance(new Object[]{context, adParams, listener});
                VADLog.d(TAG, "UnifiedVivoBannerAdPlugin create finish");
            } catch (Throwable t) {
                VADLog.print(t);
            }
        } else {
            plugin = new UnifiedVivoInterstitialAdPlugin(context, adParams, listener);
        }
    }

    public void showVideoAd(Activity context) {
        if (plugin != null) {
            plugin.showVideoAd(context);
            return;
        }
        if (pluginClass != null && pluginInstance != null) {
            try {
                // The type array selects showVideoAd by its single Activity parameter.
                ReflectUtils.invokeMethod(pluginInstance, "showVideoAd", new Class[]{Activity.class}, new Object[]{context});
            } catch (Exception e) {
                VADLog.print(e);
            }
        }
    }

    public String getPriceLevel() {
        if (plugin != null) {
            return plugin.getPriceLevel();
        }
        if (pluginClass != null && pluginInstance != null) {
            try {
                // The Object result is cast to String; a result of another type throws
                // ClassCastException, which is caught and turned into an empty string.
                return (String) ReflectUtils.invokeMethod(pluginInstance, "getPriceLevel", null, null);
            } catch (Exception e) {
                VADLog.print(e);
                return "";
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
                ReflectUtils.invokeMethod(pluginInstance, "loadAd", null, null);
            } catch (Exception e) {
                VADLog.print(e);
            }
        }
    }

    public void loadVideoAd() {
        if (plugin != null) {
            plugin.loadVideoAd();
            return;
        }
        if (pluginClass != null && pluginInstance != null) {
            try {
                ReflectUtils.invokeMethod(pluginInstance, "loadVideoAd", null, null);
            } catch (Exception e) {
                VADLog.print(e);
            }
        }
    }

    public void showAd() {
        if (plugin != null) {
            plugin.showAd();
            return;
        }
        if (pluginClass != null && pluginInstance != null) {
            try {
                ReflectUtils.invokeMethod(pluginInstance, "showAd", null, null);
            } catch (Exception e) {
                VADLog.print(e);
            }
        }
    }

    public void setMediaListener(MediaListener listener) {
        if (plugin != null) {
            plugin.setMediaListener(listener);
            return;
        }
        if (pluginClass != null && pluginInstance != null) {
            try {
                ReflectUtils.invokeMethod(pluginInstance, "setMediaListener", new Class[]{MediaListener.class}, new Object[]{listener});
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
                // Casting Object to int unboxes through Integer, so a null or non-Integer result
                // throws and falls through to the -1001 return.
                return (int) ReflectUtils.invokeMethod(pluginInstance, "getPrice", null, null);
            } catch (Throwable e) {
                VADLog.print(e);
            }
        }
        // -1001 is returned both when no ad object exists and when the reflective call failed, so
        // this value alone does not tell the two cases apart.
        return -1001;

    }

    public void sendWinNotification(int price) {
        if (plugin != null) {
            plugin.sendWinNotification(price);
            return;
        }
        if (pluginClass != null && pluginInstance != null) {
            try {
                // int.class, not Integer.class, makes the lookup match a primitive int parameter;
                // the price is autoboxed into the argument array.
                ReflectUtils.invokeMethod(pluginInstance, "sendWinNotification", new Class[]{int.class}, new Object[]{price});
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
                // Types and values are listed in the same order as the method's parameters: price,
                // code, secondPrice, token.
                ReflectUtils.invokeMethod(pluginInstance, "sendLossNotification",
                        new Class[]{int.class, int.class, int.class, String.class},
                        new Object[]{price, code, secondPrice, token});
            } catch (Exception e) {
                VADLog.print(e);
            }
        }
    }
}
