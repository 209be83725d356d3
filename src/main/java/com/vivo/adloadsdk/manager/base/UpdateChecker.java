package com.vivo.adloadsdk.manager.base;

import com.vivo.adloadsdk.Logger;
import com.vivo.adloadsdk.manager.PluginDownloader;
import com.vivo.adloadsdk.manager.check.CheckCallback;
import com.vivo.adloadsdk.manager.entity.PluginEntity;

/**
 * Asks the update server which plugin to use. Subclasses keep what the answer tells them and
 * hear about downloads.
 */
public class UpdateChecker {

    /**
     * Runs on the calling thread; pluginSv is the version of the plugin in use (0 for none).
     */
    public void checkUpdate(int pluginSv, CheckCallback callback) {
        // The in-use version is sent as text, e.g. 0 becomes "0" when no plugin is in use.
        PluginDownloader downloader = new PluginDownloader(String.valueOf(pluginSv));
        PluginEntity pluginEntity = downloader.fetchPluginInfo(null, null);
        // No answer means onChecked is skipped. onFailure gets the downloader's last error and
        // reason code 0.
        if (pluginEntity == null) {
            callback.onFailure(downloader.getLastError(), 0);
            return;
        }
        // onChecked runs before onSuccess, so a subclass has kept the answer by the time the
        // callback sees it.
        onChecked(pluginEntity);
        callback.onSuccess(pluginEntity);
    }

    /**
     * Called with each server answer before it is checked.
     */
    protected void onChecked(PluginEntity pluginEntity) {
    }

    public void onUpdateFinished(PluginEntity pluginEntity) {
        Logger.debug("UpdateChecker", "update finished " + pluginEntity);
    }

    public void onDownloadResult(PluginEntity pluginEntity, boolean success, String reason) {
        // pluginEntity must not be null, because its version is read for the log line.
        Logger.debug("UpdateChecker", "download " + pluginEntity.pluginSv + (success ? " ok" : " failed: " + reason));
    }
}
