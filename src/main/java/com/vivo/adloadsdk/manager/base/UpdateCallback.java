package com.vivo.adloadsdk.manager.base;

import com.vivo.adloadsdk.manager.entity.PluginEntity;

/**
 * Result of an update run: the plugin it installed or found, or null.
 */
public interface UpdateCallback {
    /**
     * pluginEntity may be null, so check it before use.
     */
    void onResult(PluginEntity pluginEntity, boolean forceUpdate);
}
