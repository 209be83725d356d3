package com.vivo.adloadsdk;

import android.app.Application;
import android.content.Context;

import com.vivo.adloadsdk.activity.PluginApplication;
import com.vivo.adloadsdk.datareporter.DataReporter;
import com.vivo.adloadsdk.manager.PluginDownloader;
import com.vivo.adloadsdk.manager.PluginManager;
import com.vivo.adloadsdk.manager.base.PluginUpdater;
import com.vivo.adloadsdk.manager.base.UpdateChecker;
import com.vivo.adloadsdk.manager.entity.PluginEntity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import dalvik.system.DexClassLoader;

/**
 * Loads the newest installed ad plugin once per process and hands out its classes. Without an
 * installed plugin the ready plugin is an empty entity (version 0) and plugin mode is off.
 */
public class LightApp {
    private static final LightApp INSTANCE = new LightApp();

    private Application application;
    private DataReporter dataReporter;
    private boolean openSafetyCheck;
    /**
     * Starts as an empty entity rather than null, so pluginSv reads as 0 before any plugin loads.
     * volatile lets readers skip the lock.
     */
    private volatile PluginEntity readyPlugin = new PluginEntity();
    /**
     * volatile because isPluginMode and loadPluginClass read it without the lock that init holds.
     */
    private volatile ClassLoader pluginClassLoader;
    /**
     * Keyed by plugin version. init adds the entry for the plugin it loads.
     */
    private final Map<Integer, PluginApplication> applications = new HashMap<>();
    private PluginUpdater updater;

    public static LightApp getInstance() {
        return INSTANCE;
    }

    /**
     * When set, a plugin file is loaded only if it still matches its md5; one that does not is
     * removed.
     */
    public void setOpenSafetyCheck(boolean openSafetyCheck) {
        this.openSafetyCheck = openSafetyCheck;
    }

    /**
     * Loads the newest installed plugin unless one is already loaded, then reports the plugin
     * state as event 243.
     */
    public synchronized void init(Application application, DataReporter dataReporter) {
        this.application = application;
        this.dataReporter = dataReporter;
        PluginManager.getInstance().init(application);
        HashMap<String, String> map = new HashMap<>();
        // The loader is created only once. Later init calls only replace the application and
        // reporter and report again.
        if (pluginClassLoader == null) {
            PluginEntity plugin = PluginManager.getInstance().getNewestPlugin();
            // The md5 check runs only if setOpenSafetyCheck(true) was called before init.
            if (plugin != null && openSafetyCheck && !md5Matches(plugin)) {
                map.put("reason", "md5 mismatch " + plugin.pluginSv);
                PluginManager.getInstance().removePlugin(plugin);
                plugin = null;
            }
            if (plugin != null) {
                // DexClassLoader needs a directory for optimized dex, and this one is private to
                // the app.
                File optDir = application.getDir("adplugin_opt", Context.MODE_PRIVATE);
                // The host's loader is the parent, so any class the host already has comes from
                // the host first.
                pluginClassLoader = new DexClassLoader(plugin.getApkFilePath(), optDir.getPath(), null, application.getClassLoader());
                applications.put(plugin.pluginSv, new PluginApplication(application, pluginClassLoader));
                // readyPlugin is set last, once the loader and the plugin application exist.
                readyPlugin = plugin;
            }
        }
        // With no plugin loaded this reports pluginSv 0 and pluginMode "0". A removed plugin also
        // adds its reason.
        map.put("pluginSv", String.valueOf(readyPlugin.pluginSv));
        map.put("pluginMode", isPluginMode() ? "1" : "0");
        if (dataReporter != null) {
            // Without a reporter, the state is built but not sent.
            dataReporter.report("243", map);
        }
    }

    public boolean isPluginMode() {
        return pluginClassLoader != null;
    }

    public PluginEntity getReadyPlugin() {
        return readyPlugin;
    }

    public PluginApplication getApplication(int pluginSv) {
        return applications.get(pluginSv);
    }

    /**
     * The named class from the loaded plugin, or null without a plugin or when the plugin
     * cannot give it.
     */
    public Class loadPluginClass(Context context, String className) {
        if (pluginClassLoader == null) {
            return null;
        }
        try {
            return pluginClassLoader.loadClass(className);
        } catch (Throwable e) {
            // A class that cannot be loaded is logged and returned as null instead of thrown.
            Logger.warn("LightApp", "loadPluginClass " + className, e);
            return null;
        }
    }

    /**
     * Starts an update check in the background for the plugin version in use.
     */
    public synchronized void checkRemoteUpdate(UpdateChecker updateChecker) {
        // Nothing happens until init has stored the Application.
        if (application == null) {
            return;
        }
        // The first checker creates the updater. Later calls reuse it but still pass their own
        // checker.
        if (updater == null) {
            updater = new PluginUpdater(updateChecker);
        }
        // Checks against readyPlugin.pluginSv, which is 0 when no plugin is loaded. The result is
        // only logged here.
        updater.startUpdateTask(application, (pluginEntity, forceUpdate) -> Logger.debug("LightApp", "update result " + pluginEntity),
                readyPlugin.pluginSv, updateChecker);
    }

    private static boolean md5Matches(PluginEntity plugin) {
        try {
            // md5 returns lower-case hex, so the compare ignores case. A file that cannot be read
            // gives false, which removes the plugin.
            return PluginDownloader.md5(new File(plugin.getApkFilePath())).equalsIgnoreCase(plugin.getMd5());
        } catch (Exception e) {
            return false;
        }
    }
}
