package com.vivo.adloadsdk.loader;

/**
 * Told when plugin info could not be fetched or a plugin file could not be installed.
 */
public interface PluginLoadCallback {
    /**
     * fetchPluginInfo passes code 0 when the server check fails.
     */
    void onLoadFailed(int code, String msg);
}
