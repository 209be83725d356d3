package com.vivo.adloadsdk.activity;

import android.app.Application;
import android.content.Context;

/**
 * The in-memory application of a loaded plugin: the host's context with the plugin's class
 * loader.
 */
public class PluginApplication extends Application {
    private final ClassLoader pluginClassLoader;

    public PluginApplication(Context base, ClassLoader pluginClassLoader) {
        this.pluginClassLoader = pluginClassLoader;
        // Attached right away because this Application is built by hand, not by the system.
        attachBaseContext(base);
    }

    @Override
    public ClassLoader getClassLoader() {
        // Classes resolved through this application come from the plugin's loader.
        return pluginClassLoader;
    }
}
