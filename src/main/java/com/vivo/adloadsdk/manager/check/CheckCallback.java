package com.vivo.adloadsdk.manager.check;

import com.vivo.adloadsdk.manager.entity.PluginEntity;

/**
 * Result of asking the update server about a plugin.
 */
public interface CheckCallback {
    void onSuccess(PluginEntity pluginEntity);

    /**
     * From UpdateChecker, msg is the downloader's last error and reasonCode is 0.
     */
    void onFailure(String msg, int reasonCode);
}
