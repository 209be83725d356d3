package com.vivo.adloadsdk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.adloadsdk.manager.base.UpdateChecker;
import com.vivo.adloadsdk.manager.check.DownloadCallback;
import com.vivo.adloadsdk.manager.entity.PluginEntity;

import java.io.File;

/**
 * Decides whether a plugin that the server offers is taken, and downloads and installs it.
 */
public class PluginChecker {
    private final UpdateChecker updateChecker;

    public PluginChecker(UpdateChecker updateChecker) {
        this.updateChecker = updateChecker;
    }

    /**
     * The offered plugin, or null when it has no file to fetch or is older than the newest
     * installed one.
     */
    public PluginEntity checkPlugin(Context context, PluginEntity pluginEntity) {
        // An offer without a url or md5 is refused, since the download is checked against that
        // md5.
        if (TextUtils.isEmpty(pluginEntity.getUrl()) || TextUtils.isEmpty(pluginEntity.getMd5())) {
            return null;
        }
        PluginEntity newest = PluginManager.getInstance().getNewestPlugin();
        // An equal version still passes, so the same version can be downloaded and installed
        // again.
        if (newest != null && pluginEntity.pluginSv < newest.pluginSv) {
            return null;
        }
        return pluginEntity;
    }

    /**
     * Runs on the calling thread; the installed plugin goes to onDownloadComplete, and the
     * result to the update checker.
     */
    public void downloadPlugin(Context context, PluginEntity pluginEntity, DownloadCallback callback) {
        PluginDownloader downloader = new PluginDownloader(String.valueOf(pluginEntity.pluginSv));
        File file = downloader.downloadApk(context, pluginEntity, callback);
        // Install is tried only for a downloaded file. A failed download has already sent its
        // error through downloadApk.
        boolean installed = file != null && PluginManager.installPlugin(file, pluginEntity, context, true, false, null);
        if (file != null && !installed) {
            // Error 2 marks an install failure, while 0 and 1 come from downloadApk.
            callback.onError(2, "install failed");
        }
        if (updateChecker != null) {
            // The reason is null on success, the downloader's last error after a failed download,
            // or "install failed".
            updateChecker.onDownloadResult(pluginEntity, installed, installed ? null : file == null ? downloader.getLastError() : "install failed");
        }
        if (installed) {
            // This runs after the update checker has been told the result.
            callback.onDownloadComplete(pluginEntity);
        }
    }
}
