/*
 * Lets ad-plugin tests start from the state of a new process, install plugin files of a chosen
 * version, record listener calls as strings and wait for asynchronous results. The state held by
 * the singletons is cleared through reflection, so reset has to run before a test uses them.
 */
package com.galbetec;

import android.app.Application;

import com.galbetec.plugin.AdInitHelper;
import com.vivo.adloadsdk.LightApp;
import com.vivo.adloadsdk.manager.PluginDownloader;
import com.vivo.adloadsdk.manager.entity.PluginEntity;
import com.vivo.mobilead.adinterface.PluginInterfaceImpl;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Puts the layer's singletons back to a fresh process, installs plugins, records listener calls. */
public class AdTestSupport {
    public static void reset() throws Exception {
        AdInitHelper h = AdInitHelper.getInstance();
        ReflectionHelpers.setField(h, "initialized", false);
        ReflectionHelpers.setField(h, "updateChecker", null);
        ReflectionHelpers.setField(h, "application", null);
        ReflectionHelpers.setStaticField(PluginManager.class, "lastUpdateCheckTime", -1L);
        PluginManager.setPluginEnabled(true);
        LightApp l = LightApp.getInstance();
        for (String n : new String[]{"pluginClassLoader", "application", "updater"}) {
            ReflectionHelpers.setField(l, n, null);
        }
        ReflectionHelpers.setField(l, "readyPlugin", new PluginEntity());
        com.vivo.adloadsdk.manager.PluginManager m = com.vivo.adloadsdk.manager.PluginManager.getInstance();
        m.getPluginMap().clear();
        ReflectionHelpers.setField(m, "dbHelper", null);
        ReflectionHelpers.<Map<?, ?>>getField(PluginReporter.getInstance(), "pendingReports").clear();
        PluginInterfaceImpl.REPORTS.clear();
        // Sends update requests to an address where nothing is expected to answer, so they fail
        // unless a test sets its own server.
        PluginDownloader.updateServer = "http://127.0.0.1:1";
    }

    /** Installs a plugin file of version sv and loads it as this process's plugin. */
    public static PluginEntity loadPlugin(Application app, int sv) throws Exception {
        PluginEntity e = installPlugin(app, sv);
        LightApp.getInstance().setOpenSafetyCheck(true);
        LightApp.getInstance().init(app, null);
        // reset cleared AdInitHelper's application, so it is set again here directly.
        ReflectionHelpers.setField(AdInitHelper.getInstance(), "application", app);
        return e;
    }

    public static PluginEntity installPlugin(Application app, int sv) throws Exception {
        File f = File.createTempFile("plugin", ".apk");
        // The file content depends on the version, so each version gets its own md5.
        Files.write(f.toPath(), ("plugin " + sv).getBytes());
        // The url ends in adplugin_<sv>.apk and the strategy id is push-<sv>; for sv 5, reports
        // later show pluginSvN adplugin_5 and strategyId push-5.
        PluginEntity e = new PluginEntity(sv, 3, null, "push-" + sv, "http://h/p/adplugin_" + sv + ".apk", PluginDownloader.md5(f), 0);
        com.vivo.adloadsdk.manager.PluginManager.getInstance().init(app);
        com.vivo.adloadsdk.manager.PluginManager.installPlugin(f, e, app, true, true, null);
        return e;
    }

    /** A listener of the given interface that adds "method(args)" to the log for each call. */
    @SuppressWarnings("unchecked")
    public static <T> T rec(Class<T> type, List<String> log) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (p, m, a) -> {
            List<String> args = new java.util.ArrayList<>();
            // A call with no arguments gets a null array, which is treated as empty; views are
            // written as "View".
            for (Object o : a == null ? new Object[0] : a) {
                args.add(o instanceof android.view.View ? "View" : String.valueOf(o));
            }
            log.add(m.getName() + "(" + String.join(",", args) + ")");
            // Each call returns null, which suits void listener methods.
            return null;
        });
    }

    public static void await(BooleanSupplier cond) throws InterruptedException {
        // Polls at most 200 times at 25 ms, about 5 seconds, and returns without failing if the
        // condition never holds, so callers assert afterwards.
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
    }
}
