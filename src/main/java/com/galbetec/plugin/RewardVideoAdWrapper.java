/*
 * Wraps a reward video ad behind one API for both the direct and the plugin path, covering
 * loading, showing, price queries, bid result notifications, a media listener and destroy. The
 * constructor decides the path once and takes a Context, while showing needs an Activity passed to
 * showAd. Each method calls plugin directly when it exists and otherwise reaches pluginInstance
 * through reflection, using ReflectUtils.invokeMethod or a Method looked up on pluginClass.
 * Without an ad object it does nothing or returns -1001 or an empty string, and reflective
 * failures are logged and swallowed.
 */
package com.galbetec.plugin;

import android.app.Activity;
import android.content.Context;

import com.vivo.adloadsdk.LightApp;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAdListener;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAdPlugin;
import com.vivo.mobilead.util.VADLog;
import com.vivo.mobilead.utils.ReflectUtils;
import com.galbetec.PluginManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class RewardVideoAdWrapper {
    private final static String TAG = "h";
    private UnifiedVivoRewardVideoAdPlugin plugin;
    private Class pluginClass;
    /**
     * Null on the direct path and when reflective construction threw; every reflective branch then
     * skips.
     */
    private Object pluginInstance;

    public RewardVideoAdWrapper(Context context, AdParams adParams, UnifiedVivoRewardVideoAdListener listener) {
        if (PluginManager.isPluginEnabled()) {
            pluginClass = LightApp.getInstance().loadPluginClass(context, "com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAdPlugin");

            try {
                // The constructor is looked up with Context, not Activity, as its first parameter
                // type, so any Context subtype can be passed as the argument.
                Constructor constructor = pluginClass.getConstructor(new Class[]{Context.class, AdParams.class, UnifiedVivoRewardVideoAdListener.class});
                pluginInstance = constructor.newInstance(new Object[]{context, adParams, listener});
                VADLog.d(TAG, "UnifiedVivoRewardVideoAdPlugin create finish");
            } catch (Throwable t) {
                VADLog.print(t);
            }
        } else {
            plugin = new UnifiedVivoRewardVideoAdPlugin(context, adParams, listener);
        }
    }

    public void destroy() {
        if (plugin != null) {
            plugin.destroy();
            return;
        }
        // Only the instance is checked here, since the ReflectUtils call is not given pluginClass.
        if (pluginInstance != null) {
            try {
                ReflectUtils.invokeMethod(pluginInstance, "destroy", null, null);
            } catch (Exception e) {
                VADLog.print(e);
            }
        }
    }

    /**
     * 获取实际广告价格
     *
     * @return 实际广告价格
     */
    public int getPrice() {
        if (plugin != null) {
            return plugin.getPrice();
        }
        if (pluginInstance != null) {
            try {
                // The int cast unboxes the Object result; a null or non-Integer value throws, is
                // caught, and the method falls through to -1001.
                return (int) ReflectUtils.invokeMethod(pluginInstance, "getPrice", null, null);
            } catch (Exception e) {
                VADLog.print(e);
            }
        }
        return -1001;
    }

    /**
     * 获取广告标识桶
     *
     * @return 广告标识桶
     */
    public String getPriceLevel() {
        if (plugin != null) {
            return plugin.getPriceLevel();
        }
        if (pluginInstance != null) {
            try {
                return (String) ReflectUtils.invokeMethod(pluginInstance, "getPriceLevel", null, null);
            } catch (Exception e) {
                VADLog.print(e);
            }
        }
        // An empty string is returned both without an ad object and after a failed reflective
        // call.
        return "";
    }

    public void loadAd() {
        if (plugin != null) {
            plugin.loadAd();
            return;
        }
        if (pluginClass != null && pluginInstance != null) {
            try {
                // getDeclaredMethod only sees methods declared on pluginClass itself, not
                // inherited ones, and invoking a non-public method throws IllegalAccessException;
                // either failure is caught and logged.
                Method loadAdMethod = pluginClass.getDeclaredMethod("loadAd");
                loadAdMethod.invoke(pluginInstance);
            } catch (Exception e) {
                VADLog.print(e);
            }
        }
    }

    public void showAd(Activity activity) {
        if (plugin != null) {
            plugin.showAd(activity);
            return;
        }
        if (pluginClass != null && pluginInstance != null) {
            try {
                // Activity.class selects showAd by its single Activity parameter, and with
                // getDeclaredMethod that method must be declared on the loaded class itself.
                Method showAdMethod = pluginClass.getDeclaredMethod("showAd", Activity.class);
                showAdMethod.invoke(pluginInstance, activity);
            } catch (Exception e) {
                VADLog.print(e);
            }
        }
    }

    /**
     * 设置媒体监听
     */
    public void setMediaListener(MediaListener listener) {
        if (plugin != null) {
            plugin.setMediaListener(listener);
            return;
        }
        if (pluginInstance != null) {
            try {
                // The explicit type array names the MediaListener parameter type, which a null
                // listener could not supply from its own runtime type.
                ReflectUtils.invokeMethod(pluginInstance, "setMediaListener", new Class[]{MediaListener.class}, new Object[]{listener});
            } catch (Exception e) {
                VADLog.print(e);
            }
        }
    }

    /**
     * 媒体在需要进行竞胜通知时，调用该方法。
     *
     * @param price 上报胜出竞价
     */
    public void sendWinNotification(int price) {
        if (plugin != null) {
            plugin.sendWinNotification(price);
            return;
        }
        if (pluginInstance != null) {
            try {
                // int.class matches a primitive int parameter; the price is autoboxed into the
                // argument array.
                ReflectUtils.invokeMethod(pluginInstance, "sendWinNotification", new Class[]{int.class}, new Object[]{price});
            } catch (Exception e) {
                VADLog.print(e);
            }
        }
    }

    /**
     * 媒体在需要进行竞败通知时，调用该方法。
     *
     * @param price      上报胜出竞价
     * @param bidFailure 竞胜失败的原因
     * @param adId       胜出竞价对应的广告ID
     * @param adToken    胜出竞价对应的adToken
     */
    public void sendLossNotification(int price, int bidFailure, int adId, String adToken) {
        if (plugin != null) {
            plugin.sendLossNotification(price, bidFailure, adId, adToken);
            return;
        }
        if (pluginInstance != null) {
            try {
                // Types and arguments follow the parameter order price, bidFailure, adId, adToken.
                ReflectUtils.invokeMethod(pluginInstance, "sendLossNotification", new Class[]{int.class, int.class, int.class, String.class}, new Object[]{price, bidFailure, adId, adToken});
            } catch (Exception e) {
                VADLog.print(e);
            }
        }
    }
}
