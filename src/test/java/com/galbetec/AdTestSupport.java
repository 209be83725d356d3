package com.galbetec;

import android.app.Application;

import com.galbetec.plugin.AdInitHelper;
import com.vivo.adloadsdk.LightApp;
import com.vivo.adloadsdk.manager.PluginDownloader;
import com.vivo.adloadsdk.manager.entity.PluginEntity;
import com.vivo.mobilead.adinterface.PluginInterfaceImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Puts the layer's singletons back to a fresh process, installs plugins, records listener calls. */
public class AdTestSupport {
    public static void set(Object target, Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    static Object get(Object target, Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    public static void reset() throws Exception {
        AdInitHelper h = AdInitHelper.getInstance();
        set(h, AdInitHelper.class, "initialized", false);
        set(h, AdInitHelper.class, "updateChecker", null);
        set(h, AdInitHelper.class, "application", null);
        set(null, PluginManager.class, "lastUpdateCheckTime", -1L);
        PluginManager.setPluginEnabled(true);
        LightApp l = LightApp.getInstance();
        for (String n : new String[]{"pluginClassLoader", "application", "updater"}) {
            set(l, LightApp.class, n, null);
        }
        set(l, LightApp.class, "readyPlugin", new PluginEntity());
        com.vivo.adloadsdk.manager.PluginManager m = com.vivo.adloadsdk.manager.PluginManager.getInstance();
        m.getPluginMap().clear();
        set(m, m.getClass(), "dbHelper", null);
        ((Map<?, ?>) get(PluginReporter.getInstance(), PluginReporter.class, "pendingReports")).clear();
        PluginInterfaceImpl.REPORTS.clear();
        PluginDownloader.updateServer = "http://127.0.0.1:1";
    }

    /** Installs a plugin file of version sv and loads it as this process's plugin. */
    public static PluginEntity loadPlugin(Application app, int sv) throws Exception {
        PluginEntity e = installPlugin(app, sv);
        LightApp.getInstance().setOpenSafetyCheck(true);
        LightApp.getInstance().init(app, null);
        set(AdInitHelper.getInstance(), AdInitHelper.class, "application", app);
        return e;
    }

    public static PluginEntity installPlugin(Application app, int sv) throws Exception {
        File f = File.createTempFile("plugin", ".apk");
        Files.write(f.toPath(), ("plugin " + sv).getBytes());
        PluginEntity e = new PluginEntity(sv, 3, null, "push-" + sv, "http://h/p/adplugin_" + sv + ".apk", md5(f), 0);
        com.vivo.adloadsdk.manager.PluginManager.getInstance().init(app);
        com.vivo.adloadsdk.manager.PluginManager.installPlugin(f, e, app, true, true, null);
        return e;
    }

    public static String md5(File f) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()));
        return String.format("%032x", new BigInteger(1, d));
    }

    /** A listener of the given interface that adds "method(args)" to the log for each call. */
    @SuppressWarnings("unchecked")
    public static <T> T rec(Class<T> type, List<String> log) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (p, m, a) -> {
            List<String> args = new java.util.ArrayList<>();
            for (Object o : a == null ? new Object[0] : a) {
                args.add(o instanceof android.view.View ? "View" : String.valueOf(o));
            }
            log.add(m.getName() + "(" + String.join(",", args) + ")");
            return null;
        });
    }

    public static void await(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
    }
}
