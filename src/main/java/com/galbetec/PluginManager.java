/*
 * Decides whether the ad SDK runs from a dynamically loaded plugin or from its built-in classes,
 * and creates objects from whichever side is in effect. isPluginEnabled combines a process-wide
 * switch, HttpHelper.isAvailable and LightApp's plugin mode. createPluginInterface and
 * registerPluginResources check it before loading plugin classes by name. checkUpdateTime asks
 * AdInitHelper when the next update check is due and starts one once per distinct due time. The
 * switch starts true and stays false after setPluginEnabled(false) until it is set again.
 */
package com.galbetec;

import android.app.Application;
import android.content.Context;

import com.vivo.adloadsdk.LightApp;
import com.vivo.adloadsdk.activity.PluginApplication;
import com.vivo.adloadsdk.manager.base.UpdateChecker;
import com.vivo.mobilead.util.VADLog;
import com.vivo.mobilead.utils.ReflectUtils;
import com.galbetec.plugin.AdInitHelper;

/**
 * 插件管理类.
 */
public class PluginManager {
    /**
     * Due time that last started an update check; -1 means none yet, so any first due time other
     * than -1 counts as new.
     */
    private static long lastUpdateCheckTime = -1;

    public static void checkRemoteUpdate(UpdateChecker updateChecker) {
        LightApp.getInstance().checkRemoteUpdate(updateChecker);
    }

    /**
     * 定时检查插件更新.
     */
    public static synchronized void checkUpdateTime() {
        try {
            long checkTime = AdInitHelper.getInstance().getCheckTime();
            // A check starts only when the due time is new and already past. Example: with no
            // checker, getCheckTime returns 0; 0 differs from -1 and the current time exceeds 0,
            // so the first call starts a check and later calls that see 0 do nothing.
            if (lastUpdateCheckTime != checkTime && System.currentTimeMillis() > checkTime) {
                // Recorded before starting so a repeat call for the same due time is skipped;
                // synchronized keeps two threads from both passing the test.
                lastUpdateCheckTime = checkTime;
                AdInitHelper.getInstance().startUpdateCheck();
            }
        } catch (Exception e) {
            // Failures are only logged; callers never see an exception from here.
            VADLog.print(e);
        }
    }


    /**
     * 设置 插件开关.
     *
     * @param enabled 是否打开插件
     */
    public static void setPluginEnabled(boolean enabled) {
        // AdInitHelper clears this when plugin init fails, which sends every later isPluginEnabled
        // caller, including the ad proxies, to the built-in classes.
        pluginEnabled = enabled;
    }

    /**
     * volatile so a change made on one thread is seen by readers on others.
     */
    private static volatile boolean pluginEnabled = true;

    /**
     * 获取 插件是否可用.
     *
     * @return 插件是否打开
     */
    public static boolean isPluginEnabled() {
        // The cheap flag is checked first; false returns before the network check and LightApp are
        // consulted.
        if (!pluginEnabled) {
            return false;
        }
        if(!HttpHelper.isAvailable()){
            return false;
        }
        return LightApp.getInstance().isPluginMode();
    }

    /**
     * 创建插件SDK里面的 接口对象.
     *
     * @param app 广告应用application
     * @return 插件SDK接口对象.
     */
    public static Object createPluginInterface(Application app) {
        Object pluginInterface = null;
        try {
            Class pluginClass = null;
            if (isPluginEnabled()) {
                pluginClass = LightApp.getInstance().loadPluginClass(app, "com.vivo.mobilead.adinterface.PluginInterfaceImpl");
            }
            if (pluginClass == null) {
                //插件类无法加载时 直接创建本地实现
                pluginInterface = ReflectUtils.newInstance("com.vivo.mobilead.adinterface.PluginInterfaceImpl");
            } else {
                pluginInterface = pluginClass.newInstance();
            }
        } catch (Throwable e) {
            // Any Throwable, including class-loading errors, is logged and null is returned, so
            // callers must handle a null result.
            VADLog.print(e);
        }
        return pluginInterface;
    }

    /**
     * 初始化插件的资源管理对象.
     *
     * @param app      安装在设备的应用
     * @param pluginApp 插件在内存中的应用
     */
    public static void registerPluginResources(Application app, PluginApplication pluginApp) {
        if (!isPluginEnabled()) {
            return;
        }
        try {
            // The plugin's resource singleton comes from its static getInstance and is handed the
            // in-memory plugin Application as its Context.
            Class pluginClass = LightApp.getInstance().loadPluginClass(app, "com.vivo.mobilead.adinterface.PluginResoures");
            if (pluginClass != null) {
                Object proxyObject = ReflectUtils.invokeStaticMethod(pluginClass, "getInstance", null, null);
                if (proxyObject != null) {
                    ReflectUtils.invokeMethod(proxyObject, "registerPluginContext", new Class[]{Context.class}, new Object[]{pluginApp});
                }
            }
        } catch (Throwable e) {
            VADLog.print(e);
        }
    }
}
